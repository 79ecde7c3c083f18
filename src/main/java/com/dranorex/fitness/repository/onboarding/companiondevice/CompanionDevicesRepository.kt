/*
 * Declares storage and lookup of paired companion devices keyed by address, plus a server call
 * reporting that a sensor was added.
 */
package com.dranorex.fitness.repository.onboarding.companiondevice

import androidx.lifecycle.LiveData
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.repository.BaseRepository

interface CompanionDevicesRepository : BaseRepository {

    fun saveDevice(device: PairedDevice)
    fun deleteDevice(deviceAddress: String)
    /**
     * Observable form; getDeviceSynchronously returns the row directly and may give null.
     */
    fun getDevice(deviceAddress: String): LiveData<PairedDevice?>
    fun getDeviceSynchronously(deviceAddress: String): PairedDevice?
    fun updateAddSensorStatus(listener: ApiResponseListener?)
}
