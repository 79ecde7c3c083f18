/*
 * Loads the stored user data for the privacy screen and sends privacy changes to the repository,
 * reporting through an attached observer. User data is read on the IO dispatcher and delivered on
 * the main thread only when it exists. The heart-rate toggle sends the inverse of the model's
 * current selection and hands the same model back on success. The video-visibility change re-reads
 * user data after both success and failure.
 */
package com.dranorex.fitness.ui.settings.privacysettings

import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.constant.ParticipantVideoVisibility
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.onboarding.userinfo.UserInfoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PrivacySettingViewModel(repository: UserInfoRepository) :
    BaseViewModel<UserInfoRepository>(repository) {

    /**
     * Internal rather than private, so code in the same module can read or replace it directly.
     */
    internal var mPrivacySettingViewModelObserver: PrivacySettingViewModelObserver? = null

    fun attachObserver(observer: PrivacySettingViewModelObserver) {
        mPrivacySettingViewModelObserver = observer
    }

    fun detachObserver() {
        mPrivacySettingViewModelObserver = null
    }

    fun checkAndSetUserData() {
        // getUserData runs off the main thread, and withContext switches back so the observer is
        // called on the main thread. If userData is null, nothing is delivered and the screen
        // keeps its current state.
        viewModelScope.launch(Dispatchers.IO) {
            val userData = getUserData()
            if (userData != null) {
                withContext(Dispatchers.Main) {
                    mPrivacySettingViewModelObserver?.setUserData(userData)
                }
            }
        }
    }

    fun showHideHeartBeatDuringWorkout(privacySettingsModel: PrivacySettingsModel) {
        mPrivacySettingViewModelObserver?.showLoader()
        // Example: a model with isSelected true sends false. The model itself is not changed here,
        // so the screen must update it in the success callback.
        repository.showHideHeartBeatDuringWorkout(!privacySettingsModel.isSelected, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mPrivacySettingViewModelObserver?.hideLoader()
                mPrivacySettingViewModelObserver?.showHideHeartBeatDuringWorkoutSuccess(privacySettingsModel)
            }

            override fun onApiFailure(apiError: ApiError) {
                mPrivacySettingViewModelObserver?.hideLoader()
                displayCommonApiError(apiError,mPrivacySettingViewModelObserver)
            }
        })
    }

    fun setParticipantsVideoOption(participantVideoVisibility: ParticipantVideoVisibility) {
        mPrivacySettingViewModelObserver?.showLoader()
        repository.setParticipantsVideoOption(participantVideoVisibility, object: ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mPrivacySettingViewModelObserver?.hideLoader()
                checkAndSetUserData()
            }

            override fun onApiFailure(apiError: ApiError) {
                mPrivacySettingViewModelObserver?.hideLoader()
                // Uses the observer's own handleApiError, not the displayCommonApiError that the
                // other failure paths use.
                mPrivacySettingViewModelObserver?.handleApiError(apiError)
                // Re-reads user data so the screen is reset from what getUserData returns, whether
                // or not the update succeeded.
                checkAndSetUserData()
            }
        })
    }
}
