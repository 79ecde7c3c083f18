/*
 * Runs the studio-code step of onboarding. A code is verified through the repository, and the
 * returned Studio is cached. An optional location can then be picked, and the user either joins
 * the studio or skips the step. Results go back through the attached observer as loader, error and
 * success callbacks, and safe calls mean nothing is delivered while it is detached. Joining and
 * location lookup both read the cached studio, so a verification must succeed first. The location
 * list is fetched once per verified studio and reused until the next verification clears it.
 */
package com.dranorex.fitness.ui.onboarding.studio.addstudio

import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.onboarding.studiocode.StudioCodeRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection

class StudioCodeFragmentViewModel(repository: StudioCodeRepository) :
        BaseViewModel<StudioCodeRepository>(repository) {

    /**
     * Set only when a verification succeeds, and reset to null when one starts or fails.
     */
    internal var mStudio: Studio? = null
    private var mLocationList: ArrayList<Location>? = null
    private var mSelectedLocation: Location? = null

    internal var mObserver: StudioCodeViewModelObserver? = null

    fun attachObserver(observer: StudioCodeViewModelObserver) {
        this.mObserver = observer
    }

    fun detachObserver() {
        this.mObserver = null
    }

    fun verifyStudioCode(studioCode: String) {
        // Clears the previous studio, locations and selection first, so a stale studio cannot be
        // joined while a new code is pending or after it is rejected.
        clearAllData()
        mObserver?.showLoader()
        repository.verifyAStudioCode(studioCode, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mObserver?.hideLoader()
                mStudio = apiResponse.toResponseModel(Studio::class.java)
                mObserver?.afterVerifyStudioCodeSuccess(apiResponse.toResponseModel(Studio::class.java))
            }

            override fun onApiFailure(apiError: ApiError) {
                clearAllData()
                mObserver?.hideLoader()
                // A 400 response means the code itself was rejected and gets its own message. Any
                // other status goes to the shared error handling.
                if (apiError.statusCode == HttpURLConnection.HTTP_BAD_REQUEST)
                    mObserver?.showInvalidStudioCodeError()
                else
                    displayCommonApiError(apiError, mObserver)
            }
        })
    }

    private fun clearAllData() {
        mStudio = null
        mLocationList = null
        mSelectedLocation = null
    }

    fun joinStudioCode(studioCode: String) {
        // Without a verified studio the call returns quietly and shows no loader or error.
        mStudio ?: return
        // A location is mandatory only when the studio has locations enabled. Otherwise
        // mSelectedLocation may stay null and is sent as null.
        if (mStudio!!.isLocationEnabled && mSelectedLocation == null) {
            mObserver?.showError(R.string.error_select_location)
            return
        }

        // Stored user data is read on the IO dispatcher. The code then switches to Main before it
        // touches the observer or starts the join request, and it joins only when the stored user
        // has a non-empty email.
        viewModelScope.launch(Dispatchers.IO) {
            val userData = getUserData()
            withContext(Dispatchers.Main) {
                if (userData != null && !userData.email.isNullOrEmpty()) {
                    linkStudio(studioCode)
                } else {
                    mObserver?.showEmailMissingError()
                }
            }
        }
    }

    internal fun linkStudio(studioCode: String) {
        mObserver?.showLoader()
        repository.joinAStudio(studioCode, mSelectedLocation, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mObserver?.hideLoader()
                mObserver?.afterJoinStudioSuccess(apiResponse.toResponseModel(UserData::class.java))
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.hideLoader()
                // Status 428 asks the user to create an account on a third-party site, using the
                // error's message and siteUrl. All other failures go to the observer's generic
                // handler.
                if (apiError.statusCode == 428) {
                    mObserver?.showCreateAccountOnThirdPartyError(
                            apiError.message,
                            apiError.siteUrl,
                            object : BaseView.CreateAccountOnThirdPartyCallback {
                                override fun onCancelCreateAccountClick() {

                                }
                            })
                } else {
                    mObserver?.handleApiError(apiError)
                }
            }
        })
    }

    /**
     * Skipping does not depend on a verified studio or on any cached state.
     */
    fun skipStudioCode() {
        mObserver?.showLoader()
        repository.skipStudio(object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mObserver?.hideLoader()
                mObserver?.afterSkipJoinStudioSuccess(apiResponse.toResponseModel(UserData::class.java))
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.hideLoader()
                displayCommonApiError(apiError, mObserver)
            }
        })
    }

    fun setSelectedLocation(mLocation: Location?) {
        mSelectedLocation = mLocation
    }

    fun getLocations() {
        // Runs only for a verified studio with a non-empty gym_id. Otherwise the call does
        // nothing.
        if (mStudio != null && mStudio!!.gym_id.isNotEmpty()) {
            // A cached non-empty list is shown without a network call. A null or empty list is
            // fetched again.
            if (mLocationList != null && mLocationList!!.isNotEmpty()) {
                showLocationList()
                return
            }

            mObserver?.showLoader()
            repository.getLocations(mStudio!!.gym_id, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    mObserver?.hideLoader()
                    mLocationList = apiResponse.toResponseModel(object : TypeToken<ArrayList<Location>>() {}.type)
                    showLocationList()
                }

                override fun onApiFailure(apiError: ApiError) {
                    mObserver?.hideLoader()
                    mObserver?.handleApiError(apiError)
                }
            })
        }
    }

    private fun showLocationList() {
        mLocationList?.let { list ->
            viewModelScope.launch(Dispatchers.IO) {
                // Names are built in list order, so index i in the dialog matches list[i]. For
                // example, picking the third name refers to list[2].
                val locationNameList = list.asSequence().map { model -> model.location_name }.toList().toTypedArray()
                withContext(Dispatchers.Main) {
                    mObserver?.showLocationSelectDialog(list, locationNameList, mStudio!!)
                }
            }
        }
    }
}
