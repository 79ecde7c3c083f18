/*
 * Loads the user record and the paired device list on the IO dispatcher, then delivers both to the
 * attached observer on the main thread. The observer must be attached before loading finishes, or
 * the result is silently dropped.
 */
package com.dranorex.fitness.ui

import androidx.lifecycle.viewModelScope

import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.repository.BaseRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ControllerViewModel(repository: BaseRepository) :
    BaseViewModel<BaseRepository>(repository) {
    private var mObserver: ControllerViewModelObserver? = null

    fun attachObserver(observer: ControllerViewModelObserver) {
        mObserver = observer
    }

    fun detachObserver() {
        mObserver = null
    }

    fun fetchUserData(navigatingFromScreen: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val mUserData = getUserData()
            val deviceList = getPairedDevices()
            // Hops to Main so the observer can update views; the observer is read only now, so a
            // detach during loading skips the callback.
            withContext(Dispatchers.Main) {
                mObserver?.onboardingNavigation(mUserData, deviceList, navigatingFromScreen)
            }
        }
    }
}
