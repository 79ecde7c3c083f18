/*
 * Tells on-demand workouts apart from live ones by string value.
 */
package com.dranorex.fitness.constant

class WorkoutType {
    companion object {
        const val ON_DEMAND = "ON_DEMAND"
        const val LIVE = "LIVE"
    }
}
