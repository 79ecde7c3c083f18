package com.dranorex.fitness.utill

import com.dranorex.fitness.extention.formatDecimalUpToFour

object CalorieCalculator {

    const val CONST1 = -55.0969
    const val CONST2 = 0.6309
    const val CONST3 = 0.1988
    const val CONST4 = 0.2017
    const val CONST5 = 4.184

    const val CONST11 = -20.4022
    const val CONST21 = 0.4472
    const val CONST31 = 0.1263
    const val CONST41 = 0.074

    fun calculateCalorieForMale(heartRate: Int, weight: Double, age: Int): Double {
        // Example for a male at heart rate 120, weight 70, age 30: (-55.0969 + 75.708 + 13.916 +
        // 6.051) / 4.184 / 60 ≈ 0.1616. The "* 1" changes nothing. Low heart rates give a negative
        // result.
        val calorie = (CONST1 + (CONST2 * heartRate) + (CONST3 * weight) + (CONST4 * age)) / CONST5 * 1 / 60
        AppLog.e("Calorie Calculator Male", ": $calorie")
        return calorie.formatDecimalUpToFour()
    }

    fun calculateCalorieForFemale(heartRate: Int, weight: Double, age: Int): Double {
        // Unlike the male formula, weight lowers this result.
        val calorie = (CONST11 + (CONST21 * heartRate) - (CONST31 * weight) + (CONST41 * age)) / CONST5 * 1 / 60
        AppLog.e("Calorie Calculator Female", ": $calorie")
        return calorie.formatDecimalUpToFour()
    }
}
