/*
 * Loads a paged list of on-demand activities for the user's approved studios and reports every
 * result to one attached observer. checkForApprovedGymsAndFetchList reads the approved studios
 * from user data on the IO dispatcher, builds the id list, applies any pre-selected studio, then
 * starts a first load on the main thread. getOnDemandActivitiesList drives refreshes and page
 * loads; all requests share one params object plus the loading, pagination and request-token
 * flags, which the repository callbacks read and update. Studio and search choices only change the
 * shared params, which the next request sends. With no observer attached, UI updates are silently
 * dropped.
 */
package com.dranorex.fitness.ui.home.onDemand

import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.constant.RequestFor
import com.dranorex.fitness.constant.RequestFor.FIRST_TIME_OR_REFRESH
import com.dranorex.fitness.constant.RequestFor.PAGINATION
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.activities.DashboardApiResponse
import com.dranorex.fitness.data.entity.local.OnDemandActivityListApiParams
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.activities.ActivitiesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OnDemandViewModel(repository: ActivitiesRepository) : BaseViewModel<ActivitiesRepository>(repository) {
    /**
     * Set only after a response fills a whole page, and cleared as soon as a page load starts, so
     * repeated scroll events cannot request the same page twice.
     */
    private var isPaginationRequired = false
    /**
     * Set just before the repository call and cleared only by callbacks whose token is still
     * current.
     */
    private var isLoadingData = false
    /**
     * Incremented once per request; each callback compares its captured value with this one. For
     * example, if a page load holds token 2 and a refresh then takes token 3, the page response
     * sees 2 != 3 and only hides its spinner.
     */
    private var mRequestToken = 0
    private var mOnDemandViewModelObserver: OnDemandViewModelObserver? = null
    private var mApprovedGyms: ArrayList<Studio>? = null
    /**
     * Used as gymIds when the "All" studio is selected and to decide whether the studio filter is
     * worth showing.
     */
    private var mApprovedGymsIds: ArrayList<String> = ArrayList()
    // A studio with an empty id stands for all approved studios
    private var selectedStudio: Studio = Studio("", "All")
    /**
     * Holds gymIds, search and offset, and is reused by every request rather than rebuilt.
     */
    private var onDemandActivityListApiParams = OnDemandActivityListApiParams()
    /**
     * Cleared only once it matches an approved studio; an id with no match is kept and tried again
     * on the next call.
     */
    private var preSelectedGymId: String? = null

    fun setPreSelectedStudio(preSelectedGymId: String?) {
        this.preSelectedGymId = preSelectedGymId
    }

    fun attachObserver(observer: OnDemandViewModelObserver) {
        this.mOnDemandViewModelObserver = observer
    }

    fun checkForApprovedGymsAndFetchList() {
        viewModelScope.launch(Dispatchers.IO) {
            mApprovedGyms = getUserData()?.approvedStudios
            // With no approved studio, the zero state is shown and no list request is made.
            if (mApprovedGyms.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    mOnDemandViewModelObserver?.hideFullProgressbar()
                    mOnDemandViewModelObserver?.hideSwipeToRefresh()
                    mOnDemandViewModelObserver?.showGymNotApprovedZeroState()
                }
            } else {
                mApprovedGymsIds = ArrayList()
                for (studio in mApprovedGyms!!) {
                    mApprovedGymsIds.add(studio.gym_id)
                }

                // A matching pre-selected studio replaces the current selection before the first
                // request, so the list opens already filtered.
                if (!preSelectedGymId.isNullOrEmpty()) {
                    val studio = mApprovedGyms?.find {
                        it.gym_id == preSelectedGymId
                    }
                    if (studio != null) {
                        preSelectedGymId = null
                        selectedStudio = studio
                    }
                }

                // A non-empty id means one specific studio; otherwise every approved id is sent.
                if (selectedStudio.gym_id.isNotEmpty()) {
                    onDemandActivityListApiParams.gymIds = arrayListOf(selectedStudio.gym_id)
                    withContext(Dispatchers.Main) {
                        mOnDemandViewModelObserver?.setSelectStudioText(selectedStudio.studioName)
                        // Switches to main because the load calls observer UI methods directly.
                        // Since the ids are now filled, it no longer loops back into this method.
                        getOnDemandActivitiesList(FIRST_TIME_OR_REFRESH)
                    }
                } else {
                    onDemandActivityListApiParams.gymIds = mApprovedGymsIds
                    withContext(Dispatchers.Main) {
                        getOnDemandActivitiesList(FIRST_TIME_OR_REFRESH)
                    }
                }
            }
        }
    }

    fun setSelectedStudio(studio: Studio) {
        // Choosing the studio that is already selected does nothing, so no duplicate reload
        // happens.
        if (selectedStudio.gym_id == studio.gym_id) return
        selectedStudio = studio
        mOnDemandViewModelObserver?.setSelectStudioText(studio.studioName)
        onDemandActivityListApiParams.gymIds = if (studio.gym_id.isEmpty()) mApprovedGymsIds else arrayListOf(studio.gym_id)
        getOnDemandActivitiesList(FIRST_TIME_OR_REFRESH)
    }

    fun showFilterList() {
        viewModelScope.launch(Dispatchers.IO) {
            // An "All" entry with an empty id is inserted at index 0 of this list, so afterwards
            // mApprovedGyms includes that entry as well.
            mApprovedGyms = getUserData()?.approvedStudios
            mApprovedGyms?.let { list ->
                mApprovedGymsIds = ArrayList()
                list.add(0, Studio("", "All"))
                list.forEach {
                    it.isSelected = selectedStudio.gym_id == it.gym_id
                    // The "All" entry is left out of the id list because its id is empty.
                    if (it.gym_id.isNotEmpty()) mApprovedGymsIds.add(it.gym_id)
                }
                withContext(Dispatchers.Main) {
                    mOnDemandViewModelObserver?.showSelectStudioPopup(list)
                }
            }
        }
    }

    /**
     * Only stores the term; the caller has to start a load for it to take effect.
     */
    fun setSearchValue(search: String) {
        onDemandActivityListApiParams.search = search
    }

    fun getSearchValue(): String {
        return onDemandActivityListApiParams.search ?: ""
    }

    fun getOnDemandActivitiesList(requestFor: RequestFor) {
        // Page loads are dropped while a request is in flight; a refresh replaces the request in
        // flight, whose callbacks are then ignored.
        if (isLoadingData && requestFor == PAGINATION) return

        // Serves as the offset for page loads; with no observer it is 0, so a refresh takes the
        // full-progress path.
        val itemCount: Int = mOnDemandViewModelObserver?.getItemCount() ?: 0

        when (requestFor) {
            FIRST_TIME_OR_REFRESH -> {
                mOnDemandViewModelObserver?.dismissSnackbar()
                mOnDemandViewModelObserver?.hideZeroState()
                // An empty list shows the full-screen progress bar, while a filled list keeps its
                // items and uses the swipe indicator. Without ids, the approved studios are
                // fetched first, and that path calls back here.
                if (itemCount == 0) {
                    mOnDemandViewModelObserver?.hideSwipeToRefresh()
                    mOnDemandViewModelObserver?.showFullProgressbar()
                    if (mApprovedGymsIds.isNullOrEmpty()) {
                        checkForApprovedGymsAndFetchList()
                        return
                    }
                } else {
                    mOnDemandViewModelObserver?.showSwipeToRefresh()
                }
                // A refresh always starts from the first item.
                onDemandActivityListApiParams.offset = 0
            }

            PAGINATION -> {
                if (isPaginationRequired) {
                    isPaginationRequired = false
                    mOnDemandViewModelObserver?.showPaginationProgressbar()
                    // The next page starts after the items already shown; for example, with 40
                    // items displayed, the offset becomes 40.
                    onDemandActivityListApiParams.offset = itemCount
                } else {
                    return
                }
            }
            else -> {
            }
        }
        isLoadingData = true
        val requestToken = ++mRequestToken
        // Keeps the search box in step with the term actually being sent.
        mOnDemandViewModelObserver?.setSearchText(onDemandActivityListApiParams.search ?: "")

        repository.getOnDemandActivitiesList(onDemandActivityListApiParams, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                // A stale response only hides its own pagination spinner and leaves the newer
                // request's state untouched.
                if (requestToken != mRequestToken) {
                    if (requestFor == PAGINATION) mOnDemandViewModelObserver?.hidePaginationProgressbar()
                    return
                }
                isLoadingData = false
                val dashboardApiResponse: DashboardApiResponse? = apiResponse.toResponseModel(DashboardApiResponse::class.java)
                val listOnDemandResponse: ArrayList<ActivityData>? = dashboardApiResponse?.list
                when (requestFor) {
                    FIRST_TIME_OR_REFRESH -> {
                        mOnDemandViewModelObserver?.hideFullProgressbar()
                        mOnDemandViewModelObserver?.hideSwipeToRefresh()
                        // With no results and no filter there is nothing to search, so the
                        // controls are hidden. With a filter active, the studio filter stays
                        // available when there is more than one studio, so the user can change it.
                        if (listOnDemandResponse.isNullOrEmpty()) {
                            mOnDemandViewModelObserver?.showZeroState(isFilterSelected())
                            mOnDemandViewModelObserver?.setList(arrayListOf())
                            if (isFilterSelected().not()) {
                                mOnDemandViewModelObserver?.hideCardAndListSwitchView()
                                mOnDemandViewModelObserver?.hideStudioFilterOption()
                                mOnDemandViewModelObserver?.hideSearchOption()
                            } else if (mApprovedGymsIds.size > 1) {
                                mOnDemandViewModelObserver?.showStudioFilterOption()
                            }
                        } else {
                            mOnDemandViewModelObserver?.hideZeroState()
                            mOnDemandViewModelObserver?.setList(listOnDemandResponse)
                            mOnDemandViewModelObserver?.showCardAndListSwitchView()
                            // Search appears only when there is more than one item; a single
                            // unfiltered item also hides the studio filter.
                            if (listOnDemandResponse.size > 1) {
                                mOnDemandViewModelObserver?.showSearchOption()
                                if (mApprovedGymsIds.size > 1) {
                                    mOnDemandViewModelObserver?.showStudioFilterOption()
                                }
                            } else if (isFilterSelected().not()) {
                                mOnDemandViewModelObserver?.hideStudioFilterOption()
                                mOnDemandViewModelObserver?.hideSearchOption()
                            } else if (mApprovedGymsIds.size > 1) {
                                mOnDemandViewModelObserver?.showStudioFilterOption()
                            }
                        }
                    }

                    PAGINATION -> {
                        mOnDemandViewModelObserver?.hidePaginationProgressbar()
                        if (listOnDemandResponse.isNullOrEmpty()) {
                            isPaginationRequired = false
                        } else {
                            // Page results are appended rather than replacing the list.
                            mOnDemandViewModelObserver?.insertList(listOnDemandResponse)
                        }
                    }
                    else -> {
                    }
                }

                // A full page means there may be more items to load
                isPaginationRequired = listOnDemandResponse?.size == 20
            }

            override fun onApiFailure(apiError: ApiError) {
                if (requestToken != mRequestToken) {
                    if (requestFor == PAGINATION) mOnDemandViewModelObserver?.hidePaginationProgressbar()
                    return
                }
                isLoadingData = false
                // A 401 status sends the user to login without resetting the spinners.
                if (apiError.statusCode == 401) {
                    mOnDemandViewModelObserver?.clearDataAndNavigateToLoginScreen()
                } else {
                    when (requestFor) {
                        FIRST_TIME_OR_REFRESH -> {
                            mOnDemandViewModelObserver?.hideFullProgressbar()
                            mOnDemandViewModelObserver?.hideSwipeToRefresh()
                            // A failed refresh empties the list before showing the error message.
                            mOnDemandViewModelObserver?.setList(arrayListOf())
                            mOnDemandViewModelObserver?.setErrorMessage(apiError.message ?: "")
                        }
                        PAGINATION -> {
                            mOnDemandViewModelObserver?.hidePaginationProgressbar()
                            // Re-enabling pagination lets the next scroll retry, and the offset is
                            // recomputed from the current item count.
                            isPaginationRequired = true
                            mOnDemandViewModelObserver?.showToast(apiError.message ?: "")
                        }
                        else -> {

                        }
                    }
                }
            }
        })
    }

    fun performToolTipCheck() {
        viewModelScope.launch(Dispatchers.IO) {
            // Waits 300 ms, then asks the observer on main to check and show tooltips.
            delay(300)
            withContext(Dispatchers.Main) {
                mOnDemandViewModelObserver?.checkAndShowTooltips()
            }
        }
    }

    fun isFilterSelected(): Boolean {
        // Counts as filtered when the search text is non-empty or a specific studio is selected;
        // "All" plus an empty search is unfiltered.
        return if (onDemandActivityListApiParams.search?.isNotEmpty() == true || selectedStudio.gym_id.isNotEmpty()) {
            true
        } else false
    }

    fun isPaginationRequired() = isPaginationRequired

    /**
     * After this, callbacks still in flight update flags but reach no UI.
     */
    fun detachObserver() {
        mOnDemandViewModelObserver = null
    }

}
