/*
 * Drives a notification list screen: it loads notifications page by page from the repository,
 * marks one as read, clears one or all of them, and routes to a studio's activity screens after
 * checking the user's approved studios. All UI effects go through an optional observer set by
 * attachObserver and removed by detachObserver. Every observer call is a safe call, so a result
 * that arrives after detach updates nothing. Paging state lives in the reused params object, the
 * isLoadingData guard and isPaginationRequired; getNotificationList reads them on entry and its
 * API callbacks reset them. Item counts come from the observer, so the offset follows what the
 * view currently holds.
 */
package com.dranorex.fitness.notification.list

import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.constant.RequestFor
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.local.NotificationListApiParams
import com.dranorex.fitness.data.entity.notification.Notification
import com.dranorex.fitness.data.entity.notification.NotificationListResponse
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.notification.NotificationRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationListViewModel(repository: NotificationRepository) : BaseViewModel<NotificationRepository>(repository) {
    private var mObserver: NotificationListViewModelObserver? = null

    /**
     * Kept and reused across requests; only its offset is changed here, so any other fields carry
     * over between calls.
     */
    private var notificationListApiParams: NotificationListApiParams = NotificationListApiParams()

    /**
     * Set just before a list request and cleared in both callbacks, so at most one list request is
     * in flight at a time.
     */
    private var isLoadingData = false

    /**
     * Readable from outside so the view can decide whether to request another page; only this
     * class changes it.
     */
    var isPaginationRequired = false
        private set

    fun attachObserver(observer: NotificationListViewModelObserver) {
        this.mObserver = observer
    }

    fun getNotificationList(requestFor: RequestFor) {
        // Drops any call while a load is running, including a refresh issued during a page load.
        if (this.isLoadingData) return

        val itemCount = this.mObserver?.getItemCount() ?: 0
        when (requestFor) {
            RequestFor.FIRST_TIME_OR_REFRESH -> {
                this.mObserver?.dismissSnackbar()
                this.mObserver?.hideZeroState()

                // An empty view gets the full-screen progress bar; a view that already shows items
                // keeps them and shows the swipe indicator instead.
                if (itemCount == 0) {
                    this.mObserver?.hideSwipeToRefresh()
                    this.mObserver?.showFullProgressbar()
                } else {
                    this.mObserver?.showSwipeToRefresh()
                }

                // A refresh always starts again from the first item.
                this.notificationListApiParams.offset = 0
            }
            RequestFor.PAGINATION -> {
                if (!this.isPaginationRequired) {
                    return
                }

                // Cleared at once so repeated scroll triggers cannot start a second page; the
                // success or failure callback sets it again.
                this.isPaginationRequired = false
                this.mObserver?.showPaginationProgressbar()

                // The offset equals the number of rows shown, so after one full page of LIMIT
                // items the next request starts at offset LIMIT.
                this.notificationListApiParams.offset = itemCount
            }
            else -> {

            }
        }

        // Other RequestFor values reach this point with no UI change and with the offset left as
        // it was.
        this.isLoadingData = true

        val listener = object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                this@NotificationListViewModel.isLoadingData = false

                // The parsed list may be null; both branches below treat null like an empty page.
                val list = apiResponse.toResponseModel(NotificationListResponse::class.java).list

                when (requestFor) {
                    RequestFor.FIRST_TIME_OR_REFRESH -> {
                        this@NotificationListViewModel.mObserver?.hideFullProgressbar()
                        this@NotificationListViewModel.mObserver?.hideSwipeToRefresh()

                        // An empty first page shows the zero state and hides clear-all; the
                        // adapter gets a fresh empty list rather than a null one.
                        if (list.isNullOrEmpty()) {
                            this@NotificationListViewModel.mObserver?.hideClearAll()
                            this@NotificationListViewModel.mObserver?.showZeroState()
                            this@NotificationListViewModel.mObserver?.setList(ArrayList())
                        } else {
                            this@NotificationListViewModel.mObserver?.showClearAll()
                            this@NotificationListViewModel.mObserver?.hideZeroState()
                            this@NotificationListViewModel.mObserver?.setList(list)
                        }
                    }
                    RequestFor.PAGINATION -> {
                        this@NotificationListViewModel.mObserver?.hidePaginationProgressbar()

                        // An empty page inserts nothing; the flag is worked out again after this
                        // when block in any case.
                        if (list.isNullOrEmpty()) {
                            this@NotificationListViewModel.isPaginationRequired = false
                        } else {
                            this@NotificationListViewModel.mObserver?.insertList(list)
                        }
                    }
                    else -> {

                    }
                }

                // A full page (NotificationListApiParams.LIMIT items) means more may follow
                this@NotificationListViewModel.isPaginationRequired = (list?.size == NotificationListApiParams.LIMIT)
            }

            override fun onApiFailure(apiError: ApiError) {
                this@NotificationListViewModel.isLoadingData = false

                // A 401 goes straight to the observer's clear-and-login path, with no spinner
                // cleanup and no retry.
                if (apiError.statusCode == 401) {
                    this@NotificationListViewModel.mObserver?.clearDataAndNavigateToLoginScreen()
                } else {
                    when (requestFor) {
                        RequestFor.FIRST_TIME_OR_REFRESH -> {
                            this@NotificationListViewModel.mObserver?.hideFullProgressbar()
                            this@NotificationListViewModel.mObserver?.hideSwipeToRefresh()
                            this@NotificationListViewModel.mObserver?.setList(ArrayList())
                            this@NotificationListViewModel.mObserver?.hideClearAll()

                            // The retry action runs the same request type again; isLoadingData is
                            // already false, so it is not dropped.
                            this@NotificationListViewModel.mObserver?.handleApiErrorWithRetry(apiError, true, object : BaseView.OnErrorCallback {
                                override fun onErrorClick() {
                                    this@NotificationListViewModel.getNotificationList(requestFor)
                                }
                            })
                        }
                        RequestFor.PAGINATION -> {
                            this@NotificationListViewModel.mObserver?.hidePaginationProgressbar()
                            // Set back to true so the next scroll trigger retries from the same
                            // offset.
                            this@NotificationListViewModel.isPaginationRequired = true
                            this@NotificationListViewModel.mObserver?.handleApiError(apiError)
                        }
                        else -> {

                        }
                    }
                }
            }
        }

        repository.getNotificationList(this.notificationListApiParams, listener)
    }

    /**
     * A null id does nothing. On failure only a 401 is passed to the observer; other errors are
     * ignored and the view is not updated.
     */
    fun readNotification(notificationId: String?) {
        if (notificationId != null) {
            this.repository.readNotification(notificationId, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    this@NotificationListViewModel.mObserver?.onNotificationReadSuccess(notificationId)
                }

                override fun onApiFailure(apiError: ApiError) {
                    if (apiError.statusCode == 401) {
                        this@NotificationListViewModel.mObserver?.handleApiError(apiError)
                    }
                }
            })
        }
    }

    /**
     * Passes null in place of an id. On success the view is reset to the empty zero state without
     * reloading.
     */
    fun clearAllNotification() {
        this.mObserver?.showLoader()

        this.repository.clearNotification(null, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                this@NotificationListViewModel.mObserver?.hideLoader()
                this@NotificationListViewModel.mObserver?.setList(ArrayList())
                this@NotificationListViewModel.mObserver?.showZeroState()
                this@NotificationListViewModel.mObserver?.hideClearAll()
            }

            override fun onApiFailure(apiError: ApiError) {
                this@NotificationListViewModel.mObserver?.hideLoader()
                this@NotificationListViewModel.mObserver?.handleApiError(apiError)
            }
        })
    }

    /**
     * A notification with a null or empty id is skipped. On a failure other than 401 the observer
     * puts the item back at the given position.
     */
    fun clearNotification(notification: Notification, position: Int) {
        if (notification.notification_id.isNullOrEmpty()) return

        this.repository.clearNotification(notification.notification_id, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                // Elvis binds tighter than <=, so this reads (count ?: 0) <= 0; a missing observer
                // counts as zero, but every call below is then a no-op.
                if (this@NotificationListViewModel.mObserver?.getItemCount() ?: 0 <= 0) {
                    this@NotificationListViewModel.mObserver?.setList(ArrayList())
                    this@NotificationListViewModel.mObserver?.showZeroState()
                    this@NotificationListViewModel.mObserver?.hideClearAll()
                }
            }

            override fun onApiFailure(apiError: ApiError) {
                if (apiError.statusCode == 401) {
                    this@NotificationListViewModel.mObserver?.clearDataAndNavigateToLoginScreen()
                } else {
                    this@NotificationListViewModel.mObserver?.insertAgainNotificationItem(notification, position)
                }
            }
        })
    }

    /**
     * With no studio id there is nothing to check, so it navigates at once and passes the null or
     * empty id along.
     */
    fun checkInApprovedStudiosBeforeRedirect(studioId: String?, navigationType: String) {
        if (studioId.isNullOrEmpty()) {
            this.navigateToScreenOnNavigationType(studioId, navigationType)

            return
        }

        // User data is read on the IO dispatcher, and every observer call is switched back to
        // Main.
        viewModelScope.launch(Dispatchers.IO) {
            val data = getUserData()

            // Matches on gym_id; the first approved studio with that id is enough.
            val studio = data?.approvedStudios?.firstOrNull {
                it.gym_id == studioId
            }

            if (studio != null) {
                withContext(Dispatchers.Main) {
                    this@NotificationListViewModel.mObserver?.hideLoader()
                    this@NotificationListViewModel.navigateToScreenOnNavigationType(studioId, navigationType)
                }

                return@launch
            }

            // Studio not in the cached approved list: refresh user data first
            withContext(Dispatchers.Main) {
                // Reached only when no approved studio matches. The data is refreshed, then
                // navigation happens whether or not the studio is found afterwards.
                this@NotificationListViewModel.goForRefreshUserData(studioId, navigationType)
            }
        }
    }

    /**
     * Any navigationType other than the two constants does nothing.
     */
    private fun navigateToScreenOnNavigationType(studioId: String?, navigationType: String) {
        when (navigationType) {
            NAVIGATION_ONDEMAND_LIST -> {
                this.mObserver?.navigateToOnDemandActivitiesListScreen(studioId)
            }
            NAVIGATION_UPCOMING_LIST -> {
                this.mObserver?.navigateToUpcomingActivitiesListScreen(studioId)
            }
            else -> {

            }
        }
    }

    /**
     * Shows the loader itself; on failure the retry action calls this method again with the same
     * arguments, so the user can retry any number of times.
     */
    private fun goForRefreshUserData(studioId: String?, navigationType: String) {
        this.mObserver?.showLoader()

        this.repository.refreshUserData(object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                this@NotificationListViewModel.mObserver?.hideLoader()

                this@NotificationListViewModel.navigateToScreenOnNavigationType(studioId, navigationType)
            }

            override fun onApiFailure(apiError: ApiError) {
                this@NotificationListViewModel.mObserver?.hideLoader()

                this@NotificationListViewModel.mObserver?.handleApiErrorWithRetry(apiError, true, object : BaseView.OnErrorCallback {
                    override fun onErrorClick() {
                        this@NotificationListViewModel.goForRefreshUserData(studioId, navigationType)
                    }
                })
            }
        })
    }

    /**
     * After this, every pending callback skips its UI updates, but the requests themselves are not
     * cancelled.
     */
    fun detachObserver() {
        this.mObserver = null
    }

    /**
     * The navigationType values that navigateToScreenOnNavigationType recognises.
     */
    companion object {
        const val NAVIGATION_ONDEMAND_LIST = "NAVIGATION_ONDEMAND_LIST"
        const val NAVIGATION_UPCOMING_LIST = "NAVIGATION_UPCOMING_LIST"
    }
}
