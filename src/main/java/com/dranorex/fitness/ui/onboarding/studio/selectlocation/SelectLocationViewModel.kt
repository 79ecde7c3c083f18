/*
 * Lets onboarding choose a location for the user's first studio and save it to the server.
 * checkAndSetLocationEnabledStudioInfo must run first: it reads stored user data on the IO
 * dispatcher, caches the studio and any location it already has, then passes the studio to the
 * observer. Until a studio is cached, getLocations and saveSelectedLocation do nothing. The gym's
 * locations are fetched once and kept in mLocationList for later calls. Results reach the view
 * through the attached observer, and any result that arrives after detachObserver is dropped.
 */
package com.dranorex.fitness.ui.onboarding.studio.selectlocation

import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.dranorex.fitness.R
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.onboarding.userinfo.UserInfoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectLocationViewModel(repository: UserInfoRepository) :
    BaseViewModel<UserInfoRepository>(repository) {

    private var mObserver: SelectLocationViewModelObserver? = null
    private var mStudio: Studio? = null
    private var mSelectedLocation: Location? = null
    private var mLocationList: ArrayList<Location>? = null

    fun attachObserver(observer: SelectLocationViewModelObserver) {
        this.mObserver = observer
    }

    fun detachObserver() {
        this.mObserver = null
    }

    fun checkAndSetLocationEnabledStudioInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            var userData = getUserData()
            withContext(Dispatchers.Main) {
                userData?.getFirstIndexStudio()?.let { studio ->
                    mStudio = studio
                    // A location is preselected only when the studio has a non-empty location id;
                    // a missing name becomes an empty string.
                    if (!studio.location_id.isNullOrEmpty()) {
                        mSelectedLocation = Location(
                            studio.location_id!!,
                            studio.location_name ?: "",
                            studio.gym_id
                        )
                    }
                    mObserver?.setLocationEnabledStudioInfo(studio)
                }
            }
        }
    }

    /**
     *
     * Save location data to server
     *
     */
    fun saveSelectedLocation() {

        // With no cached studio the call returns silently, but with a studio and no chosen
        // location the user sees an error and nothing is sent.
        if (mStudio == null) {
            return
        }

        if (mSelectedLocation == null) {
            mObserver?.showError(R.string.error_select_location)
            return
        }

        updateGymLocation(mSelectedLocation!!)
    }

    /**
     *
     * Set selected gym location
     *
     */
    fun setSelectedLocation(location: Location?) {
        // Passing null clears the choice, so the next save shows the select-location error.
        mSelectedLocation = location
    }

    private fun updateGymLocation(selectedLocation: Location) {

        // The loader shown here is hidden in both the success and the failure callback.
        mObserver?.showLoader()

        repository.setGymLocation(
            selectedLocation,
            object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    mObserver?.hideLoader()
                    // The server reply is parsed as UserData and handed to the view.
                    mObserver?.afterLocationUpdateSuccess(
                        apiResponse.toResponseModel(
                            UserData::class.java
                        )
                    )
                }

                override fun onApiFailure(apiError: ApiError) {
                    mObserver?.hideLoader()
                    mObserver?.handleApiError(apiError)
                }

            }
        )
    }

    fun getLocations() {
        if (mStudio == null || mStudio?.gym_id.isNullOrEmpty()) {
            return
        }

        // Only a non-empty cached list is reused, so an empty result is fetched again on the next
        // call.
        if (!mLocationList.isNullOrEmpty()) {
            showLocationList()
            return
        }

        mObserver?.showLoader()

        repository.getLocations(
            mStudio!!.gym_id,
            object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    mObserver?.hideLoader()

                    // TypeToken carries the generic list type, which a plain class reference
                    // cannot, so toResponseModel can build a list of Location.
                    val type = object : TypeToken<ArrayList<Location?>?>() {}.type
                    mLocationList = apiResponse.toResponseModel(type)
                    showLocationList()
                }

                override fun onApiFailure(apiError: ApiError) {
                    mObserver?.hideLoader()
                    mObserver?.handleApiError(apiError)
                }
            }
        )

    }

    private fun showLocationList() {
        mLocationList?.let { list ->
            viewModelScope.launch(Dispatchers.IO) {
                // The names keep the list's order, so item i in the dialog matches list element i.
                var locationNameList: Array<String> = list.map {
                    it.location_name
                }.toTypedArray()

                // The observer is called on the main thread because it updates the view.
                withContext(Dispatchers.Main) {
                    mObserver?.showLocationSelectDialog(
                        list, locationNameList,
                        mStudio!!
                    )
                }
            }
        }
    }
}
