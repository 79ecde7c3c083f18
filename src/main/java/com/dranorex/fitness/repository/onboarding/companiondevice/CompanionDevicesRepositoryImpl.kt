/*
 * Implements the companion device repository. Local saves, deletes and lookups by address go to
 * paiderDevicesDao, and the sensor-added report goes to a CompanionDeviceApiHelperImpl installed
 * at construction. The network call runs in a coroutine launched on this repository and answers
 * through the caller's optional listener.
 */
package com.dranorex.fitness.repository.onboarding.companiondevice

import androidx.lifecycle.LiveData
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.data.remote.companiondevices.CompanionDeviceApiHelper
import com.dranorex.fitness.data.remote.companiondevices.CompanionDeviceApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.BaseRepositoryImpl
import kotlinx.coroutines.launch

class CompanionDevicesRepositoryImpl : BaseRepositoryImpl<CompanionDeviceApiHelper>(),
    CompanionDevicesRepository {

    init {
        // Runs at construction, before any method below can reach apiHelper.
        initApiHelper(CompanionDeviceApiHelperImpl())
    }

    override fun saveDevice(device: PairedDevice) {
        paiderDevicesDao.insert(device)
    }

    override fun deleteDevice(deviceAddress: String) {
        paiderDevicesDao.delete(deviceAddress)
    }

    override fun getDevice(deviceAddress: String): LiveData<PairedDevice?> = paiderDevicesDao
        .getDeviceByAddress(deviceAddress)

    override fun getDeviceSynchronously(deviceAddress: String) = paiderDevicesDao
        .getDeviceByAddressSynchronously(deviceAddress)

    override fun updateAddSensorStatus(listener: ApiResponseListener?) {
        // The access token is read inside the coroutine, so this method returns before the request
        // is made.
        launch {
            // If apiHelper is null, nothing is sent and neither listener callback ever fires.
            apiHelper?.sensorAdded(getAccesToken(), object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    // Success goes through saveAndSendResponse with the caller's listener rather
                    // than straight to it.
                    saveAndSendResponse(apiResponse, listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    // Failure is passed on unchanged, and dropped when listener is null.
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }
}
