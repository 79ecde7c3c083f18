/*
 * Shows the detail page for one on-demand activity whose id comes in the launching intent, and
 * lets the user start it, page through past attempts, see a personal-best record and open the
 * coach's video list. The screen implements OnDemandDetailsViewModelObserver and registers itself
 * with the view model in onStart, dropping the link in onStop, so the view model's results arrive
 * only through the override methods while the screen is started. Records load in pages:
 * fetchUserData waits for user data, builds the adapter and asks for offset 0, and reaching the
 * bottom of the scroll view asks for the next page at the adapter's current item count.
 * isLoadingActivityRecords blocks overlapping page requests until activityRecordsLoadingStopped
 * clears it, and isRecordsRefreshedAfterWorkoutEnd lets a finished workout reload the records once
 * after the screen restarts.
 */
package com.dranorex.fitness.ui.home.onDemand.detail

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.dranorex.fitness.R
import com.dranorex.fitness.base.CustomGridLayoutManager
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.DevicePairingData
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.activities.UserActivitySummary
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.extention.formatDate
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.isViewVisible
import com.dranorex.fitness.extention.loadActivityImage
import com.dranorex.fitness.extention.loadGymLogo
import com.dranorex.fitness.extention.loadProfilePic
import com.dranorex.fitness.extention.setHeartBeatWithMaxTextColor
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.ui.activity.ongoing.OnGoingLandscapeActivity
import com.dranorex.fitness.ui.activity.summary.ActivitySummaryActivity
import com.dranorex.fitness.ui.customview.SingleButtonDialog
import com.dranorex.fitness.ui.home.onDemand.videos.CoachVideosActivity
import com.dranorex.fitness.ui.onboarding.devicepairing.pairing.DevicePairingDialog
import com.dranorex.fitness.utill.Utility
import com.dranorex.fitness.utill.tooltip.MessagePosition
import com.dranorex.fitness.utill.tooltip.Tooltip
import com.dranorex.fitness.utill.tooltip.TooltipManager
import com.dranorex.fitness.utill.tooltip.TooltipType
import kotlinx.android.synthetic.main.activity_on_demand_details.*
import java.util.ArrayList
import kotlin.math.roundToInt

