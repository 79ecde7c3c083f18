package com.dranorex.fitness.ui.activity.scheduling.booked

import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.constant.RequestFor
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.activities.DashboardApiResponse
import com.dranorex.fitness.data.entity.local.BookedActivityListApiParams
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.activities.ActivitiesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookedActivityListingViewModel(repository: ActivitiesRepository) :
        BaseViewModel<ActivitiesRepository>(repository){

    private var isLoadingData: Boolean=false
    private var mRequestToken: Int = 0
    var isPaginationRequired: Boolean = false
        private set

    private var mObserver: BookedActivityListingViewModelObserver? = null

    // maintain the list of approved gyms for further use
    private var mApprovedGyms: ArrayList<Studio>? = null

    private var mApprovedGymsIds = ArrayList<String>()

    // the model is holding the default studio
    private var selectedStudio: Studio = Studio("", "All")

    // holds api params
    private var mBookedActivityListApiParams = BookedActivityListApiParams()

    fun attachObserver(observer: BookedActivityListingViewModelObserver) {
        mObserver = observer
    }

    /**
     * Function invoked to load the approved gyms and then fetch the booked activity list
     */
    fun checkForApprovedGymsAndFetchList() {
        // User data is read on IO, and every observer call is switched to Main.
        viewModelScope.launch(Dispatchers.IO) {
            // get approved gyms
            mApprovedGyms = getUserData()?.approvedStudios
            // if gyms not available
            if (mApprovedGyms.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    mObserver?.hideFullProgressbar()
                    mObserver?.hideSwipeToRefresh()
                    mObserver?.showGymNotApprovedZeroState()
                }
            }
            // gyms are there
            else {
                // create list of gym ids for api request and also for filter
                mApprovedGymsIds = ArrayList()
                mApprovedGyms!!.forEach {
                    mApprovedGymsIds.add(it.gym_id)
                }

                if(selectedStudio.gym_id.isNotEmpty()){
                    withContext(Dispatchers.Main){
                        mObserver?.setSelectStudioText(selectedStudio.studioName)
                        mBookedActivityListApiParams.gymIds = arrayListOf(selectedStudio.gym_id)
                        getBookedActivitiesList(RequestFor.FIRST_TIME_OR_REFRESH)
                    }
                    return@launch
                }

                // set value to api request
                mBookedActivityListApiParams.gymIds = mApprovedGymsIds
                // get data from server
                withContext(Dispatchers.Main) {
                    getBookedActivitiesList(RequestFor.FIRST_TIME_OR_REFRESH)
                }
            }
        }
    }

    /**
     * Function invoked to set the selected studio from the dialog and initiate api request with it
     */
    fun setSelectedStudio(studio: Studio) {
        // Choosing the studio that is already selected does not start a new request.
        if (selectedStudio.gym_id == studio.gym_id) {
            return
        }

        selectedStudio = studio
        mObserver?.setSelectStudioText(studio.studioName)
        // set studio id to api request
        mBookedActivityListApiParams.gymIds =
            if (studio.gym_id.isEmpty()) mApprovedGymsIds else arrayListOf(studio.gym_id)
        // initiate api
        getBookedActivitiesList(RequestFor.FIRST_TIME_OR_REFRESH)
    }

    /**
     * Function invoked to create studio list and initiate Select studio dialog
     */
    fun showFilterList() {
        viewModelScope.launch(Dispatchers.IO) {
            // get approved gyms
            mApprovedGyms = getUserData()?.approvedStudios
            // do operation if gym list is available
            mApprovedGyms?.let {
                // create list of gym ids for api request and also for filter
                mApprovedGymsIds = ArrayList()
                // An empty gym_id stands for all approved gyms. This entry is added to the list
                // held in mApprovedGyms and is never added to the id list.
                it.add(0, Studio("", "All"))
                it.forEach { studio ->
                    studio.isSelected = selectedStudio.gym_id == studio.gym_id

                    if (studio.gym_id.isNotEmpty()) {
                        mApprovedGymsIds.add(studio.gym_id)
                    }
                }

                withContext(Dispatchers.Main) {
                    // show dialog
                    mObserver?.showSelectStudioPopup(it)
                }
            }
        }
    }

    /**
     * Function invoked to set the search value for the api request
     */
    fun setSearchValue(search: String) {
        mBookedActivityListApiParams.search = search
    }

    /**
     * Function returns the search value of the api request
     */
    fun getSearchValue(): String {
        return mBookedActivityListApiParams.search ?: ""
    }

    /**
     * Invoked when user requested for fetch list and its necessary data is available
     * @param requestFor var tells about first time load/refresh or pagination load
     */
    fun getBookedActivitiesList(requestFor: RequestFor) {
        var itemCount = 0
        // Page loads are blocked while a request is in flight; a refresh replaces the request in
        // flight, whose callbacks are then ignored. The flag is set before the request and cleared
        // in the callbacks of the latest request, so one that never calls back blocks page loads.
        if (isLoadingData && requestFor == RequestFor.PAGINATION) {
            return
        }
        // Falls back to 0 when no observer is attached, which the refresh branch treats as a first
        // load.
        itemCount = mObserver?.getItemCount() ?: 0
        // decide parameter according to requestFor value
        when (requestFor) {
            RequestFor.FIRST_TIME_OR_REFRESH -> {
                // dismiss snackbar if shown
                mObserver?.dismissSnackbar()
                mObserver?.hideZeroState()
                // item count is zero when the data loads for first time
                if (itemCount == 0) {
                    // if gym list is not available then other task will perform in background
                    mObserver?.hideSwipeToRefresh()
                    mObserver?.showFullProgressbar()
                    // With no approved gym ids loaded yet, the gyms are loaded first and this
                    // method is re-entered from there; isLoadingData is not set on this path, so
                    // that re-entry is not blocked.
                    if (mApprovedGymsIds.isEmpty()) {
                        checkForApprovedGymsAndFetchList()
                        return
                    }
                }
                // data is already there, so show the refresh indicator
                else {
                    mObserver?.showSwipeToRefresh()
                }
                // reset the offset
                mBookedActivityListApiParams.offset = 0
            }
            // The offset is the number of items already shown, e.g. 40 items on screen means the
            // next page starts at 40.
            RequestFor.PAGINATION -> {
                // all items are already fetched
                if (!isPaginationRequired) {
                    return
                }
                // Cleared before the request so further scroll events cannot start a second load
                // of the same page; it is set again when the response or failure arrives.
                isPaginationRequired = false
                mObserver?.showPaginationProgressbar()
                // set offset
                mBookedActivityListApiParams.offset = itemCount
            }
        }

        // set the data loading value to true
        isLoadingData = true
        val requestToken = ++mRequestToken
        // set the search value if available
        mObserver?.setSearchText(mBookedActivityListApiParams.search ?: "")
        /*
         initiate the server request
         */
        repository.getBookedActivityList(mBookedActivityListApiParams, object : ApiResponseListener {

            // After either branch, pagination stays on only if exactly 20 items came back: 20
            // items allow another page, while 7 or an empty list stop it. That overrides the false
            // set for an empty page.
            override fun onApiSuccess(apiResponse: ApiResponse) {
                if (requestToken != mRequestToken) {
                    if (requestFor == RequestFor.PAGINATION) mObserver?.hidePaginationProgressbar()
                    return
                }
                isLoadingData = false
                val list = apiResponse.toResponseModel(DashboardApiResponse::class.java).list
                when (requestFor) {
                    // execute the logic if the request is first time
                    RequestFor.FIRST_TIME_OR_REFRESH -> {
                        // update screen with empty or filtered elements
                        mObserver?.hideFullProgressbar()
                        mObserver?.hideSwipeToRefresh()
                        // empty list case
                        if (list.isNullOrEmpty()) {
                            // show zero state
                            mObserver?.showZeroState(isFilterSelected())
                            // Search and studio options are hidden only when no filter is active,
                            // so they stay available while a filtered result is empty.
                            mObserver?.setList(ArrayList())
                            // Hide option menu icons
                            if (!isFilterSelected()) {
                                // when filter is not applied then hide the search option and multiple gym filter option
                                mObserver?.hideStudioFilterOption()
                                mObserver?.hideSearchOption()
                            }
                        }
                        // not empty
                        else {
                            // hide zero state
                            mObserver?.hideZeroState()
                            mObserver?.setList(list)
                            // Search needs more than one item, and the studio filter also needs
                            // more than one approved gym id.
                            if(list.size>1){
                                // show search option menu if more than one item
                                mObserver?.showSearchOption()
                                // show studio option if approved gym available for more than one
                                if (mApprovedGymsIds.size > 1) {
                                    mObserver?.showStudioFilterOption()
                                }
                            }
                            else {
                                // when filter is not applied then hide the search option and multiple gym filter option
                                if (!isFilterSelected()) {
                                    mObserver?.hideStudioFilterOption()
                                    mObserver?.hideSearchOption()
                                }
                            }
                        }
                    }
                    // execute the code if the request is pagination
                    RequestFor.PAGINATION -> {
                        mObserver?.hidePaginationProgressbar()
                        // check for empty list
                        if (list.isNullOrEmpty()) {
                            // list is empty, so stop fetching at this position
                            isPaginationRequired = false
                        } else {
                            mObserver?.insertList(list)
                        }
                    }
                }

                // check for pagination that we can call server for further 20 items or not
                isPaginationRequired = ((list?.size ?: 0) == 20)
            }

            override fun onApiFailure(apiError: ApiError) {
                if (requestToken != mRequestToken) {
                    if (requestFor == RequestFor.PAGINATION) mObserver?.hidePaginationProgressbar()
                    return
                }
                isLoadingData = false
                // A 401 returns before the branches below, so progress indicators are left as they
                // are while the observer clears data and goes to login.
                if (apiError.statusCode == 401) {
                    mObserver?.clearDataAndNavigateToLoginScreen()
                    return
                }
                // If api failed
                when (requestFor) {
                    RequestFor.FIRST_TIME_OR_REFRESH -> {
                        mObserver?.hideFullProgressbar()
                        mObserver?.hideSwipeToRefresh()
                        mObserver?.setList(ArrayList())
                        // Show Error View
                        mObserver?.handleApiErrorWithRetry(
                                apiError,
                                true,
                                object : BaseView.OnErrorCallback {

                                    // The retry reuses the same requestFor, so a refresh resets
                                    // the offset to 0 again.
                                    override fun onErrorClick() {
                                        // calling the same parent function again for execution
                                        getBookedActivitiesList(requestFor)
                                    }
                                })
                    }
                    // showing error message
                    RequestFor.PAGINATION -> {
                        // On a failed page load pagination is re-enabled, so the next scroll
                        // retries the same offset.
                        mObserver?.hidePaginationProgressbar()
                        // fetch data on next scroll action
                        isPaginationRequired = true
                        // show error message
                        mObserver?.handleApiError(apiError)
                    }
                }
            }
        })
    }

    /*
    Function returns whether user has applied any filter or not
     */
    fun isFilterSelected():Boolean{
        // Either a non-empty search or a specific studio counts as a filter; the "All" entry has
        // an empty gym_id and does not.
        return !mBookedActivityListApiParams.search.isNullOrEmpty() || selectedStudio.gym_id.isNotEmpty()
    }

    /** Function invoked to detach view
     */
    fun detachObserver() {
        // With no observer attached, callbacks still update the loading and pagination flags, but
        // nothing is shown.
        mObserver = null
    }
}
