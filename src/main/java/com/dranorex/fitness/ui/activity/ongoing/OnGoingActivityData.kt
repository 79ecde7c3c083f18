/*
 * Holds state for an ongoing activity: the joined activity, the paired device and its connection
 * flag, plus duration, workout type and session id.
 */
package com.dranorex.fitness.ui.activity.ongoing

import com.dranorex.fitness.data.entity.activities.JoinActivityData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice

data class OnGoingActivityData(
    var joinActivityData: JoinActivityData?,
    var device: PairedDevice?,
    var isDeviceConnected: Boolean
) {
    /**
     * Properties declared in the body, unlike constructor ones, are left out of the data class's
     * equals, hashCode, toString and copy.
     */
    var durationInMiliSeconds: Long = 0L
    var workoutType:String = "LIVE"
    var userSessionId:String = ""
}
