/*
 * Workout playback state strings: progress, pause, play and ended.
 */
package com.dranorex.fitness.constant

class WorkoutStatus {
    companion object {
        const val PROGRESS = "PROGRESS"
        const val PAUSE = "PAUSE"
        const val PLAY = "PLAY"
        const val ENDED = "ENDED"
    }
}
