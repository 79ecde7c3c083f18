/*
 * Connects the device detail screen to CompanionDevicesRepository. Lookups, saves and deletes pass
 * straight through to the repository, while fetchDevice and updateSkipOrAddSensorStatus report
 * their results through the attached observer. Attach the observer before those calls and detach
 * it when the view goes away. Results that arrive while no observer is attached are dropped by the
 * safe calls.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.devicedetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.onboarding.companiondevice.CompanionDevicesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompanionDeviceViewModel(repository: CompanionDevicesRepository) :
    BaseViewModel<CompanionDevicesRepository>(repository) {

    /**
     * Only one observer is held, so attaching another replaces the previous one.
     */
    private var mCompanionDeviceViewModelObserver: CompanionDeviceViewModelObserver? = null

    fun attachObserver(observer: CompanionDeviceViewModelObserver) {
        this.mCompanionDeviceViewModelObserver = observer
    }

    fun detachObserver() {
        this.mCompanionDeviceViewModelObserver = null
    }


    fun getDevice(deviceId: String): LiveData<PairedDevice?> =
        repository.getDevice(deviceId)

    fun saveDevice(pairedDevice: PairedDevice) {
        repository.saveDevice(pairedDevice)
    }

    fun fetchDevice(deviceId: String) {
        // Both reads run on the IO dispatcher, then the code switches to Main so the observer is
        // called on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            var deviceList : List<PairedDevice> = getPairedDevices()
            val device = repository.getDeviceSynchronously(deviceId)
            withContext(Dispatchers.Main){
                mCompanionDeviceViewModelObserver?.setDeviceDetail(device!!, deviceList)
            }
        }
    }

    fun updateSkipOrAddSensorStatus() {
        mCompanionDeviceViewModelObserver?.showLoader()
        // The loader is shown before the request and hidden on both success and failure, before
        // the result or error is passed on.
        repository.updateAddSensorStatus(object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mCompanionDeviceViewModelObserver?.hideLoader()
                mCompanionDeviceViewModelObserver?.afterAddSensorSuccess(apiResponse.toResponseModel(UserData::class.java))
            }

            override fun onApiFailure(apiError: ApiError) {
                mCompanionDeviceViewModelObserver?.hideLoader()
                displayCommonApiError(apiError, mCompanionDeviceViewModelObserver)
            }
        })
    }

    fun deleteDevice(deviceId: String) {
        repository.deleteDevice(deviceId)
    }
}
