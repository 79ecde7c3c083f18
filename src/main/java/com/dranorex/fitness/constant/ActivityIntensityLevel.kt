/*
 * String values for activity intensity levels, exposed as compile-time companion constants.
 */
package com.dranorex.fitness.constant

class ActivityIntensityLevel {
    companion object {
        const val BEGINNER     = "BEGINNER"
        const val INTERMEDIATE = "INTERMEDIATE"
        const val ADVANCE      = "ADVANCE"
    }
}
