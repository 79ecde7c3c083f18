package com.dranorex.fitness.workout

import com.dranorex.fitness.extention.get10PercentValue
import com.dranorex.fitness.utill.CalorieCalculator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the workout jobs rest on: calories per heart-rate second, the on-demand 10 % mark. */
@RunWith(RobolectricTestRunner::class)
class WorkoutRulesTest {

    @Test
    fun caloriesPerSecondFollowSexWeightAndAge() {
        // Male: weight adds, rounded to four places.
        assertEquals(0.1616, CalorieCalculator.calculateCalorieForMale(120, 70.0, 30), 0.0)
        assertEquals(0.1696, CalorieCalculator.calculateCalorieForMale(120, 80.0, 30), 0.0)
        // Female: weight takes away (the seeded member at 120 bpm, as the live run logs it).
        assertEquals(0.1139, CalorieCalculator.calculateCalorieForFemale(120, 61.0, 41), 0.0)
        assertEquals(0.1089, CalorieCalculator.calculateCalorieForFemale(120, 71.0, 41), 0.0)
    }

    @Test
    fun tenPercentOfAnOnDemandWorkoutIsRounded() {
        assertEquals(60_000L, 600_000L.get10PercentValue())
        assertEquals(400L, 4_000L.get10PercentValue())
        assertEquals(1L, 5L.get10PercentValue())
    }
}
