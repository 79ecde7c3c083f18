/*
 * A user's status in an activity as strings; STARTED, ENDED and CANCELLED have the same values as
 * in ActivityStatus.
 */
package com.dranorex.fitness.constant

class UserStatusInActivity {
    companion object {
        const val STARTED = "STARTED"
        const val BOOKED = "BOOKED"
        const val WAITING = "WAITING"
        const val ENDED = "ENDED"
        const val CANCELLED = "CANCELLED"
        const val LEFT = "LEFT"
    }
}
