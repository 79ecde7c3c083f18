/*
 * Weight unit labels, input bounds for each unit, and gram factors; for example, 10 pounds is
 * 4535.92 grams.
 */
package com.dranorex.fitness.constant

class Weight {
    companion object {
        const val KG = "Kg"
        const val POUNDS = "Pounds"
        const val KG_MIN = 25
        const val KG_MAX = 600
        const val POUNDS_MIN = 40
        const val POUNDS_MAX = 999
        const val ONE_KG_IN_GRAM = 1000
        const val ONE_POUND_IN_GRAM = 453.592
    }
}
