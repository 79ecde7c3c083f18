/*
 * Height unit labels and input bounds: 30 to 300 cm, feet from 3, inches up to 11.
 */
package com.dranorex.fitness.constant

class Height {
    companion object {
        const val CM = "CMs"
        const val FEET = "Feet"
        const val CM_MIN = 30
        const val CM_MAX = 300
        const val FEET_MIN = 3
        const val INCH_MAX = 11
        const val ONE_INCH_IN_CM = 2.54
    }
}
