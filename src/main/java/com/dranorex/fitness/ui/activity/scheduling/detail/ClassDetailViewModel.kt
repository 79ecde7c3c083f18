/*
 * Drives a class detail screen. It loads an activity either from ActivityData handed in or by id
 * through ActivitiesRepository, then decides from its status, booking flags and start time what
 * the attached observer shows, and it handles booking, credit selection and cancellation.
 * mActivityData is the shared state: initBundleData sets it, fetchFreshDetail replaces it with the
 * server copy, and booking or cancelling patches it in place before handleActivityDetailResponse
 * redraws. Every UI update is a null-safe call on mObserver, so attachObserver must run before
 * fetchActivityDetail or the updates are dropped.
 */
package com.dranorex.fitness.ui.activity.scheduling.detail

import android.content.Intent
import android.os.CountDownTimer
import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.config.Config
import com.dranorex.fitness.constant.NotificationType
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.activities.DashboardApiResponse
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.data.entity.booking.MtMemberCredit
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.extention.getTimerTextFromMilli
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.repository.activities.ActivitiesRepository
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ClassDetailViewModel(repository: ActivitiesRepository) : BaseViewModel<ActivitiesRepository>(repository) {

    private var mActivityId: String? = null
    /**
     * True only after initActivityId, when there is no cached data to show. fetchActivityDetail
     * then goes straight to the network.
     */
    private var isFetchFromActivityId = false
    private var mCountDownTimer: CountDownTimer? = null
    /**
     * Must be set before bookClass or cancelBooking runs, because both dereference it with !!.
     */
    var mActivityData: ActivityData? = null

    /**
     * Built at most once per view model. Later initBundleData calls, including the one after a
     * fresh fetch, keep the first studio because of the null guard.
     */
    private var classStudio: Studio? = null

    private var mObserver: ClassDetailViewModelObserver? = null

    /**
     * Minutes ahead of now used as the waiting-room window. A class starting more than 120 minutes
     * from now only hides the top bar.
     */
    private var ONE_TWENTY = 120
    /**
     * Milliseconds per minute (60000), used to turn minute counts into offsets from Calendar time.
     */
    private var MIN_IN_MILLI = 60 * 1000

    fun attachObserver(observer: ClassDetailViewModelObserver) {
        this.mObserver = observer
    }

    fun detachObserver() {
        mObserver = null
        // Stops the timer from ticking on after the view is gone. With the observer already
        // cleared, its ticks would do nothing anyway.
        mCountDownTimer?.cancel()
    }

    fun initActivityId(activityId: String?) {
        isFetchFromActivityId = true
        mActivityId = activityId
    }

    fun initBundleData(activityData: ActivityData?) {
        isFetchFromActivityId = false
        // Kept separately so fetchFreshDetail can send it and handleNotification can match
        // incoming ids against it.
        mActivityId = activityData?.activity_id
        mActivityData = activityData

        // build the class studio from the activity data once
        activityData?.let {
            if (!it.gymId.isNullOrEmpty() && classStudio == null) {
                classStudio = Studio(it.gymId, it.gymName)
                classStudio?.logo_original = it.logo_original
                classStudio?.logo_thumb = it.logo_thumb
                // If both isMbClass and isMtClass hold, the second check wins and add_on_id ends
                // at 2, while site_url from the first check stays set.
                if (it.isMbClass()) {
                    classStudio?.add_on_id = 1
                    classStudio?.site_url = it.site_url
                }
                if (it.isMtClass())
                    classStudio?.add_on_id = 2
            }
        }
    }

    /**
     * There are three paths. Id only goes to the network alone. Bundle mode with null data hides
     * progress, and handleActivityDetailResponse then shows the cancel dialog. Bundle mode with
     * data draws the cached copy at once and then refreshes it.
     */
    fun fetchActivityDetail() {
        if (isFetchFromActivityId) {
            fetchFreshDetail()
        } else if (mActivityData == null) {
            mObserver?.hideProgressBar()
            handleActivityDetailResponse()
        } else {
            handleActivityDetailResponse()
            fetchFreshDetail()
        }
    }

    fun fetchFreshDetail() {
        mObserver?.showProgressBar()
        // parent_activity_id comes from the cached data, so it is null on the id-only path.
        repository.getUpcomingActivityInfo(0, mActivityId, mActivityData?.parent_activity_id, "", object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mObserver?.hideProgressBar()

                val activityDetail = apiResponse.toResponseModel(DashboardApiResponse::class.java)
                // A missing or empty list stops after the toast, leaving whatever cached
                // mActivityData is on screen.
                if (activityDetail.list == null || activityDetail.list.isEmpty()) {
                    mObserver?.showToast("")
                    return
                }
                // Only the first element is used. initBundleData also clears
                // isFetchFromActivityId, so a later fetchActivityDetail draws the cache first and
                // then refreshes.
                initBundleData(activityDetail.list[0])
                handleActivityDetailResponse()
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.hideProgressBar()
                // A 422 means the class is no longer available: it shows the server message in a
                // dialog instead of offering a retry.
                if (apiError.statusCode == 422)
                    showWorkoutNotAvailable(apiError.message)
                else {
                    mObserver?.handleApiErrorWithRetry(apiError, true, object : BaseView.OnErrorCallback {
                        override fun onErrorClick() {
                            // The retry repeats the same request with the current mActivityId and
                            // parent id.
                            fetchFreshDetail()
                        }
                    })
                }
            }
        })
    }

    fun showWorkoutNotAvailable(errorMessage: String?) {
        // The countdown is cancelled first so no later tick can bring back a join button behind
        // the dialog.
        cancelCountDown()
        mObserver?.hideTopbar()
        mObserver?.showActivityCancelDialog(errorMessage)
    }

    /**
     * Redraws from mActivityData. ENDED or CANCELLED shows the cancel dialog with no message. Any
     * other status, including null, goes to setActivityDetails. When no data exists at all, it
     * shows the dialog without hiding the top bar.
     */
    fun handleActivityDetailResponse() {
        mActivityData?.let {
            if (it.activityStatus.equals("ENDED") || it.activityStatus.equals("CANCELLED")) {
                cancelCountDown()
                mObserver?.hideTopbar()
                mObserver?.showActivityCancelDialog(null)
                return
            }
            mObserver?.setActivityDetails(it)
            return
        }

        cancelCountDown()
        mObserver?.showActivityCancelDialog(null)
    }

    /// This function is responsible for checking the start_time of workout and make according changes in workout UI
    fun checkWorkoutStartTime(activityData: ActivityData) {
        try {
            // Both are reset first so each branch below only turns on what it needs.
            mObserver?.hideCancelBookingOption()
            mObserver?.hideTopbar()

            // When booking is needed, only the Book Me button appears and no timing is checked.
            if (activityData.isBookingRequired()) {
                mObserver?.showBookMeButton(activityData)
                return
            }

            if (activityData.isShowBookingCancelOption()) {
                mObserver?.showCancelBookingOption()
            }


            //region Calculate different time for class timings
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            // start_datetime is read as UTC. Date comparisons use epoch millis, so the device time
            // zone does not affect the result.
            format.timeZone = TimeZone.getTimeZone("UTC")

            val calender = Calendar.getInstance()
            // With a buffer of 10 minutes: a class 30 minutes away passes the middle check
            // (now+120 is after the start, now+10 is before it) and counts down 20 minutes. A
            // class 5 minutes away falls to the join button, and one 3 hours away hides the top
            // bar.
            var utcTimeInLong = (calender.timeInMillis + Config.getActivityWaitingBufferTime() * MIN_IN_MILLI)
            val classStartTimeBufferDate = Date(utcTimeInLong)

            utcTimeInLong = (calender.timeInMillis + (this.ONE_TWENTY) * MIN_IN_MILLI)
            val waitingRoomOpenTimeDate = Date(utcTimeInLong)

            // An unparseable string throws and ends in the catch below, which hides the top bar.
            val classStartTime = format.parse((activityData.start_datetime))
            //endregion

            classStartTime?.let {
                if (waitingRoomOpenTimeDate.before(it)) {
                    mObserver?.hideTopbar()
                } else if (waitingRoomOpenTimeDate.equals(it) || (waitingRoomOpenTimeDate.after(it) && classStartTimeBufferDate.before(it))) {
                    // This is the time left until the start minus the buffer, which is the point
                    // where joining opens.
                    var differenceInMilli = it.time - classStartTimeBufferDate.time

                    mObserver?.showWaitingRoomOpensInLabel()

                    // count down until the class start minus the buffer time
                    startCountdown(differenceInMilli, activityData)

                    return
                } else {
                    mObserver?.showJoinButton(activityData, true)
                }
            } ?: mObserver?.hideTopbar()


        } catch (e: Exception) {
            e.printStackTrace()
            mObserver?.hideTopbar()
        }
    }

    private fun startCountdown(difference: Long, activityData: ActivityData) {
        cancelCountDown()
        // The 1 ms interval asks for a tick every millisecond, so the label is refreshed as often
        // as the timer can deliver.
        mCountDownTimer = object : CountDownTimer(difference, 1) {
            override fun onTick(differenceInMillis: Long) {
                formatTimerTick(differenceInMillis, activityData)
            }

            override fun onFinish() {
                // Passing 0 makes formatTimerTick show the join button, here with false, whereas
                // the direct path in checkWorkoutStartTime passes true.
                formatTimerTick(0, activityData)
            }
        }.start()
    }

    private fun cancelCountDown() {
        mCountDownTimer?.cancel()
    }

    fun formatTimerTick(differenceInMillis: Long, activityData: ActivityData) {
        mObserver?.setCountDownTick(differenceInMillis.getTimerTextFromMilli())
        // Any value at or below zero counts as reached.
        if (differenceInMillis <= 0) {
            mObserver?.showJoinButton(activityData, false)
        }
    }

    /**
     * Handles the single action button. It books with no credit when booking is required, and
     * otherwise starts device pairing and joining.
     */
    fun onBookMeOrJoinNowClicked() {
        val activityData = mActivityData
        if (activityData == null) {
            cancelCountDown()
            mObserver?.showActivityCancelDialog(null)
            return
        }
        if (activityData.isBookingRequired()) {
            bookClass()
        } else {
            mObserver?.goForDevicePairingAndJoinActivity()
        }
    }

    //region API Handling

    fun bookClass(creditId: String? = null) {
        mObserver?.showLoader()
        repository.bookClass(mActivityData!!.activity_id, creditId, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mObserver?.hideLoader()
                val response = apiResponse.toResponseModel(BookActivityResponse::class.java)

                // Checked in order: a login redirect comes first, then credits to choose from.
                // Only when neither is present is the booking treated as done.
                if (!response.login_redirection.isNullOrEmpty()) {
                    mObserver?.navigateToMtLoginForAuth(response)
                } else if (!response.member_credits.isNullOrEmpty()) {
                    showMtCreditsOptions(response.member_credits)
                } else {
                    // The local copy is patched with the server's capacity counts instead of being
                    // fetched again, then redrawn.
                    mActivityData?.user_status_in_activity = "BOOKED"
                    mActivityData?.class_capacity = response.class_capacity
                    mActivityData?.class_total_booked = response.class_total_booked

                    handleActivityDetailResponse()

                    // If the class is already in its waiting period or has started, a fresh
                    // booking goes straight on to joining instead of a success message.
                    if (mActivityData!!.isClassInWaitingOrStarted())
                        mObserver?.goForDevicePairingAndJoinActivity()
                    else
                        mObserver?.showBookingSuccessMessage(apiResponse.message)
                }
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.hideLoader()
                when (apiError.statusCode) {
                    // 401 and 900 go to the shared handler in BaseViewModel.
                    401, 900 -> displayCommonApiError(apiError, mObserver)
                    422 -> {
                        // The same not-available handling as in fetchFreshDetail.
                        showWorkoutNotAvailable(apiError.message)
                    }
                    428 -> {//account needed on the third-party site
                        mObserver?.showCreateAccountOnThirdPartyError(
                                apiError.message,
                                apiError.siteUrl,
                                object : BaseView.CreateAccountOnThirdPartyCallback {
                                    override fun onCancelCreateAccountClick() {

                                    }
                                })
                    }
                    else -> mObserver?.showBookingErrorMessage(mActivityData!!.gymName?.toCamelCase()
                            ?: "", apiError.message)
                }
            }
        })
    }

    //mt class - generate access token and fetch member credits, then show the credit options if there are any
    fun generateMtAccessTokenAndFetchCredits(bookActivityResponse: BookActivityResponse) {
        mObserver?.showLoader()
        repository.generateMtAccessTokenAndFetchCredits(bookActivityResponse, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mObserver?.hideLoader()
                val response = apiResponse.toResponseModel(BookActivityResponse::class.java)
                // A success with no credits only hides the loader. Nothing else changes on screen.
                if (!response.member_credits.isNullOrEmpty()) {
                    showMtCreditsOptions(response.member_credits)
                }
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.hideLoader()

                if (apiError.statusCode == 401 || apiError.statusCode == 900)
                    displayCommonApiError(apiError, mObserver)
                else
                    mObserver?.showDialog(apiError.message)
            }
        })
    }

    private fun showMtCreditsOptions(memberCreditsList: ArrayList<MtMemberCredit>) {
        mObserver?.showMemberCreditSelectionForBooking(memberCreditsList)
    }

    fun cancelBooking(isPenaltyChecked: Boolean = false) {
        mObserver?.showLoader()
        // isPenaltyChecked is forwarded as given. It defaults to false.
        repository.cancelBooking(mActivityData!!.activity_id, isPenaltyChecked, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mObserver?.hideLoader()
                val response = apiResponse.toResponseModel(BookActivityResponse::class.java)

                // Only user_status_in_activity changes. activityStatus is untouched, so the redraw
                // shows details rather than the cancel dialog.
                mActivityData?.user_status_in_activity = "CANCELLED"
                mActivityData?.class_capacity = response.class_capacity
                mActivityData?.class_total_booked = response.class_total_booked
                mObserver?.showCancelBookingSuccessMessage(apiResponse.message)
                handleActivityDetailResponse()
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.hideLoader()
                when (apiError.statusCode) {
                    406 -> {
                        // A 406 with a null message shows nothing beyond hiding the loader.
                        apiError.message?.let {
                            mObserver?.showCancelBookingPenaltyError(it)
                        }
                    }
                    401, 900 -> displayCommonApiError(apiError, mObserver)
                    422 -> {
                        showWorkoutNotAvailable(apiError.message)
                    }
                    else -> {
                        mObserver?.showDialog(apiError.message)
                    }
                }
            }
        })
    }
    //endregion

    fun handleNotification(intent: Intent) {
        val bundle = intent.extras
        // Requires extras with a non-empty type and activity id. Anything else is ignored.
        if (bundle == null
                || bundle.getString("notification_type").isNullOrEmpty()
                || bundle.getString("activity_id").isNullOrEmpty())
            return

        val enumType = NotificationType.fromString(bundle.getString("notification_type"))
        when (enumType) {
            NotificationType.ACTIVITY_ABOUT_TO_START,
            NotificationType.ACTIVITY_RESCHEDULED,
            NotificationType.ACTIVITY_ENDED,
            NotificationType.ACTIVITY_CANCELLED -> {
                //check notification id vs activity id
                val activityId = bundle.getString("activity_id")
                // The refresh runs only when the notification concerns this screen's activity.
                // Notifications for other activities leave the screen as it is.
                if (!activityId.isNullOrEmpty() && !mActivityId.isNullOrEmpty() && activityId.equals(mActivityId)) {
                    fetchFreshDetail()
                }
            }
            else -> {
                // We can ignore any other notification here
            }
        }
    }
}
