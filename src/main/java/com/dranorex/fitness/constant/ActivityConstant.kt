/*
 * Holds the waiting-room buffer for activities, measured in minutes.
 */
package com.dranorex.fitness.constant

object ActivityConstant {
    const val WAITING_ROOM_ACTIVITY_BUFFER_IN_MIN = 30
}
