/*
 * Estimates energy from heart rate, weight and age with a separate linear formula for each sex,
 * converting kilojoules to kilocalories and dividing by 60, then logging and formatting the
 * result.
 */
package com.dranorex.fitness.utill

import com.dranorex.fitness.extention.formatDecimalUpToFour

object CalorieCalculator {

    const val MALE_BASE = -55.0969
    const val MALE_PER_HEART_BEAT = 0.6309
    const val MALE_PER_KG = 0.1988
    const val MALE_PER_YEAR = 0.2017
    const val KILOJOULES_PER_KILOCALORIE = 4.184

    const val FEMALE_BASE = -20.4022
    const val FEMALE_PER_HEART_BEAT = 0.4472
    const val FEMALE_PER_KG = 0.1263
    const val FEMALE_PER_YEAR = 0.074

    fun calculateCalorieForMale(heartRate: Int, weight: Double, age: Int): Double {
        // Example for a male at heart rate 120, weight 70, age 30: (-55.0969 + 75.708 + 13.916 +
        // 6.051) / 4.184 / 60 ≈ 0.1616. Low heart rates give a negative result.
        val calorie = (MALE_BASE + (MALE_PER_HEART_BEAT * heartRate) + (MALE_PER_KG * weight) + (MALE_PER_YEAR * age)) / KILOJOULES_PER_KILOCALORIE / 60
        AppLog.e("Calorie Calculator Male", ": $calorie")
        return calorie.formatDecimalUpToFour()
    }

    fun calculateCalorieForFemale(heartRate: Int, weight: Double, age: Int): Double {
        // Unlike the male formula, weight is subtracted here; for example, heart rate 120, weight
        // 60 and age 30 give (-20.4022 + 53.664 - 7.578 + 2.22) / 4.184 / 60 ≈ 0.1112.
        val calorie = (FEMALE_BASE + (FEMALE_PER_HEART_BEAT * heartRate) - (FEMALE_PER_KG * weight) + (FEMALE_PER_YEAR * age)) / KILOJOULES_PER_KILOCALORIE / 60
        AppLog.e("Calorie Calculator Female", ": $calorie")
        return calorie.formatDecimalUpToFour()
    }
}
