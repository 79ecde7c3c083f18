/*
 * Lets a screen report that a sensor was added and get updated user data back. The screen attaches
 * itself as observer, then sensorAdded shows its loader and calls the repository. The callback
 * hides the loader on either outcome, then either passes the response converted to UserData or
 * hands the error to the shared error display.
 */
package com.dranorex.fitness.ui.permission

import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.onboarding.companiondevice.CompanionDevicesRepository

class SystemPermissionActivityViewModel(repository: CompanionDevicesRepository) :
    BaseViewModel<CompanionDevicesRepository>(repository) {

    /**
     * Null while no screen is attached; every callback uses a safe call, so results arriving after
     * detachObserver are dropped.
     */
    private var mSystemPermissionViewModelObserver: SystemPermissionViewModelObserver? = null

    fun attachObserver(observer: SystemPermissionViewModelObserver){
        mSystemPermissionViewModelObserver = observer
    }

    fun detachObserver(){
        mSystemPermissionViewModelObserver = null
    }

    fun sensorAdded() {
        mSystemPermissionViewModelObserver?.showLoader()
        repository.updateAddSensorStatus( object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mSystemPermissionViewModelObserver?.hideLoader()
                mSystemPermissionViewModelObserver?.afterSensorApiSuccess(apiResponse.toResponseModel(UserData::class.java))
            }

            override fun onApiFailure(apiError: ApiError) {
                mSystemPermissionViewModelObserver?.hideLoader()
                displayCommonApiError(apiError, mSystemPermissionViewModelObserver)
            }
        })
    }
}
