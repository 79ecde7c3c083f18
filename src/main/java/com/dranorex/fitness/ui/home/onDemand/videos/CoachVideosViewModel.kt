/*
 * Loads a coach's on-demand activity videos page by page, filtered by the user's approved studios
 * and an optional search text, and reports every UI change through an attached observer. Approved
 * studios are read from user data on the IO dispatcher, and the code then switches to the main
 * dispatcher before touching the observer or starting a request. getOnDemandActivitiesList is the
 * single entry for first loads, refreshes and page loads. A counter token marks the newest request
 * so older callbacks are ignored. Callers attach the observer first and detach it when the view
 * goes away; after that, every observer call is a no-op.
 */
package com.dranorex.fitness.ui.home.onDemand.videos

import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.constant.RequestFor
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.activities.DashboardApiResponse
import com.dranorex.fitness.data.entity.local.OnDemandActivityListApiParams
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.activities.ActivitiesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the query parameters, the selected studio and the paging flags between calls, so the
 * parameters sent with each request build on earlier setters.
 */
class CoachVideosViewModel(repository: ActivitiesRepository) :
    BaseViewModel<ActivitiesRepository>(repository) {
    /**
     * Shared request parameters; setters change this object in place, and each load sends its
     * current state.
     */
    private var onDemandActivityListApiParams: OnDemandActivityListApiParams = OnDemandActivityListApiParams()
    /**
     * An empty gym_id stands for "All", meaning every approved studio is queried and no studio
     * filter counts as selected.
     */
    private var selectedStudio = Studio("", "All")
    /**
     * True from sending a request until its newest callback arrives; it only blocks PAGINATION
     * requests.
     */
    private var isLoadingData: Boolean = false
    /**
     * Bumped for every request sent, so a callback whose captured token differs belongs to a
     * superseded request.
     */
    private var mRequestToken = 0
    private var mCoachVideosViewModelObserver: CoachVideosViewModelObserver? = null
    /**
     * Set only by a success callback or a failed page load, so a page load waits until the
     * previous result allows more pages.
     */
    private var isPaginationRequired = false

    private var mApprovedGyms: ArrayList<Studio>? = null
    /**
     * Approved studio ids with the empty "All" id left out; its size decides whether the studio
     * filter is offered.
     */
    private var mApprovedGymsIds = ArrayList<String>()

    fun attachObserver(observer: CoachVideosViewModelObserver) {
        mCoachVideosViewModelObserver = observer
    }

    fun setCoachId(coachId: String?) {
        onDemandActivityListApiParams.coachUserId = coachId
    }

    /**
     * Reached from a first load when no approved ids are known yet; once ids are stored it calls
     * back into getOnDemandActivitiesList, which then gets past the empty-ids check.
     */
    fun checkForApprovedGymsAndFetchList() {
        viewModelScope.launch(Dispatchers.IO) {
            mApprovedGyms = getUserData()?.approvedStudios
            // With no approved studios nothing can be queried, so the loading indicators are
            // cleared and the not-approved zero state is shown instead.
            if (mApprovedGyms.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    mCoachVideosViewModelObserver?.hideFullProgressbar()
                    mCoachVideosViewModelObserver?.hideSwipeToRefresh()
                    mCoachVideosViewModelObserver?.showGymNotApprovedZeroState()
                }

            } else {
                // Rebuilt from scratch so repeated calls don't pile up duplicate ids.
                mApprovedGymsIds = ArrayList()
                mApprovedGyms!!.forEach {
                    mApprovedGymsIds.add(it.gym_id)
                }
                // A studio picked earlier survives a reload: its label is restored and the query
                // is narrowed to that gym alone.
                if (selectedStudio.gym_id.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        mCoachVideosViewModelObserver?.setSelectStudioText(selectedStudio.studioName)
                        onDemandActivityListApiParams.gymIds = arrayListOf(selectedStudio.gym_id)
                        getOnDemandActivitiesList(RequestFor.FIRST_TIME_OR_REFRESH)
                    }
                } else {
                    onDemandActivityListApiParams.gymIds = mApprovedGymsIds
                    withContext(Dispatchers.Main) {
                        getOnDemandActivitiesList(RequestFor.FIRST_TIME_OR_REFRESH)
                    }
                }
            }
        }
    }

    fun setSelectedStudio(studio: Studio) {
        // Picking the studio that is already selected causes no reload.
        if (selectedStudio.gym_id == studio.gym_id) return
        selectedStudio = studio
        mCoachVideosViewModelObserver?.setSelectStudioText(selectedStudio.studioName)
        // Choosing "All" (empty id) widens the query back to every approved id.
        onDemandActivityListApiParams.gymIds = if (studio.gym_id.isEmpty()) mApprovedGymsIds else arrayListOf(studio.gym_id)
        getOnDemandActivitiesList(RequestFor.FIRST_TIME_OR_REFRESH)
    }

    /**
     * Rebuilds the id list and marks the current choice before showing the picker, and nothing is
     * shown if user data has no approved studios.
     */
    fun showFilterList() {
        viewModelScope.launch(Dispatchers.IO) {
            mApprovedGyms = getUserData()?.approvedStudios
            mApprovedGyms?.apply {
                mApprovedGymsIds = ArrayList()
                // Prepends the "All" entry with an empty id; it is marked selected when no studio
                // is chosen.
                add(0, Studio("", "All"))
                forEach {
                    it.isSelected = selectedStudio.gym_id == it.gym_id
                    if (it.gym_id.isNotEmpty()) {
                        mApprovedGymsIds.add(it.gym_id)
                    }
                }
                withContext(Dispatchers.Main) {
                    mCoachVideosViewModelObserver?.showSelectStudioPopup(this@apply)
                }
            }
        }
    }

    /**
     * Only stores the text; a caller must request a list for it to take effect.
     */
    fun setSearchValue(search: String) {
        onDemandActivityListApiParams.search = search
    }

    fun getSearchValue(): String {
        return onDemandActivityListApiParams.search ?: ""
    }

    /**
     * Handles both a fresh load at offset 0 and appending the next page at the current item count.
     */
    fun getOnDemandActivitiesList(requestFor: RequestFor) {
        // Page loads are dropped while a request is in flight; a refresh replaces the request in
        // flight, whose callbacks are then ignored.
        if (isLoadingData && requestFor == RequestFor.PAGINATION) return

        // With no observer attached this counts as an empty list, which leads down the first-load
        // path.
        val itemCount = mCoachVideosViewModelObserver?.getItemCount() ?: 0
        when (requestFor) {
            RequestFor.FIRST_TIME_OR_REFRESH -> {
                mCoachVideosViewModelObserver?.dismissSnackbar()
                mCoachVideosViewModelObserver?.hideZeroState()
                if (itemCount == 0) {
                    // Nothing is listed yet, so show the full screen progress bar
                    // instead of the swipe to refresh indicator
                    mCoachVideosViewModelObserver?.hideSwipeToRefresh()
                    mCoachVideosViewModelObserver?.showFullProgressbar()
                    // Example: on the very first load the ids are still empty, so the gyms are
                    // fetched and this method runs again with ids present.
                    if (mApprovedGymsIds.isNullOrEmpty()) {
                        checkForApprovedGymsAndFetchList()
                        return
                    }
                } else {
                    // Items are already listed, so show the refresh indicator over the list
                    mCoachVideosViewModelObserver?.showSwipeToRefresh()
                }
                onDemandActivityListApiParams.offset = 0
            }

            RequestFor.PAGINATION -> {
                // Skips the request when the last page was short or a page request is already
                // pending.
                if (!isPaginationRequired) return
                // Cleared before sending so repeated scroll triggers don't queue the same offset
                // twice.
                isPaginationRequired = false
                mCoachVideosViewModelObserver?.showPaginationProgressbar()
                // Example: 20 items listed gives offset 20, the start of the second page.
                onDemandActivityListApiParams.offset = itemCount
            }

            else -> {}
        }

        isLoadingData = true
        // The token is captured by the listener below so its callbacks can check whether they are
        // still the newest.
        val requestToken = ++mRequestToken
        mCoachVideosViewModelObserver?.setSearchText(onDemandActivityListApiParams.search ?: "")
        repository.getOnDemandActivitiesList(
            onDemandActivityListApiParams,
            object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    // A stale success only clears its own pagination spinner; isLoadingData stays
                    // as the newer request left it.
                    if (requestToken != mRequestToken) {
                        if (requestFor == RequestFor.PAGINATION) mCoachVideosViewModelObserver?.hidePaginationProgressbar()
                        return
                    }
                    isLoadingData = false
                    val dashboardActivitiesApiResponse =
                        apiResponse.toResponseModel<DashboardApiResponse>(DashboardApiResponse::class.java)
                    val list = dashboardActivitiesApiResponse.list

                    when (requestFor) {
                        RequestFor.FIRST_TIME_OR_REFRESH -> {
                            mCoachVideosViewModelObserver?.hideFullProgressbar()
                            mCoachVideosViewModelObserver?.hideSwipeToRefresh()
                            // An empty first page shows the zero state; search and studio filter
                            // are hidden only when no filter caused the emptiness, so a user can
                            // still undo a filter.
                            if (list.isNullOrEmpty()) {
                                mCoachVideosViewModelObserver?.showZeroState(isFilterSelected())
                                mCoachVideosViewModelObserver?.setList(ArrayList())
                                if (!isFilterSelected()) {
                                    mCoachVideosViewModelObserver?.hideStudioFilterOption()
                                    mCoachVideosViewModelObserver?.hideSearchOption()
                                }
                            } else {
                                mCoachVideosViewModelObserver?.hideZeroState()
                                mCoachVideosViewModelObserver?.setList(list)
                                // If list size is greater than 1, then show search and studio filter (if more than one studio is allowed)
                                // else check if a filter is applied and if no filter is being applied, then hide
                                // the search and studio filter option
                                if (list.size > 1) {
                                    mCoachVideosViewModelObserver?.showSearchOption()
                                    // A single approved studio leaves nothing to choose between,
                                    // so the studio filter stays hidden.
                                    if (mApprovedGymsIds.size > 1) {
                                        mCoachVideosViewModelObserver?.showStudioFilterOption()
                                    }
                                } else if (!isFilterSelected()) {
                                    mCoachVideosViewModelObserver?.hideStudioFilterOption()
                                    mCoachVideosViewModelObserver?.hideSearchOption()
                                }
                            }
                        }

                        RequestFor.PAGINATION -> {
                            mCoachVideosViewModelObserver?.hidePaginationProgressbar()
                            if (list.isNullOrEmpty()) {
                                isPaginationRequired = false
                            } else
                                mCoachVideosViewModelObserver?.insertList(list)

                        }

                        else -> {}
                    }

                    // Only a full page of 20 items means more items may be available
                    isPaginationRequired = (list != null && list.size == 20)
                }

                override fun onApiFailure(apiError: ApiError) {
                    // Stale failures are dropped the same way as stale successes, so an old error
                    // never replaces newer data.
                    if (requestToken != mRequestToken) {
                        if (requestFor == RequestFor.PAGINATION) mCoachVideosViewModelObserver?.hidePaginationProgressbar()
                        return
                    }
                    isLoadingData = false
                    // A 401 status leaves the screen through the observer's clear-and-login path
                    // instead of showing an error.
                    if (apiError.statusCode == 401) {
                        mCoachVideosViewModelObserver?.clearDataAndNavigateToLoginScreen()
                    } else {
                        when (requestFor) {
                            RequestFor.FIRST_TIME_OR_REFRESH -> {
                                mCoachVideosViewModelObserver?.hideFullProgressbar()
                                mCoachVideosViewModelObserver?.hideSwipeToRefresh()
                                mCoachVideosViewModelObserver?.setList(ArrayList())
                                // The retry repeats the same request kind, so a failed refresh
                                // reloads from offset 0.
                                mCoachVideosViewModelObserver?.handleApiErrorWithRetry(apiError, true, object :
                                    BaseView.OnErrorCallback {
                                    override fun onErrorClick() {
                                        getOnDemandActivitiesList(requestFor)
                                    }
                                })
                            }

                            RequestFor.PAGINATION -> {
                                mCoachVideosViewModelObserver?.hidePaginationProgressbar()
                                // Set back to true so the next scroll retries the same offset.
                                isPaginationRequired = true
                                mCoachVideosViewModelObserver?.handleApiError(apiError)
                            }

                            else -> {}
                        }
                    }

                }
            })

    }

    /**
     * True when a search text is set or a specific studio is chosen; the zero state and option
     * visibility depend on it.
     */
    fun isFilterSelected(): Boolean {
        return !onDemandActivityListApiParams.search.isNullOrEmpty() || selectedStudio.gym_id.isNotEmpty()
    }

    fun isPaginationRequired(): Boolean {
        return isPaginationRequired
    }

    /**
     * After this, results that are still in flight update state but reach no view.
     */
    fun detachObserver() {
        this.mCoachVideosViewModelObserver = null
    }
}
