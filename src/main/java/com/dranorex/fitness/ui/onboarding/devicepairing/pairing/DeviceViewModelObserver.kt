/*
 * Declares the callbacks a device-pairing view model uses to drive its screen: error and loader
 * feedback, the Bluetooth permission step, device selection and connection, and the final
 * navigation or close. DevicePairingDialog implements every member.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.pairing

import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.ui.activity.ongoing.WorkoutHelper

interface DeviceViewModelObserver {
    fun showError(msg: String?)

    fun showActivityCancelError(message: String?)
    fun showLoader()
    fun hideLoader()

    fun checkBluetoothPermission()
    fun connectDeviceForWorkout(
            pairedDevice: PairedDevice,
            workoutHelper: WorkoutHelper
    )

    fun showDeviceSelectionDialog(
            workoutHelper: WorkoutHelper,
            list: List<PairedDevice>
    )

    fun navigateToWaitingScreen()
    fun navigateOntoOngoing(workoutHelper: WorkoutHelper)
    fun navigateOntoOngoingAndMakeItRoot(workoutHelper: WorkoutHelper)
    fun closeDialog()
}
