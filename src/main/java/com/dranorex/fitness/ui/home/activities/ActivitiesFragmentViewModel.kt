/*
 * Loads a paged activity history for the studios a user is approved for and reports every visible
 * change to an attached observer. Studio lookups run on the IO dispatcher and switch to Main
 * before touching the observer or starting a request. The request parameters hold the gym ids,
 * search text and offset. The observer's current item count decides between full-screen loading
 * and swipe refresh, and sets the page offset. Each request is numbered, and only the newest one's
 * callbacks change loading, list or paging state.
 */
package com.dranorex.fitness.ui.home.activities

import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.constant.RequestFor
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.activities.DashboardApiResponse
import com.dranorex.fitness.data.entity.local.ActivityHistoryListApiParams
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.activities.ActivitiesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActivitiesFragmentViewModel(
    repository: ActivitiesRepository
) : BaseViewModel<ActivitiesRepository>(repository) {

    /**
     * Every UI call goes through a safe call, so with no observer attached each update is silently
     * skipped and the item count reads as 0.
     */
    private var mActivitiesViewModelObserver: ActivitiesViewModelObserver? = null
    private var mApprovedGyms: java.util.ArrayList<Studio>? = null
    /**
     * An empty gym_id stands for "All" studios throughout the class, so a single-studio filter
     * exists only while this id is non-empty.
     */
    private var selectedStudio: Studio? = Studio("", "All")
    private var activityHistoryListApiParams: ActivityHistoryListApiParams =
        ActivityHistoryListApiParams()
    private var isLoadingData = false
    /**
     * Incremented once per request; each callback compares its captured copy against this to
     * detect that a newer request has replaced it.
     */
    private var mRequestToken = 0
    /**
     * Set from each response and true only after a page of exactly 20 items, so a short or empty
     * page stops further page loads.
     */
    private var isPaginationRequired = false
    /**
     * An empty list makes a refresh with no items shown run the studio lookup before any history
     * request.
     */
    private var mApprovedGymsIds: java.util.ArrayList<String> = arrayListOf()

    fun attachObserver(observer: ActivitiesViewModelObserver) {
        mActivitiesViewModelObserver = observer
    }

    fun fetchUserInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            val userData = repository.getUserData()
            userData?.let {
                withContext(Dispatchers.Main) {
                    mActivitiesViewModelObserver?.setUserInfo(it)
                }
            }
        }
    }


    /**
     * With no approved studios, it ends in the zero state and sends no request; otherwise it
     * rebuilds the id list and then fetches.
     */
    fun checkForApprovedGymsAndFetchList() {
        viewModelScope.launch(Dispatchers.IO) {
            val userData = getUserData()
            mApprovedGyms = userData?.approvedStudios
            if (mApprovedGyms.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    mActivitiesViewModelObserver?.hideFullProgressbar()
                    mActivitiesViewModelObserver?.hideSwipeToRefresh()
                    mActivitiesViewModelObserver?.showGymNotApprovedZeroState()
                }
            } else {
                mApprovedGymsIds = java.util.ArrayList()
                for (approvedStudio in mApprovedGyms!!) {
                    mApprovedGymsIds.add(approvedStudio.gym_id)
                }

                // A studio picked earlier keeps the request limited to that one id instead of all
                // approved ids.
                if (selectedStudio!!.gym_id.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        mActivitiesViewModelObserver?.setSelectStudioText(selectedStudio!!.studioName)
                        activityHistoryListApiParams.gymIds = arrayListOf(selectedStudio!!.gym_id)
                        // This runs on Main because it touches the observer. mApprovedGymsIds now
                        // has at least one entry, so this refresh does not loop back into the
                        // lookup.
                        getActivityHistoryList(RequestFor.FIRST_TIME_OR_REFRESH)
                    }
                    return@launch
                }

                activityHistoryListApiParams.gymIds = mApprovedGymsIds

                withContext(Dispatchers.Main) {
                    getActivityHistoryList(RequestFor.FIRST_TIME_OR_REFRESH)
                }
            }
        }
    }

    /**
     * Picking the already selected studio does nothing. Picking the "All" entry, whose id is
     * empty, sends every approved id.
     */
    fun setSelectedStudio(studio: Studio) {
        if (selectedStudio!!.gym_id != studio.gym_id) {
            selectedStudio = studio
            mActivitiesViewModelObserver?.setSelectStudioText(studio.studioName)
            activityHistoryListApiParams.gymIds = if (studio.gym_id.isNotEmpty()) {
                arrayListOf(studio.gym_id)
            } else {
                mApprovedGymsIds
            }
            getActivityHistoryList(RequestFor.FIRST_TIME_OR_REFRESH)
        }
    }

    /**
     * It prepends an "All" entry, flags the current selection and rebuilds the id list without the
     * empty id. Example: approved A and B with B selected gives a popup of All, A, B with only B
     * flagged, and ids A, B.
     */
    fun showFilterList() {
        viewModelScope.launch(Dispatchers.IO) {
            val userData = getUserData()
            mApprovedGyms = userData?.approvedStudios

            // When the user data has no studio list, no popup is shown.
            mApprovedGyms?.let {
                mApprovedGymsIds = java.util.ArrayList()
                it.add(0, Studio("", "All"))
                for (approvedStudio in it) {
                    approvedStudio.isSelected = selectedStudio!!.gym_id == approvedStudio.gym_id
                    if (approvedStudio.gym_id.isNotEmpty()) {
                        mApprovedGymsIds.add(approvedStudio.gym_id)
                    }
                }

                withContext(Dispatchers.Main) {
                    mActivitiesViewModelObserver?.showSelectStudioPopup(it)
                }
            }
        }
    }


    /**
     * This only stores the text; the caller has to start a refresh for it to take effect.
     */
    fun setSearchValue(search: String) {
        activityHistoryListApiParams.search = search
    }


    fun getSearchValue(): String {
        return activityHistoryListApiParams.search ?: ""
    }

    fun getActivityHistoryList(requestFor: RequestFor) {
        // Page loads are dropped while a request is in flight; a refresh replaces the request in
        // flight, whose callbacks are then ignored.
        if (isLoadingData && requestFor == RequestFor.PAGINATION) return
        // This count decides the loading style on refresh and becomes the offset for the next
        // page.
        val itemCount: Int = mActivitiesViewModelObserver?.getItemCount() ?: 0

        when (requestFor) {
            RequestFor.FIRST_TIME_OR_REFRESH -> {
                mActivitiesViewModelObserver?.dismissSnackbar()
                mActivitiesViewModelObserver?.hideZeroState()

                // With nothing on screen, the full-screen loader is used. If the approved ids are
                // not known yet, the lookup fetches them and calls back here.
                if (itemCount == 0) {
                    mActivitiesViewModelObserver?.hideSwipeToRefresh()
                    mActivitiesViewModelObserver?.showFullProgressbar()
                    if (mApprovedGymsIds.isEmpty()) {
                        checkForApprovedGymsAndFetchList()
                        return
                    }
                } else {
                    mActivitiesViewModelObserver?.showSwipeToRefresh()
                }
                // A refresh always restarts from the first page.
                activityHistoryListApiParams.offset = 0
            }
            RequestFor.PAGINATION -> {
                // The flag is cleared before the request, so repeated scroll triggers while it
                // runs start no duplicate page loads.
                if (!isPaginationRequired) return

                isPaginationRequired = false
                mActivitiesViewModelObserver?.showPaginationProgressbar()
                // Example: with 40 items shown, the next page is requested from offset 40.
                activityHistoryListApiParams.offset = itemCount
            }
        }

        isLoadingData = true
        val requestToken = ++mRequestToken
        mActivitiesViewModelObserver?.setSearchText(activityHistoryListApiParams.search ?: "")

        repository.getMyActivityHistory(
            activityHistoryListApiParams,
            object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    // A superseded response only hides its page spinner and leaves isLoadingData
                    // as the newer request set it.
                    if (requestToken != mRequestToken) {
                        if (requestFor == RequestFor.PAGINATION) mActivitiesViewModelObserver?.hidePaginationProgressbar()
                        return
                    }
                    isLoadingData = false
                    val cardListDetail: ArrayList<ActivityData>? =
                        apiResponse.toResponseModel(DashboardApiResponse::class.java).list
                    if (requestFor === RequestFor.FIRST_TIME_OR_REFRESH) {
                        mActivitiesViewModelObserver?.hideFullProgressbar()
                        mActivitiesViewModelObserver?.hideSwipeToRefresh()

                        // The search and studio controls are hidden only when no filter is active,
                        // so a filter that matched nothing can still be cleared.
                        if (cardListDetail.isNullOrEmpty()) {
                            mActivitiesViewModelObserver?.showZeroState(isFilterSelected())
                            mActivitiesViewModelObserver?.setList(arrayListOf())
                            if (!isFilterSelected()) {
                                mActivitiesViewModelObserver?.hideStudioFilterOption()
                                mActivitiesViewModelObserver?.hideSearchOption()
                            }
                        } else {
                            mActivitiesViewModelObserver?.hideZeroState()
                            mActivitiesViewModelObserver?.setList(cardListDetail)
                            // Search appears only for two or more items, and the studio filter
                            // also needs more than one approved studio.
                            if (cardListDetail.size > 1) {
                                mActivitiesViewModelObserver?.showSearchOption()
                                if (mApprovedGymsIds.size > 1)
                                    mActivitiesViewModelObserver?.showStudioFilterOption()
                            } else {
                                if (!isFilterSelected()) {
                                    mActivitiesViewModelObserver?.hideStudioFilterOption()
                                    mActivitiesViewModelObserver?.hideSearchOption()
                                }
                            }
                        }

                    } else if (requestFor === RequestFor.PAGINATION) {
                        mActivitiesViewModelObserver?.hidePaginationProgressbar()
                        if (cardListDetail.isNullOrEmpty()) {
                            isPaginationRequired = false
                        } else {
                            mActivitiesViewModelObserver?.insertList(cardListDetail)
                        }
                    }
                    // This overrides the flag set above. Example: 20 items gives true, while 7
                    // items, an empty list or null gives false.
                    isPaginationRequired =
                        !(cardListDetail == null || cardListDetail.size != 20)
                }

                override fun onApiFailure(apiError: ApiError) {
                    if (requestToken != mRequestToken) {
                        if (requestFor == RequestFor.PAGINATION) mActivitiesViewModelObserver?.hidePaginationProgressbar()
                        return
                    }
                    isLoadingData = false
                    // A 401 leaves the loaders as they are and hands off to the login flow
                    // instead.
                    if (apiError.statusCode == 401) {
                        mActivitiesViewModelObserver?.clearDataAndNavigateToLoginScreen()
                    } else {
                        if (requestFor === RequestFor.FIRST_TIME_OR_REFRESH) {
                            mActivitiesViewModelObserver?.hideFullProgressbar()
                            mActivitiesViewModelObserver?.hideSwipeToRefresh()
                            mActivitiesViewModelObserver?.setList(arrayListOf())
                            mActivitiesViewModelObserver?.setErrorMessage(apiError.message ?: "")
                        } else if (requestFor === RequestFor.PAGINATION) {
                            mActivitiesViewModelObserver?.hidePaginationProgressbar()
                            // The page flag is restored, so the next scroll retries the same
                            // offset.
                            isPaginationRequired = true
                            mActivitiesViewModelObserver?.showToast(apiError.message ?: "")
                        }
                    }
                }
            })
    }


    /**
     * A filter counts as active when the search text is non-empty or a single studio is chosen.
     */
    fun isFilterSelected(): Boolean {
        return (activityHistoryListApiParams.search
            ?.isNotEmpty()
            ?: false) || selectedStudio!!.gym_id.isNotEmpty()
    }

    fun isPaginationRequired(): Boolean {
        return isPaginationRequired
    }

    /**
     * Callbacks still pending after this find no observer and show nothing.
     */
    fun detachObserver() {
        mActivitiesViewModelObserver = null
    }

}
