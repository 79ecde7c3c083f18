package com.dranorex.fitness.ui.onboarding.userinfo

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.userinfo.UserInfoFormModel
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.extention.isHeight
import com.dranorex.fitness.extention.isName
import com.dranorex.fitness.extention.isWeight
import com.dranorex.fitness.repository.onboarding.userinfo.UserInfoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserInfoFragmentViewModel(repository: UserInfoRepository) : BaseViewModel<UserInfoRepository>(repository) {

    /**
     * Null while detached, so every callback below is silently skipped when no view is attached.
     */
    private var mUserInfoFragmentViewModelObserver: UserInfoFragmentViewModelObserver? = null

    fun attachObserver(userInfoFragmentViewModelObserver: UserInfoFragmentViewModelObserver) {
        mUserInfoFragmentViewModelObserver = userInfoFragmentViewModelObserver
    }

    fun detachObserver() {
        mUserInfoFragmentViewModelObserver = null
    }

    /**
     * Each failed check adds one to the count and one bulleted line. For example, a missing photo
     * and a missing gender give a count of 2, the plural heading, then two lines.
     */
    fun validateForm(userInfoFormModel: UserInfoFormModel, mContext: Context) {
        var incompleteFieldCount = 0
        var validationErrorMessage = ""

        if (userInfoFormModel.profilePicSet.not()) {
            incompleteFieldCount++
            validationErrorMessage += "\n- " + mContext.getString(R.string.text_profile_photo)
        }

        if (userInfoFormModel.firstName.isName().not()) {
            incompleteFieldCount++
            validationErrorMessage += "\n- " + mContext.getString(R.string.text_first_name)
        }

        if (userInfoFormModel.lastName.isName().not()) {
            incompleteFieldCount++
            validationErrorMessage += "\n- " + mContext.getString(R.string.text_last_name)
        }

        // Email is only checked for being non-empty here; its format is not checked.
        if (userInfoFormModel.email.isEmpty()) {
            incompleteFieldCount++
            validationErrorMessage += "\n- " + mContext.getString(R.string.text_email)
        }

        if (userInfoFormModel.heightValue.isHeight(userInfoFormModel.heightUnit).not()) {
            incompleteFieldCount++
            validationErrorMessage += "\n- " + mContext.getString(R.string.text_height)
        }

        if (userInfoFormModel.weightValue.isWeight(userInfoFormModel.weightUnit).not()) {
            incompleteFieldCount++
            validationErrorMessage += "\n- " + mContext.getString(R.string.text_weight)
        }

        if (userInfoFormModel.dateOfBirth.isEmpty()) {
            incompleteFieldCount++
            validationErrorMessage += "\n- " + mContext.getString(R.string.text_date_of_birth)
        }

        if (userInfoFormModel.gender.isEmpty()) {
            incompleteFieldCount++
            validationErrorMessage += "\n- " + mContext.getString(R.string.text_gender)
        }

        if (incompleteFieldCount > 0) {
            // Singular or plural heading depending on how many fields are missing
            val fullErrorMessage = mContext.getString(
                if (incompleteFieldCount == 1) R.string.error_field_not_completed
                else R.string.error_fields_not_completed
            ) + validationErrorMessage
            mUserInfoFragmentViewModelObserver?.showFieldsValidationError(fullErrorMessage)
        } else {
            // The update call is made only when every check above passes.
            updateUserInfo(userInfoFormModel)
        }
    }

    private fun updateUserInfo(userInfoFormModel: UserInfoFormModel) {
        // The loader is hidden first on both success and failure, so it never stays visible after
        // a response.
        mUserInfoFragmentViewModelObserver?.showLoader()
        repository.updateUserData(userInfoFormModel, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mUserInfoFragmentViewModelObserver?.hideLoader()
                mUserInfoFragmentViewModelObserver?.afterUpdateProfileApiSuccess(
                    apiResponse.toResponseModel(
                        UserData::class.java
                    )
                )
            }

            override fun onApiFailure(apiError: ApiError) {
                mUserInfoFragmentViewModelObserver?.hideLoader()
                // Status 428 gets its own dialog and returns early, so handleApiError is not also
                // called for it.
                if (apiError.statusCode == 428) {
                    mUserInfoFragmentViewModelObserver?.showCreateAccountOnThirdPartyError(
                        apiError.message,
                        apiError.siteUrl,
                        object : BaseView.CreateAccountOnThirdPartyCallback {
                            // Cancelling does nothing extra; the form stays as it was.
                            override fun onCancelCreateAccountClick() {
                            }
                        }
                    )
                    return
                }
                mUserInfoFragmentViewModelObserver?.handleApiError(apiError)
            }
        })
    }

    fun checkAndSetUserData() {
        // User data is read on the IO dispatcher and handed to the observer on Main. When it is
        // null, nothing is sent.
        viewModelScope.launch(Dispatchers.IO) {
            val userData = getUserData()
            userData?.also {
                withContext(Dispatchers.Main) {
                    mUserInfoFragmentViewModelObserver?.setUserData(it)
                }
            }
        }
    }
}
