/*
 * Callbacks the watch client uses to feed a running workout.
 */
package com.dranorex.fitness.companionDevices

interface CompanionDeviceToWorkoutListener {
    fun onHeartBeatReceived(heartBeat: Int)
    fun onDeviceConnectionStatus(connectionState: DeviceConnectionState)
    fun onWorkoutEndedFromWear()
}
