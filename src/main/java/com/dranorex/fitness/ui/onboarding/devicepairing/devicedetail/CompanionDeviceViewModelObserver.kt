/*
 * Callbacks through which CompanionDeviceViewModel gives the view a loaded device with the
 * paired-device list, and user data after the sensor status update.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.devicedetail

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice

interface CompanionDeviceViewModelObserver : BaseView {
    fun setDeviceDetail(pairedDevice: PairedDevice, pairedDevices: List<PairedDevice>?)
    fun afterAddSensorSuccess(userData: UserData)
}
