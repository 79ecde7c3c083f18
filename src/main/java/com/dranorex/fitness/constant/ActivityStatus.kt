/*
 * String constants for activity lifecycle states, from scheduled through the waiting room to
 * started, ended or cancelled.
 */
package com.dranorex.fitness.constant

class ActivityStatus {
    companion object {
        const val STARTED = "STARTED"
        const val ENDED = "ENDED"
        const val ENDED_TOO_EARLY = "ENDED_TOO_EARLY"
        const val CANCELLED = "CANCELLED"
        const val SCHEDULED = "SCHEDULED"
        const val IN_WAITING_ROOM = "IN_WAITING_ROOM"
        /**
         * The name differs from the stored value, so matches must use USER_REMOVED.
         */
        const val BOOTED_OUT = "USER_REMOVED"
        const val ACTIVITY_ENDED_FROM_WEAR = "activity_ended_from_wear"
        const val WAITING_ROOM_ENDED = "WAITING_ROOM_ENDED"
    }
}
