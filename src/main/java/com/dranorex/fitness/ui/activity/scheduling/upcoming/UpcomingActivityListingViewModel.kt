/*
 * Loads the user's upcoming activities, either for every approved studio or for one chosen studio,
 * with optional search text and offset-based paging, and reports each UI change to an attached
 * observer. checkForApprovedGymsAndFetchList reads the approved studios on the IO dispatcher and
 * resolves any preselected studio. It then writes the gym ids into the shared request params and
 * calls getUpcomingActivityList on the main dispatcher. getUpcomingActivityList sets the offset
 * and progress indicators for a refresh or a page load, tags the call with an incremented token,
 * and its callbacks drop any response whose token is no longer current. Until attachObserver is
 * called, the UI calls are skipped, and detachObserver clears the observer again.
 */
package com.dranorex.fitness.ui.activity.scheduling.upcoming

import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.constant.RequestFor
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.activities.DashboardApiResponse
import com.dranorex.fitness.data.entity.local.UpcomingOrOngoingActivityListApiParams
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.activities.ActivitiesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpcomingActivityListingViewModel(repository: ActivitiesRepository) :
    BaseViewModel<ActivitiesRepository>(repository) {

    /**
     * Approved studios taken from the user data; showFilterList inserts an "All" entry at index 0
     * of this list.
     */
    private var mApprovedGyms: ArrayList<Studio>? = null
    /**
     * An empty list means the studios have not been loaded yet, and a first load is then routed
     * through checkForApprovedGymsAndFetchList.
     */
    private var mApprovedGymsIds = ArrayList<String>()
    /**
     * Holds the gym ids, search text and offset that every request sends, so each load changes it
     * in place.
     */
    private var mListApiParams = UpcomingOrOngoingActivityListApiParams()
    private var preSelectedGymId: String? = null
    /**
     * An empty gym_id stands for "All", meaning no studio filter is applied.
     */
    private var selectedStudio: Studio = Studio("", "All")

    fun setPreSelectedStudio(preSelectedGymId: String?) {
        this.preSelectedGymId = preSelectedGymId
    }

    private var mObserver: UpcomingActivityListingViewModelObserver? = null

    fun attachObserver(observer: UpcomingActivityListingViewModelObserver) {
        mObserver = observer
    }

    fun checkForApprovedGymsAndFetchList() {
        viewModelScope.launch(Dispatchers.IO) {
            mApprovedGyms = getUserData()?.approvedStudios
            // With no approved studios, no request is made and the zero state is shown instead.
            if (mApprovedGyms.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    mObserver?.hideFullProgressbar()
                    mObserver?.hideSwipeToRefresh()
                    mObserver?.showGymNotApprovedZeroState()
                }
                return@launch
            }

            // Rebuilt on every call so that repeated loads do not pile up duplicate ids.
            mApprovedGymsIds = ArrayList()
            mApprovedGyms!!.forEach {
                mApprovedGymsIds.add(it.gym_id)
            }

            // The preselected id is used only if it matches an approved studio, and it is cleared
            // once matched so later loads keep the user's own choice; an unmatched id stays set.
            if (preSelectedGymId.isNullOrEmpty().not()) {
                val studio =
                    mApprovedGyms?.find { it.gym_id == preSelectedGymId }
                if (studio != null) {
                    preSelectedGymId = null
                    selectedStudio = studio
                }
            }

            // A specific studio narrows the request, for example selected "g2" gives gymIds ["g2"]
            // instead of all approved ids.
            if (selectedStudio.gym_id.isNotEmpty()) {
                // Switches to the main dispatcher because getUpcomingActivityList calls observer
                // methods directly.
                withContext(Dispatchers.Main) {
                    mObserver?.setSelectStudioText(selectedStudio.studioName)
                    mListApiParams.gymIds = arrayListOf(selectedStudio.gym_id)
                    getUpcomingActivityList(RequestFor.FIRST_TIME_OR_REFRESH)
                }
                return@launch
            }

            mListApiParams.gymIds = mApprovedGymsIds

            withContext(Dispatchers.Main) {
                getUpcomingActivityList(RequestFor.FIRST_TIME_OR_REFRESH)
            }
        }
    }

    /**
     * Picking the studio that is already selected does nothing. Any other pick updates the label,
     * sets gymIds to that one id or, for "All", to every approved id, and refreshes from offset 0.
     */
    fun setSelectedStudio(studio: Studio) {
        if (selectedStudio.gym_id == studio.gym_id) {
            // both are same
            return
        }

        selectedStudio = studio
        mObserver?.setSelectStudioText(studio.studioName ?: "")

        mListApiParams.gymIds = if (studio.gym_id.isEmpty()) {
            mApprovedGymsIds
        } else {
            arrayListOf(studio.gym_id)
        }
        getUpcomingActivityList(RequestFor.FIRST_TIME_OR_REFRESH)
    }

    fun showFilterList() {
        viewModelScope.launch(Dispatchers.IO) {
            // The studios are re-read on each call, so the popup reflects the current user data.
            mApprovedGyms = getUserData()?.approvedStudios
            mApprovedGyms?.let { data ->
                mApprovedGymsIds = ArrayList()
                // Prepended so the popup offers "All" as its first row.
                data.add(0, Studio("", "All"))
                data.forEach {
                    // Marks only the row whose id equals the current selection, which is the "All"
                    // row when no studio is chosen.
                    it.isSelected = selectedStudio.gym_id == it.gym_id
                    // Skips the empty "All" id so the id list holds only real studios.
                    if (it.gym_id.isNotEmpty())
                        mApprovedGymsIds.add(it.gym_id)
                }
                withContext(Dispatchers.Main) {
                    mObserver?.showSelectStudioPopup(data)
                }
            }
        }
    }

    /**
     * True while a request is in flight; it blocks only pagination requests.
     */
    private var isLoadingData = false
    /**
     * Incremented for each request; a callback whose captured value differs is treated as stale.
     */
    private var mRequestToken = 0
    /**
     * True only after a page came back with exactly 20 items, and consumed when the next page is
     * requested.
     */
    private var isPaginationRequired = false
    fun setSearchValue(search: String) {
        mListApiParams.search = search
    }

    fun getSearchValue(): String {
        return mListApiParams.search ?: ""
    }

    /**
     * A refresh resets the offset to 0, while pagination uses the current item count as the
     * offset. Both then send mListApiParams to the repository and apply the result in the
     * callbacks.
     */
    fun getUpcomingActivityList(requestFor: RequestFor) {
        // A refresh is not blocked here; it goes ahead and makes any pending response stale.
        if (isLoadingData && requestFor == RequestFor.PAGINATION)
            return

        // For example, with 40 items shown, the next page is requested with offset 40.
        val itemCount = mObserver?.getItemCount() ?: 0
        when (requestFor) {
            RequestFor.FIRST_TIME_OR_REFRESH -> {
                mObserver?.dismissSnackbar()
                mObserver?.hideZeroState()
                // An empty list gets the full-screen progress bar, while a filled list gets the
                // swipe indicator.
                if (itemCount == 0) {
                    mObserver?.hideSwipeToRefresh()
                    mObserver?.showFullProgressbar()
                    // checkForApprovedGymsAndFetchList fills the ids and then calls back here.
                    if (mApprovedGymsIds.isEmpty()) {
                        checkForApprovedGymsAndFetchList()
                        return
                    }
                } else {
                    mObserver?.showSwipeToRefresh()
                }
                mListApiParams.offset = 0
            }
            RequestFor.PAGINATION -> {
                // Cleared at once so that further scroll events cannot start a second page until a
                // response sets it again.
                if (!isPaginationRequired)
                    return

                isPaginationRequired = false
                mObserver?.showPaginationProgressbar()
                mListApiParams.offset = itemCount
            }
            else -> {
            }
        }

        // Set only after the early returns, and cleared in both callbacks. A page load made while
        // a request is in flight is dropped by the guard at the top; a refresh replaces the
        // pending request and its late response is ignored.
        isLoadingData = true
        val requestToken = ++mRequestToken
        mObserver?.setSearchText(mListApiParams.search ?: "")

        repository.getUpcomingActivityList(
            mListApiParams, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    // A stale response only hides its pagination spinner and leaves the list and
                    // the loading flag alone.
                    if (requestToken != mRequestToken) {
                        if (requestFor == RequestFor.PAGINATION) mObserver?.hidePaginationProgressbar()
                        return
                    }
                    isLoadingData = false

                    val data = apiResponse.toResponseModel(DashboardApiResponse::class.java).list

                    when (requestFor) {
                        RequestFor.FIRST_TIME_OR_REFRESH -> {
                            mObserver?.let { o ->
                                o.hideFullProgressbar()
                                o.hideSwipeToRefresh()
                                // With no results and no filter, there is nothing to narrow, so
                                // search and the studio filter are hidden. With a filter set, the
                                // studio filter stays visible whenever more than one studio is
                                // approved, so the user can change it.
                                if (data.isNullOrEmpty()) {
                                    o.showZeroState(isFilterSelected())
                                    o.setList(arrayListOf())
                                    if (isFilterSelected().not()) {
                                        o.hideStudioFilterOption()
                                        o.hideSearchOption()
                                    } else if (mApprovedGymsIds.size > 1) {
                                        o.showStudioFilterOption()
                                    }
                                } else {
                                    o.hideZeroState()
                                    o.setList(data)
                                    // Search is offered only when there is more than one result.
                                    if (data.size > 1) {
                                        o.showSearchOption()
                                        if (mApprovedGymsIds.size > 1) {
                                            o.showStudioFilterOption()
                                        }
                                    } else {
                                        if (isFilterSelected().not()) {
                                            o.hideStudioFilterOption()
                                            o.hideSearchOption()
                                        } else if (mApprovedGymsIds.size > 1) {
                                            o.showStudioFilterOption()
                                        }
                                    }
                                }
                            }
                        }
                        RequestFor.PAGINATION -> {
                            mObserver?.let { o ->
                                o.hidePaginationProgressbar()
                                if (data.isNullOrEmpty()) {
                                    isPaginationRequired = false
                                } else
                                    mObserver?.insertList(data)
                            }
                        }
                    }
                    // A full page of 20 suggests more may follow, so 20 results keep paging on
                    // while 13 or a null list stop it.
                    isPaginationRequired = data?.size == 20
                }

                override fun onApiFailure(apiError: ApiError) {
                    if (requestToken != mRequestToken) {
                        if (requestFor == RequestFor.PAGINATION) mObserver?.hidePaginationProgressbar()
                        return
                    }
                    isLoadingData = false

                    // A 401 skips the normal error UI and goes straight to the login screen.
                    if (apiError.statusCode == 401) {
                        mObserver?.clearDataAndNavigateToLoginScreen()
                    } else {
                        when (requestFor) {
                            RequestFor.FIRST_TIME_OR_REFRESH -> {
                                mObserver?.let { o ->
                                    o.hideFullProgressbar()
                                    o.hideSwipeToRefresh()
                                    o.setList(arrayListOf())
                                    o.handleApiErrorWithRetry(
                                        apiError,
                                        true,
                                        object : BaseView.OnErrorCallback {
                                            override fun onErrorClick() {
                                                // Retry repeats the same kind of request with the
                                                // current params.
                                                getUpcomingActivityList(requestFor)
                                            }
                                        })
                                }
                            }
                            RequestFor.PAGINATION -> {
                                mObserver?.hidePaginationProgressbar()
                                // Re-enabled so that the next scroll tries the same offset again.
                                isPaginationRequired = true
                                mObserver?.handleApiError(apiError)
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * A filter counts as active when the search text is non-empty or a specific studio is
     * selected.
     */
    fun isFilterSelected() =
        mListApiParams.search.isNullOrEmpty().not() || selectedStudio.gym_id.isNotEmpty()

    fun isPaginationRequired(): Boolean {
        return isPaginationRequired
    }

    fun detachObserver() {
        mObserver = null
    }

}
