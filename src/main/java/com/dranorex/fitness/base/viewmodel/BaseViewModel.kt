package com.dranorex.fitness.base.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.repository.BaseRepository

open class BaseViewModel<T: BaseRepository>(val repository: T) : ViewModel() {

    fun getUserInfoObserver(): LiveData<UserData> {
        return repository.userDataLiveData
    }

    suspend fun getUserData(): UserData? {
        return repository.getUserData()
    }

    fun clearUserSession() {
        repository.deleteUserSession()
    }

    fun getConnectedDeviceList(): LiveData<List<PairedDevice>> {
        return repository.savedDevices
    }

    suspend fun getPairedDevices(): List<PairedDevice> {
        return repository.getSavedDevicesList()
    }
    /**
     * A null apiError does nothing. A 401 clears the stored session unless isCheckSessionExpired
     * is false, and any message is still shown afterwards. Nothing is displayed when baseView is
     * null.
     */
    fun displayCommonApiError(apiError: ApiError?, baseView: BaseView?, isCheckSessionExpired: Boolean =true) {
        apiError?.run {
            if (isCheckSessionExpired && this.statusCode == 401) {
                clearUserSession()
            }
            this.message?.let {
                baseView?.displayError(it)
            }
        }
    }

    /**
     * Releases the repository this ViewModel was built with.
     */
    public override fun onCleared() {
        repository.onDestroy()
        super.onCleared()
    }
}
