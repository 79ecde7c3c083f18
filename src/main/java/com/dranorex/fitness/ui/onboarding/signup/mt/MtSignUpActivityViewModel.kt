package com.dranorex.fitness.ui.onboarding.signup.mt

import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.mt.MtLocation
import com.dranorex.fitness.data.entity.signup.MtSignUpFormModel
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.extention.isEmail
import com.dranorex.fitness.extention.isName
import com.dranorex.fitness.extention.isPassword
import com.dranorex.fitness.repository.onboarding.userinfo.UserInfoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MtSignUpActivityViewModel(repository: UserInfoRepository) :
    BaseViewModel<UserInfoRepository>(repository) {

    /**
     * Nullable so the view can detach. Every callback goes through ?., so results arriving while
     * detached are dropped.
     */
    private var mMtSignUpViewModelObserver: MtSignUpActivityViewModelObserver? = null

    // List of locations fetched from the API
    private var mMtLocations: ArrayList<MtLocation> = arrayListOf()

    /**
     * Attach a observer for passing data to view
     *
     * @param observer Observer object
     */
    fun attachObserver(observer: MtSignUpActivityViewModelObserver) {
        this.mMtSignUpViewModelObserver = observer
    }

    /**
     * Detach the observer.
     */
    fun detachObserver() {
        this.mMtSignUpViewModelObserver = null
    }

    fun checkAndSetUserData() {
        // User data is read off the main thread. The observer is called on Main, with null when no
        // user data is stored, so the form is set up either way.
        viewModelScope.launch(Dispatchers.IO) {
            val userData = getUserData()
            withContext(Dispatchers.Main) {
                mMtSignUpViewModelObserver?.setUserData(userData)
            }
        }
    }

    /**
     * Validates the name, location, email and password fields to set the state of the Signup button.
     *
     * @param mtSignUpFormModel The data model used by the view for field validation and enabling the Signup button.
     */
    fun validateForm(mtSignUpFormModel: MtSignUpFormModel) {
        // All fields must pass for the button to be enabled. Any single failure disables it.
        if (mtSignUpFormModel.firstName.isName() && mtSignUpFormModel.lastName.isName()
            && mtSignUpFormModel.locationId.isNotEmpty()
            && mtSignUpFormModel.email.isEmail()
            && mtSignUpFormModel.password.isPassword()
        ) {
            mMtSignUpViewModelObserver?.enableDisableSignUpButton(true)
        } else {
            mMtSignUpViewModelObserver?.enableDisableSignUpButton(false)
        }
    }

    fun goForSignUp(mtSignUpFormModel: MtSignUpFormModel) {
        // The loader is hidden on both outcomes before the success or the error is passed on.
        mMtSignUpViewModelObserver?.showLoader()

        repository.signUpOnMt(mtSignUpFormModel, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mMtSignUpViewModelObserver?.hideLoader()
                mMtSignUpViewModelObserver?.afterSignUpSuccess()
            }

            override fun onApiFailure(apiError: ApiError) {
                mMtSignUpViewModelObserver?.hideLoader()
                displayCommonApiError(apiError, mMtSignUpViewModelObserver)
            }
        })
    }

    fun getLocations(studio: Studio, isFromSelection: Boolean) {

        // Locations are fetched once and then reused. An empty list counts as not loaded, so an
        // empty result is fetched again on the next call.
        if (mMtLocations.isNotEmpty()) {
            if (isFromSelection) {
                mMtSignUpViewModelObserver?.showLocationList(getLocationsNameList())
            }
            return
        }

        // With isFromSelection false this is a background prefetch: no loader, no list shown, and
        // a failure is dropped silently.
        if (isFromSelection) {
            mMtSignUpViewModelObserver?.showLoader()
        }

        repository.getMtLocations(studio, object : ApiResponseListener {

            override fun onApiSuccess(apiResponse: ApiResponse) {
                // The TypeToken keeps the ArrayList<MtLocation> element type past erasure so Gson
                // can parse the response as a list.
                val type = object : TypeToken<ArrayList<MtLocation>>() {}.type
                mMtLocations = apiResponse.toResponseModel<MtLocation>(type) as ArrayList<MtLocation>

                if (isFromSelection) {
                    mMtSignUpViewModelObserver?.hideLoader()
                    mMtSignUpViewModelObserver?.showLocationList(getLocationsNameList())
                }
            }

            override fun onApiFailure(apiError: ApiError) {
                if (isFromSelection) {
                    mMtSignUpViewModelObserver?.hideLoader()
                    displayCommonApiError(apiError, mMtSignUpViewModelObserver)
                }
            }

        })
    }

    /**
     * Get the names of all locations present in the mMtLocations ArrayList.
     *
     * @return Array of the names of locations
     */
    private fun getLocationsNameList(): Array<String> = mMtLocations.map { it.name }.toTypedArray()

    /**
     * Get the id of the location in mMtLocations at the given position.
     *
     * @param position The index of the location whose id is needed
     * @return The location id, or an empty string if the position is out of range
     */
    fun getSelectedLocationId(position: Int) = when (position) {
        in mMtLocations.indices -> mMtLocations[position].id
        else -> ""
    }
}
