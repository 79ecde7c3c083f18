/*
 * Drives the home dashboard screen: it asks the repository for user stats and dashboard data,
 * caches the last dashboard response and the location lists per gym, and pushes results to one
 * attached observer. A fetch may run the stats call first and then the dashboard call. However
 * each call ends, control reaches refreshStatusFromLocalStorage, which reads user data on the IO
 * dispatcher and then renders on the main one. Every observer call is null-safe, so results that
 * arrive after detachObserver are dropped, and studio actions also end by re-rendering through the
 * same refresh.
 */
package com.dranorex.fitness.ui.home.dashboard

import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.DashboardApiResponse
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.dashboard.DashboardRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DashboardViewModel(repository: DashboardRepository) :
    BaseViewModel<DashboardRepository>(repository) {
    /**
     * Cap on items sent to the observer per dashboard section; longer lists are cut to this many
     * and flagged as having more.
     */
    private val FIVE = 5
    private var mObserver: DashboardViewModelObserver? = null
    /**
     * Filled only by a successful getLocations call; a gym whose cached list is empty is fetched
     * again.
     */
    private var mLocationListMap =
        HashMap<String, ArrayList<Location>>()      //Key: gymId, value: locationList
    /**
     * Null until the first successful dashboard call, and kept when a later call fails, so the
     * screen then shows the previous data.
     */
    private var mDashboardApiResponse : DashboardApiResponse? = null

    /**
     * Only one observer is held; attaching replaces any previous one.
     */
    fun attachObserver(observer: DashboardViewModelObserver) {
        mObserver = observer
    }

    fun detachObserver() {
        mObserver = null
    }

    /**
     * Runs the two requests in order: when fetchUserDataFromServer is true, the dashboard step
     * waits for the stats call to finish, whether it succeeds or fails; otherwise it starts at
     * once.
     */
    fun fetchDashboardScreenData(
        deviceId: String,
        fetchActivitiesFromServer: Boolean,
        fetchUserDataFromServer: Boolean
    ) {
        if (fetchUserDataFromServer) {
            repository.getStatsAndStudio(
                deviceId,
                object : ApiResponseListener {
                    override fun onApiSuccess(apiResponse: ApiResponse) {
                        fetchActivities(fetchActivitiesFromServer)
                    }

                    override fun onApiFailure(apiError: ApiError) {
                        // The dashboard step runs before the error is shown, so when the error has
                        // no message the return skips only showError, not the fetch.
                        fetchActivities(fetchActivitiesFromServer)
                        mObserver?.showError(apiError.message ?: return)
                    }
                })
        } else {
            fetchActivities(fetchActivitiesFromServer)
        }
    }

    fun refreshStatusFromLocalStorage() {
        // getUserData runs on the IO dispatcher, and rendering switches to Main because the
        // observer calls update the screen.
        viewModelScope.launch(Dispatchers.IO) {
            val mUserData = getUserData()
            withContext(Dispatchers.Main){
                // Sections are rendered before user details; with no cached response every section
                // falls into its hidden or zero state.
                handleDashboardApiResponse()
                setCommonData(mUserData)
            }
        }
    }

    /**
     * With a cached response and fetchFreshResponse false, no network call is made; with no cached
     * response, a server call is made even when fetchFreshResponse is false.
     */
    private fun fetchActivities(fetchFreshResponse: Boolean) {
        //If already got response and not asked for fresh response then directly use local storage and show data on home screen
        if (mDashboardApiResponse != null && !fetchFreshResponse) {
            refreshStatusFromLocalStorage()
        } else {
            repository.getDashboardData(object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    mDashboardApiResponse = apiResponse.toResponseModel(
                        DashboardApiResponse::class.java
                    )
                    refreshStatusFromLocalStorage()
                }

                override fun onApiFailure(apiError: ApiError) {
                    // On failure, any earlier cached response is rendered unchanged.
                    refreshStatusFromLocalStorage()
                }
            })
        }
    }

    fun cancelStudioLinkRequest(studio: Studio) {
        repository.cancelStudioLinkRequest(studio, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                refreshStatusFromLocalStorage()
                // refreshStatusFromLocalStorage only launches a coroutine and returns, so this
                // success call does not wait for the re-render.
                mObserver?.cancelLinkStudioRequestSuccess(studio)
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.showError(apiError.message ?: return)
            }
        })
    }

    /**
     * All five sections follow one rule: null or empty hides the section (activity history shows a
     * zero state instead). More than FIVE items sends the first five with true, otherwise the
     * whole list goes with false. Example: seven booked activities send items 0 to 4 and true,
     * while exactly five send all five and false.
     */
    internal fun handleDashboardApiResponse() {
        val activityHistory = mDashboardApiResponse?.activityHistory
        if (activityHistory.isNullOrEmpty()) {
            mObserver?.setMyActivitiesZeroState()
        } else {
            if (activityHistory.size > FIVE) {
                // subList is a view on the response list; wrapping it in an ArrayList hands the
                // observer a separate list.
                val subList = activityHistory.subList(0, FIVE)
                mObserver?.showMyActivities(ArrayList(subList), true)
            } else {
                mObserver?.showMyActivities(activityHistory, false)
            }
        }

        val ondemandActivities = mDashboardApiResponse?.ondemandActivities
        if (ondemandActivities.isNullOrEmpty()) {
            mObserver?.hideOnDemandSection()
        } else {
            if (ondemandActivities.size > FIVE) {
                val subList = ondemandActivities.subList(0, FIVE)
                mObserver?.showOnDemandSection(ArrayList(subList), true)
            } else {
                mObserver?.showOnDemandSection(ondemandActivities, false)
            }
        }

        val upcomingActivities = mDashboardApiResponse?.upcomingActivities
        if (upcomingActivities.isNullOrEmpty()) {
            mObserver?.hideUpcomingActivitySection()
        } else {
            if (upcomingActivities.size > FIVE) {
                val subList = upcomingActivities.subList(0, FIVE)
                mObserver?.showUpcomingActivitySection(ArrayList(subList), true)
            } else {
                mObserver?.showUpcomingActivitySection(upcomingActivities, false)
            }
        }

        val ongoingActivities = mDashboardApiResponse?.ongoingActivities
        if (ongoingActivities.isNullOrEmpty()) {
            mObserver?.hideOngoingSection()
        } else {
            if (ongoingActivities.size > FIVE) {
                val subList = ongoingActivities.subList(0, FIVE)
                mObserver?.showOnGoingSection(ArrayList(subList), true)
            } else {
                mObserver?.showOnGoingSection(ongoingActivities, false)
            }
        }

        val list = mDashboardApiResponse?.bookedActivities
        if (list.isNullOrEmpty()) {
            mObserver?.hideMyClassesSection()
        } else {
            if (list.size > FIVE) {
                val subList = list.subList(0, FIVE)
                mObserver?.showMyClassesSection(ArrayList(subList), true)
            } else {
                mObserver?.showMyClassesSection(list, false)
            }
        }
    }
    internal fun setCommonData(mUserData: UserData?){
        // Null user data leaves the observer untouched, including the pending-studio section.
        mUserData ?: return
        mObserver?.setCommonDetails(mUserData)

        val pendingStudios = mUserData.pendingStudios
        if (pendingStudios.isNullOrEmpty()) {
            mObserver?.showPendingStudioZeroState()
        } else {
            mObserver?.setPendingStudios(pendingStudios)
        }
    }

    private suspend fun applyStudioTotals(userData: UserData) {
        var totalCount = 0
        var totalCalories = 0.0
        userData.approvedStudios?.forEach { studio ->
            totalCalories += studio.number_of_calories_burnt ?: 0.0
            totalCount += studio.number_of_activities_done ?: 0
        }
        userData.total_calories_burnt = totalCalories
        userData.total_activities_as_member = totalCount
        withContext(Dispatchers.Main){
            mObserver?.setCommonDetails(userData)
        }
    }

    fun getLocations(studio: Studio) {
        // A studio with an empty gym id is ignored without any feedback to the observer.
        if (studio.gym_id.isEmpty()) return
        val locationList = mLocationListMap[studio.gym_id]
        // A cached non-empty list skips the loader and the network call.
        if (!locationList.isNullOrEmpty()) {
            showLocationList(locationList, studio)
            return
        }

        mObserver?.showLoader()
        repository.getLocations(studio.gym_id, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mObserver?.hideLoader()
                // TypeToken keeps the generic ArrayList<Location> type so Gson can build Location
                // elements instead of untyped maps.
                val type = object : TypeToken<ArrayList<Location>>() {}.type
                val list = apiResponse.toResponseModel<ArrayList<Location>>(type)
                // Cached before display, so a later request for the same gym is served from the
                // map.
                mLocationListMap[studio.gym_id] = list
                showLocationList(list, studio)
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.hideLoader()
                mObserver?.handleApiError(apiError)
            }
        })
    }

    private fun showLocationList(mLocationList: ArrayList<Location>, studio: Studio) {
        viewModelScope.launch(Dispatchers.IO) {
            // The names array follows the list order, so index i in the dialog matches
            // mLocationList[i].
            val locationNameList = mLocationList.map { location -> location.location_name }.toTypedArray()
            withContext(Dispatchers.Main) {
                mObserver?.showLocationSelectDialog(mLocationList, locationNameList, studio)
            }
        }
    }

    fun setGymLocation(studio: Studio, mLocation: Location) {
        mObserver?.showLoader()
        // After the location is saved the dashboard is re-rendered from local storage; on failure
        // the error is only passed to the observer.
        repository.setGymLocation(mLocation, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mObserver?.hideLoader()
                refreshStatusFromLocalStorage()
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.hideLoader()
                mObserver?.handleApiError(apiError)
            }
        })
    }
}