class OnDemandDetailsActivity : BaseActivity<OnDemandDetailsViewModel>(),
    ActivityRecordsAdapter.OnItemClickListener, OnDemandDetailsViewModelObserver {

    /**
     * Stays null until user data arrives; its item count is both the offset of the next page and
     * the check in onStart for whether records are already loaded.
     */
    private var activityRecordAdapter: ActivityRecordsAdapter? = null
    /**
     * Set when a page request is sent and cleared in activityRecordsLoadingStopped; while it is
     * true the scroll listener sends no further request.
     */
    private var isLoadingActivityRecords = false
    private var dialog: Dialog? = null
    private var mDevicePairingDialog: DevicePairingDialog? = null
    /**
     * Cleared each time Start Now is tapped and set by the first workout-ended signal seen in
     * onRestart, so one workout causes one reload.
     */
    private var isRecordsRefreshedAfterWorkoutEnd: Boolean = false
    private var mTooltipManager: TooltipManager ?= null

    companion object {
        private const val EXTRA_ON_DEMAND_DATA = "EXTRA_ON_DEMAND_DATA"
        private const val EXTRA_IS_FROM_COACH_VIDEOS_LIST = "EXTRA_IS_FROM_COACH_VIDEOS_LIST"
        const val REQ_CODE = 2000

        @JvmOverloads
        fun startForResult(context: Activity, activityId: String, isFromCoach: Boolean = false) {
            val intent = Intent(context, OnDemandDetailsActivity::class.java)
            intent.putExtra(EXTRA_ON_DEMAND_DATA, activityId)
            intent.putExtra(EXTRA_IS_FROM_COACH_VIDEOS_LIST, isFromCoach)
            context.startActivityForResult(intent, REQ_CODE)
        }
    }

    override fun getLayout(): Int = R.layout.activity_on_demand_details

    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(this, ViewModelProviderFactory())[OnDemandDetailsViewModel::class.java]
        val activityId = intent?.getStringExtra(EXTRA_ON_DEMAND_DATA)
        // An empty or missing id closes the screen; fetchActivityRecords checks the id again and
        // sends no request without one.
        if (activityId.isNullOrEmpty()) {
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mTooltipManager = TooltipManager(this)
        tvTitle.text = getString(R.string.text_overview)
        ivBack.setOnClickListener {
            finish()
        }

        tvStartNow.setOnClickListener {
            onStartNowClicked()
        }
    }

    override fun setToolbarVisibility(isShowToolbar: Boolean) {
        rlToolbar.visibility = if (isShowToolbar) View.VISIBLE else View.GONE
    }

    override fun setScreenTitle(title: String) {
        // Left blank
    }

    override fun onRestart() {
        super.onRestart()
        // A new observer is added on every restart, and a LiveData observer receives the current
        // value when it starts, so a workout that ended while the screen was hidden is reported
        // straight away.
        service?.workoutEndedLiveData?.observe(this, Observer {
            it?.let { workoutEnded ->
                if (workoutEnded && !isRecordsRefreshedAfterWorkoutEnd) {
                    //Refresh User Activity Records
                    isRecordsRefreshedAfterWorkoutEnd = true
                    fetchUserData()
                }
            }
        })
    }


    override fun onStart() {
        super.onStart()
        viewModel?.attachObserver(this)
        //Fetch Only when no activity records fetched
        if (activityRecordAdapter?.itemCount ?: 0 > 0) return
        fetchUserData()
    }

    override fun onStop() {
        super.onStop()
        viewModel?.detachObserver()
    }

    private fun fetchUserData() {
        // Each emission of user data builds a new adapter, replacing any earlier one, and reloads
        // from offset 0.
        viewModel?.userInfoObserver?.observe(this, Observer {
            initRecordsRecyclerView(it)
            fetchActivityRecords(0, it)
        })
    }

    private fun initRecordsRecyclerView(userData: UserData) {
        activityRecordAdapter = ActivityRecordsAdapter(userData)
        activityRecordAdapter?.setListener(this)
        rvAttempts.adapter = activityRecordAdapter
        rvAttempts.layoutManager = LinearLayoutManager(this)
        // The last child of the scroll view holds the content; the bottom counts as reached once
        // scrollY is at least its height minus the viewport height, e.g. content 3000 px in an
        // 1800 px viewport triggers at scrollY 1200.
        nsv.setOnScrollChangeListener { nestedScrollView: NestedScrollView?, scrollX: Int, scrollY: Int, _: Int, oldScrollY: Int ->
            val view = nestedScrollView?.getChildAt((nestedScrollView.childCount) - 1)
            if (view == null || scrollY < (view.measuredHeight - nestedScrollView.measuredHeight)) {
                return@setOnScrollChangeListener
            }

            // Only downward scrolls request more; with 20 records shown, the next request uses
            // offset 20.
            if (scrollY > oldScrollY && !isLoadingActivityRecords) {
                fetchActivityRecords(activityRecordAdapter!!.itemCount, userData)
            }
        }
    }

    private fun onStartNowClicked() {
        try {
            isRecordsRefreshedAfterWorkoutEnd = false
            val activityData = viewModel?.getActivityData()
            // A null is_published counts as unpublished and shows the error dialog. For a
            // published activity with a workout already running, the ongoing screen opens instead
            // of starting a second one; if service is null nothing happens.
            if(activityData?.is_published ?: false) {
                service?.apply {
                    if (isWorkoutInProgress()!!) {
                        navigateOntoOngoingForPreviousOnGogoingWorkout()
                    } else {
                        goForStartOnDemandActivity()
                    }
                }
            } else {
                showStartNowErrorDialog()
            }

        }catch (e:Exception){
            // Any exception in the checks above, including a null from isWorkoutInProgress under
            // the !! operator, falls through to starting the activity.
            e.printStackTrace()
            goForStartOnDemandActivity()

        }
    }
    private fun showStartNowErrorDialog() {
        // Dismisses the previous dialog first, since only the latest one is kept in dialog.
        dismissDialog()
        dialog = SingleButtonDialog.SingleButtonDialogBuilder(this)
            .setMessage(R.string.error_start_now_on_demand)
            .setPositiveListener(getString(R.string.text_ok), null)
            .setCancelable(true)
            .show()
    }

    private fun navigateOntoOngoingForPreviousOnGogoingWorkout() {
        OnGoingLandscapeActivity.start(this@OnDemandDetailsActivity)
    }

    private fun handleOnDemandActivityData(onDemandActivityData: ActivityData) {
        onDemandActivityData?.apply {

            if(is_published != null) {
                // An unpublished activity gets the grey button style, but the button stays
                // clickable; a tap goes to the error dialog in onStartNowClicked.
                if (!is_published!!) {
                    tvStartNow.setBackgroundResource(R.drawable.button_selector_808080)
                    tvStartNow.setTextColor(getColorCompat(R.color.color_FFFFFF))
                }
            }
            var coachId = onDemandActivityData.createdBy
            ivActivityThumb.loadActivityImage(activity_logo_thumb)
            tvClassTitle.text = name
            ivGymLogo.loadGymLogo(logo_thumb)
            tvGymName.text = gymName
            //Setting activity time info e.g 25 Mins | Barbel Workout,Cardio,
            val durationInMins = duration_in_minutes.roundToInt()
            var timeToDisplay: String = durationInMins.toString() + ' '
            timeToDisplay += if (durationInMins > 1) {
                "Mins"
            } else {
                "Min"
            }

            val activityTypeToDisplay =
                Utility.getActivityTypesDisplayText(this.activity_types) ?: ""
            // When no activity types are given, the text ends in the separator, e.g. "25 Mins | ".
            val textToDisplay =
                timeToDisplay + " | " + (if (activityTypeToDisplay.isNullOrEmpty()) "" else activityTypeToDisplay)

            tvDateAndTime.text = textToDisplay

            if (description.isNullOrEmpty()) {
                tvHeadingAboutActivity.hide()
                tvAboutActivity.hide()
            } else {
                tvHeadingAboutActivity.show()
                tvAboutActivity.show()

                tvAboutActivity.text = description
            }

            if (equipmentsRequired.isNullOrEmpty()) {
                tvEquipmentsRequiredHeading.hide()
                rvEquipments.hide()
            } else {
                val equipmentsRequiredAdapter = EquipmentsRequiredAdapter()
                equipmentsRequiredAdapter.setData(onDemandActivityData.equipmentsRequired)
                val gridLayoutManager = CustomGridLayoutManager(this@OnDemandDetailsActivity, 2)
                tvEquipmentsRequiredHeading.show()
                rvEquipments.show()
                rvEquipments.layoutManager = gridLayoutManager
                rvEquipments.adapter = equipmentsRequiredAdapter
            }

            // Removes the coach block's top margin when both sections above it are hidden.
            if(description.isNullOrEmpty() && equipmentsRequired.isNullOrEmpty()) {
                val params: ViewGroup.MarginLayoutParams =
                    rlCoachDetails.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = 0
                rlCoachDetails.layoutParams = params
            }

            ivCoachImage.loadProfilePic(profile_pic_thumb)

            // Trimming drops the stray space when one name part is missing; with both missing the
            // name is an empty string.
            val coachName = "${firstName?.toCamelCase().orEmpty()} ${lastName?.toCamelCase().orEmpty()}".trim()
            tvCoachName.text = coachName
            tvCoachActivitiesCount.text = number_of_ondemand_videos_published.toString()
            if(coachNotes.isNullOrEmpty()) {
                tvCoachNotes.hide()
            } else {
                tvCoachNotes.show()
                // The text must be set before setCoachNotesText, because the link builder styles
                // the prefix string inside the text already in the view, showing it white and bold
                // with no underline.
                tvCoachNotes.text = getString(R.string.text_coach_notes) + coachNotes
                setCoachNotesText()
            }
            // The coach id is read once at the top of this block; when it is null, tapping the
            // coach row does nothing.
            if (intent.getBooleanExtra(EXTRA_IS_FROM_COACH_VIDEOS_LIST, false)) {
                rlCoachDetails.setOnClickListener(null)
                tvCoachActivitiesCount.hide()
            } else {
                tvCoachActivitiesCount.show()
                rlCoachDetails.setOnClickListener {
                    // Navigate to Coach Videos List
                    if(coachId != null) {
                        navigateToCoachVideosListView(coachName, coachId)
                    }
                }
            }
        }
    }

    private fun navigateToCoachVideosListView(coachName: String, coachId: String) {
        CoachVideosActivity.startForResult(
            this@OnDemandDetailsActivity,
            coachName,
            coachId
        )
    }

    private fun setCoachNotesText() {
        val coachNotes = getString(R.string.text_coach_notes)
        val link = Link(coachNotes)
        link.setUnderlined(false)
        link.textColor = resources.getColor(R.color.color_FFFFFF)
        link.setBold(true)
        LinkBuilder.on(tvCoachNotes)
            .addLink(link)
            .build();
    }

    private fun fetchActivityRecords(offset: Int, userData: UserData) {
        //Fetch activity records
        val activityId = intent?.getStringExtra(EXTRA_ON_DEMAND_DATA)
        // The view model decides via shouldFetchMore whether a page at this offset is still worth
        // asking for; the spinner and loading flag are set before the request goes out.
        if (viewModel!!.shouldFetchMore(offset) && !activityId.isNullOrEmpty()) {
            pbOndemand.show()
            isLoadingActivityRecords = true
            viewModel?.getActivityAttempts(activityId, offset, userData)
        }
    }

    override fun goForStartOnDemandActivity() {
        viewModel?.startOnDemandActivity()
    }

    override fun activityRecordsLoadingStopped() {
        isLoadingActivityRecords = false
        pbOndemand.hide()
    }

    /**
     * Also hides the personal-record block, which hideZeroState leaves hidden; only
     * setPersonalRecordData shows it again.
     */
    override fun showZeroState() {
        layoutPersonalRecordMain.hide()
        tvHeadingActivityRecord.hide()
        rvAttempts.hide()
    }

    override fun hideZeroState() {
        tvHeadingActivityRecord.show()
        rvAttempts.show()
    }

    override fun setDetails(data: ActivityData) {
        handleOnDemandActivityData(data)
        llContentContainer.show()
    }

    override fun setFetchedActivities(list: ArrayList<UserActivitySummary>) {
        // Replaces the list with the first page, while setFetchedActivitiesForPagination appends
        // later pages.
        activityRecordAdapter?.setData(list)
    }

    override fun setFetchedActivitiesForPagination(list: ArrayList<UserActivitySummary>) {
        activityRecordAdapter?.insertData(list)
    }

    override fun onActivitiesFetchFailed(apiError: ApiError?) {
        hideLoader()
        // The error is shown only when the API error carries a message.
        apiError?.message?.let { displayError(it) }

    }

    override fun setPersonalRecordData(data: UserActivitySummary, userData: UserData) {
        layoutPersonalRecordMain.show()
        layoutPersonalBestRecord.background = null
        val dateStart = data.started_at
        val startedAtDate =
            if (!dateStart.isNullOrEmpty())
                // Converts the start time from the "yyyy-MM-dd'T'HH:mm:ss" pattern to a
                // weekday-day-month-year form; an empty or null value leaves the date blank.
                dateStart.formatDate(
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "EEE dd MMM yyyy",
                    true
                )
            else ""

        tvDate.text = startedAtDate

        val maxHeartRate = userData.maxHeartRate

        // The colour of the average is set against the user's maximum heart rate before its
        // rounded value is written.
        tvAverage.setHeartBeatWithMaxTextColor(maxHeartRate, data.avg_heart_rate)
        tvAverage.text = data.avg_heart_rate?.roundToInt().toString()

        val rank = data.rank
        // A null or negative rank shows "-", as does missing calorie data below.
        tvRank.text = if (rank != null && rank >= 0) rank.toString() else "-"

        val burnt = data.calories_burnt
        if (burnt == null) {
            tvCalories.text = "-"
        } else {
            tvCalories.text = burnt.roundToInt().toString()
        }

        // Any open tooltip is closed, and the view model's checkTooltipStatus decides what happens
        // next.
        mTooltipManager?.dismiss()
        viewModel?.checkTooltipStatus()
    }

    override fun launchDevicePairingDialog(model: DevicePairingData) {
        mDevicePairingDialog = DevicePairingDialog.newInstance(model)
        supportFragmentManager.beginTransaction().run {
            add(mDevicePairingDialog!!, null)
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved, at the cost of it not being restored with that state.
            commitAllowingStateLoss()
        }
    }

    override fun navigateToActivitySummary(activityRecord: UserActivitySummary) {
        // Both ids are required by the !! operators; a record missing either throws here.
        ActivitySummaryActivity.start(this, activityRecord.activity_id!!, activityRecord.user_activity_session_id!!)
    }

    override fun setTooltip(activityData: ActivityData?) {
        //If tooltip is visible, no need to do anything
        if(mTooltipManager?.isVisible() == true) {
            return
        }

        // The tooltip appears only while the coach video count is visible inside the scroll view
        // and the manager reports the "tooltip_on_demand_detail" key as available; the same key is
        // passed to showTooltip.
        if (nsv.isViewVisible(tvCoachActivitiesCount)) {
            if (mTooltipManager?.checkTooltipAvailable("tooltip_on_demand_detail") == true) {
                val tooltipMessages = ArrayList<Tooltip>()
                tooltipMessages.add(
                    Tooltip(
                        tvCoachActivitiesCount, TooltipType.CIRCLE,
                        String.format(
                            getString(R.string.text_tooltip_coach_video_count),
                            activityData?.firstName?.toCamelCase(),
                            activityData?.number_of_ondemand_videos_published
                        ),
                        MessagePosition.START
                    )
                )
                mTooltipManager?.showTooltip(
                    tooltipMessages,
                    "tooltip_on_demand_detail",
                    tooltipContainer
                )
            }
        }
    }

    private fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
    }
}
