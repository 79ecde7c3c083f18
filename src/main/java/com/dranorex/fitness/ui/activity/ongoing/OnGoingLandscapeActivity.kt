/*
 * Shows an ongoing workout in landscape: it binds the layout's views to the base activity's
 * viewModel and workoutHelper, renders heart rate, calories, rank, timer and a ranking board, and
 * forwards clicks and board item taps to the viewModel. initUi must run first, because it builds
 * the tooltip manager, the board adapter and the click listeners before calling super.initUi.
 * Casting status decides which controls show. For ON_DEMAND workouts, TV casting reveals player
 * buttons and a seek bar sized to the workout duration, while web casting shows only a status
 * label. An observed full-screen flag hides the surrounding layouts and zeroes the video
 * container's margins.
 */
package com.dranorex.fitness.ui.activity.ongoing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.provider.Settings
import android.view.View
import android.widget.SeekBar
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.data.entity.activities.BoardModel
import com.dranorex.fitness.data.entity.chat.ChatMessage
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.loadGymLogo
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.ui.activity.chat.OnNewMessageListener
import com.dranorex.fitness.ui.activity.ongoing.casting.BoardAdapterMobile
import com.dranorex.fitness.ui.activity.ongoing.coachvideo.OngoingVideoFragmentListener
import com.dranorex.fitness.utill.AppLog
import com.dranorex.fitness.utill.Utility
import com.dranorex.fitness.utill.tooltip.MessagePosition
import com.dranorex.fitness.utill.tooltip.Tooltip
import com.dranorex.fitness.utill.tooltip.TooltipManager
import com.dranorex.fitness.utill.tooltip.TooltipType
import kotlinx.android.synthetic.main.activity_ongoing_landscape.*
import kotlin.math.roundToInt

/**
 * Acts as the click listener for its own views and as the callback target for board items, the
 * video fragment and new chat messages, passing most actions on to the viewModel.
 */
class OnGoingLandscapeActivity : OngoingBaseActivity(),
    View.OnClickListener, BoardAdapterMobile.BoardAdapterCastMobileOnItemClicklistener,
    OngoingVideoFragmentListener, OnNewMessageListener {

    /**
     * Created in initBoard. Until then, setBoard and refreshBorad do nothing through the safe
     * calls.
     */
    private var boardAdapter: BoardAdapterMobile? = null
    /**
     * Built at the start of initUi. onBackPressed and checkAndShowTooltips read it to decide
     * whether a tooltip is already on screen.
     */
    private var mTooltipManager: TooltipManager? = null

    /**
     * Format of the members count: members live, or total users for on demand workouts.
     * */
    @StringRes
    private var membersLiveTextFormat = R.string.text_members_live

    /**
     * The Kotlin synthetic view references used throughout this class are imported from this same
     * layout.
     */
    override fun getLayout(): Int {
        return R.layout.activity_ongoing_landscape
    }

    override fun initUi() {
        mTooltipManager = TooltipManager(this)
        //stop service if running
        ProviderService.runInForeground(this, false)
        viewModel?.setMediaRouter(mMediaRouter)

        // The comparison is case-sensitive, and a null workout type also compares false, so any
        // type other than exactly "ON_DEMAND" keeps the members-live wording.
        membersLiveTextFormat =
            if (workoutHelper?.getWorkoutType().equals("ON_DEMAND", false))
                R.string.text_total_users
            else R.string.text_members_live

        setRankIcon()
        setCalorieIcon()
        setTimerIcon()
        initBoard()

        val activityData = workoutHelper?.getOnGoingActivityModel()?.joinActivityData
        // The name parts fall back to empty and are trimmed, so a missing first or last name
        // leaves no stray space before toCamelCase runs.
        val coachName = "${activityData?.name}  |  ${"${activityData?.first_name.orEmpty()} ${activityData?.last_name.orEmpty()}".trim().toCamelCase()}"
        tvActivityAndCoachName?.text = coachName

        ivStudioImage?.loadGymLogo(activityData?.logo_thumb)
        ivFindMe?.setOnClickListener(this)
        btnEnd?.setOnClickListener(this)

        // Chat is offered only for LIVE workouts. Otherwise the listener is cleared as well as the
        // icon being hidden, so the gone view holds no handler.
        if (workoutHelper?.getWorkoutType().equals("LIVE", false)) {
            ivChat?.visibility = View.VISIBLE
            ivChat?.setOnClickListener(this)
        } else {
            ivChat?.visibility = View.GONE
            ivChat?.setOnClickListener(null)
        }

        // These views are accessed without safe calls, unlike most other views here, so they must
        // exist in the layout.
        rewindVideo.setOnClickListener(this)
        forwardVideo.setOnClickListener(this)
        playVideo.setOnClickListener(this)
        pauseVideo.setOnClickListener(this)
        btnStopCasting.setOnClickListener(this)

        // The full-screen observer is attached before the base initialisation runs.
        attachFullScreenObserver()
        super.initUi()

        /*live workouts have no seekable video progress, so the seek bar is hidden*/
        if(workoutHelper?.getWorkoutType()=="LIVE"){
            onDemoandVideoSeekBar.hide()
        }
    }

    /**
     * The adapter receives both the live member playlist and the on-demand member video list, and
     * learns the workout type so it can pick between them. The user data is set only after the
     * adapter is attached to the RecyclerView.
     */
    private fun initBoard() {
        boardAdapter = BoardAdapterMobile(
            workoutHelper?.getMemberVideoPlayList(),
            workoutHelper?.getOnDemandMemberVideoList()
        )
        setMessageCallbackListener()
        boardAdapter?.setWorkoutType(workoutHelper?.getWorkoutType())
        boardAdapter?.setListener(this)
        rvBoard?.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL, false
        )

        rvBoard?.adapter = boardAdapter
        boardAdapter?.setUserData(workoutHelper?.userData)
    }

    /**
     * setCompoundDrawables draws with the drawable's bounds rather than its intrinsic size, so the
     * width and height dimensions passed to Utility.getDrawable set the drawn icon size.
     */
    private fun setTimerIcon() {
        val watchIcon = Utility.getDrawable(
            this, R.drawable.ic_watch,
            resources.getDimension(R.dimen.dimen_31dp).toInt(),
            resources.getDimension(R.dimen.dimen_25dp).toInt()
        )
        tvTimer?.setCompoundDrawables(watchIcon, null, null, null)
    }

    /* Setup icons for calories burned*/
    private fun setCalorieIcon() {
        val caloriesIcon = Utility.getDrawable(
            this, R.drawable.ic_calories,
            resources.getDimension(R.dimen.dimen_19dp).toInt(),
            resources.getDimension(R.dimen.dimen_15dp).toInt()
        )
        tvCalories?.setCompoundDrawables(caloriesIcon, null, null, null)
    }

    private fun setRankIcon() {
        val rankIcon = Utility.getDrawable(
            this, R.drawable.ic_rank_small,
            resources.getDimension(R.dimen.dimen_15dp).toInt(),
            resources.getDimension(R.dimen.dimen_15dp).toInt()
        )
        tvRank?.setCompoundDrawables(rankIcon, null, null, null)
    }

    /**
     * Play and pause swap the visible button right away, without waiting for any confirmation from
     * the viewModel.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rewindVideo -> viewModel?.onClickRewindVideo()
            R.id.forwardVideo -> viewModel?.onClickFastForwardVideo()
            R.id.pauseVideo -> {
                onPauseODVideoButtonClicked()
                showPlayButtons()
            }
            R.id.playVideo -> {
                onResumeODVideoButtonClicked()
                showPauseButtons()
            }
            R.id.btnStartStreaming -> onClickCastButton()
            R.id.btnStopCasting -> onClickCastingDevice()
            R.id.btnEnd -> onClickEnd()
            R.id.ivFindMe -> viewModel?.findMeClicked(findViewById(R.id.rvBoard))
            R.id.ivChat -> {
                // Restores the chat icon's idle background, undoing the highlight that
                // onNewMessageSentReceived applies while the chat is closed.
                ivChat.background = getDrawable(R.drawable.background_272727_border_width_1_r_5)
                openChatScreen()
            }
        }
    }

    /**
     * The seek bar's maximum is the workout duration truncated to Int, and the `!!` requires both
     * workoutHelper and workoutDuration to be non-null. Calling this again replaces the previous
     * listener instead of adding a second one.
     */
    private fun setSeekBarForOnDemandCastedVideo() {
        onDemoandVideoSeekBar.max =
            workoutHelper?.workoutDuration!!.toInt()
        onDemoandVideoSeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, pos: Int, fromUser: Boolean) {
                AppLog.v("elapsedDuration", "onProgressChanged$pos")
            }

            // The timer status is set false as soon as a drag starts, and again on release before
            // seeking.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                workoutHelper?.setTimerStatus(false)
                AppLog.v("onStartTrackingTouch", "onStartTrackingTouch")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                AppLog.v("onStopTrackingTouch", "onStopTrackingTouch  ${seekBar?.progress}")
                // The released thumb position is passed to seekVideo as a Long. A null SeekBar
                // skips the seek entirely.
                val timeElapsedInSec = seekBar?.progress
                if (timeElapsedInSec != null) {
                    workoutHelper?.setTimerStatus(false)
                    viewModel?.seekVideo(timeElapsedInSec.toLong())
                }
            }
        })
    }

    override fun onPauseODVideoButtonClicked() {
        viewModel?.pauseODWorkout(true)
    }

    override fun onResumeODVideoButtonClicked() {
        viewModel?.resumeODWorkout()
    }

    /**
     * The board only needs one flag, true when either kind of casting is on. Player controls are
     * updated only for ON_DEMAND workouts.
     */
    override fun setTvAndWebCastingStatus(isTvCastingEnable: Boolean, isWebCastingEnable: Boolean) {
        boardAdapter?.setTvCastingOrWebPreviewStatus(isTvCastingEnable || isWebCastingEnable)
        if (workoutHelper?.getWorkoutType() == "ON_DEMAND")
            setODPlayerControlStatus(isTvCastingEnable, isWebCastingEnable)
    }

    private fun setODPlayerControlStatus(
        isCastingEnabled: Boolean,
        isWebCastingEnable: Boolean
    ) {

        // Example: TV casting on and web casting off shows the control layout, its buttons, the
        // stop button, the "casting controls" label and the seek bar. Web casting on hides the
        // buttons, the stop button and the seek bar, and labels the control layout with the web
        // name formatted into text_casting_on.
        if (isCastingEnabled || isWebCastingEnable) {
            //show control layout
            layoutCastingControlls.visibility = View.VISIBLE

            //control buttons are hidden while web casting
            layoutCastingControllsButtons.visibility =
                if (isWebCastingEnable) View.GONE else View.VISIBLE
            btnStopCasting.visibility =
                if (isWebCastingEnable) View.GONE else View.VISIBLE

            val tribeWeb = getString(R.string.text_tribe_web)
            val text = String.format(getString(R.string.text_casting_on), tribeWeb)
            tvCastingControls.text =
                if ((!isWebCastingEnable)) getString(R.string.text_casting_controls) else text

            // INVISIBLE rather than GONE keeps the bottom layout's space reserved while the
            // casting controls are shown.
            layoutBottom.visibility = View.INVISIBLE
            onDemoandVideoSeekBar.visibility = if (isWebCastingEnable) View.GONE else View.VISIBLE

            if(workoutHelper?.getWorkoutType() == "ON_DEMAND")
                setSeekBarForOnDemandCastedVideo()
            // The `!!` requires isWorkoutPaused to be set. Showing the play button when paused
            // keeps the control matched to the current player state.
            if (workoutHelper?.isWorkoutPaused!!) {
                showPlayButtons()
            } else showPauseButtons()
        } else {
            // With no casting at all, the normal bottom layout returns and the seek bar is
            // removed.
            layoutCastingControlls.visibility = View.GONE
            layoutBottom.visibility = View.VISIBLE
            onDemoandVideoSeekBar.visibility = View.GONE
        }
    }

    private fun showPauseButtons() {
        playVideo.visibility = View.GONE
        pauseVideo.visibility = View.VISIBLE
    }

    private fun showPlayButtons() {
        playVideo.visibility = View.VISIBLE
        pauseVideo.visibility = View.GONE
    }

    /**
     * The layout params are fetched once and mutated on every emission, then reassigned so the
     * container lays out again. Example: full screen gives margins of 0 on all sides, and leaving
     * it restores the 18dp dimension rounded to pixels, such as 36 px at density 2.
     */
    private fun attachFullScreenObserver() {
        val layoutParam =
            fragment_container_view.layoutParams as ConstraintLayout.LayoutParams
        val allSideMargin = resources.getDimension(R.dimen.dimen_18dp).roundToInt()
        viewModel?.fullScreenEnabled?.observe(this, Observer { isFullScreenEnabled ->
            val margin = if (isFullScreenEnabled) {
                rlBottomLayout?.hide()
                rlTopLayout?.hide()
                clEndLayout?.hide()
                0
            } else {
                rlBottomLayout?.show()
                rlTopLayout?.show()
                clEndLayout?.show()
                allSideMargin
            }
            layoutParam.setMargins(margin, margin, margin, margin)
            fragment_container_view.layoutParams = layoutParam
        })
    }

    /**
     * Seek bar progress is taken from timeInMs truncated to Int.
     */
    override fun setWorkoutElapseTime(text: String, timeInMs: Long) {
        tvTimer.text = text
        onDemoandVideoSeekBar?.progress = timeInMs.toInt()
    }

    override fun getBoard(): RecyclerView? {
        return rvBoard
    }

    override fun setBoard(workoutModelLocal: BoardModel) {
        boardAdapter?.setData(
            workoutModelLocal.rankings,
            workoutModelLocal.usersMap
        )
    }

    override fun setActualHeartRate(heartRate: Int, gradientColor: Int) {
        tvActual?.text = heartRate.toString()
        tvActual?.setTextColor(gradientColor)
        // This return avoids handing a missing heart icon to setImageTintList. The number and its
        // color are still updated above.
        if (ivHeart == null) return
        ImageViewCompat.setImageTintList(ivHeart, ColorStateList.valueOf(gradientColor))
    }

    override fun setMaxHeartRate(currentMaxHR: Int, maxHeartRateColor: Int) {
        tvMax?.text = currentMaxHR.toString()
        tvMax?.setTextColor(maxHeartRateColor)
    }

    override fun setAverageHeartRate(avgHearRate: Int, gradient: Int) {
        tvAverage?.text = avgHearRate.toString()
        tvAverage?.setTextColor(gradient)
    }

    override fun setCalorieBurned(calorie: String) {
        tvCalories?.text = calorie
    }

    override fun setRank(rank: Int) {
        // A rank of 0 or below shows "-" instead of a number.
        tvRank?.text = if (rank <= 0) "-" else rank.toString()
    }

    /**
     * A null count leaves the previous text in place. Otherwise the count is formatted into
     * whichever string initUi chose, members live or total users.
     */
    override fun setMembers(members: Int?) {
        members?.let {
            tvMembersLive?.text =
                String.format(getString(membersLiveTextFormat), members)
        }
    }

    /**
     * Left empty on purpose, since chat messages are not listed on this screen.
     */
    override fun setMessages(messages: MutableList<ChatMessage>) {
    }

    /**
     * Highlights the chat icon only while the chat dialog is closed. Tapping the icon resets the
     * highlight.
     */
    override fun onNewMessageSentReceived(chatMessage: ChatMessage) {
        if (!isChatDialogVisible)
            ivChat.background =
                getDrawable(R.drawable.background_selector_primary_color_r_5)
    }

    override fun showLoading() {
        showLoader()
    }

    override fun hideLoading() {
        hideLoader()
    }

    override fun refreshBorad() {
        boardAdapter?.notifyDataSetChanged()
    }

    override fun showCastingError() {
        showToast(getString(R.string.error_tribe_web_cast_in_progress))
    }

    override fun showCastDeviceNotFoundError() {
        showToast(getString(R.string.text_cast_device_not_found))
    }

    /**
     * If no activity can handle the cast settings action, the resulting exception is caught and
     * the device-not-found toast is shown instead.
     */
    override fun showSettingsForCast() {
        try {
            startActivityForResult(Intent(Settings.ACTION_CAST_SETTINGS), 104)
        } catch (ex: Exception) {
            ex.printStackTrace()

            showCastDeviceNotFoundError()
        }

    }

    override fun showWebPreviewError(deviceName: String) {
        val webErrorMessage =
            String.format(getString(R.string.error_cast_in_progress), deviceName)
        showToast(webErrorMessage)
    }

    /**
     * The end-workout confirmation only appears when the network check passes.
     */
    private fun onClickEnd() {
        if (checkNetworkConnectedAndShowError()) {
            showEndWorkoutConfirmationDialog()
        }
    }

    override fun onClickCastButton() {
        viewModel?.onCastButtonClicked()
    }

    override fun onClickCastingDevice() {
        viewModel?.tvCastButtonClicked(this, findViewById(R.id.rvBoard))
    }

    override fun onClickFullScreen() {
        viewModel?.fullScreenClicked()
    }

    override fun onClickWebPreview() {
        if (checkNetworkConnectedAndShowError())
            viewModel?.webPreviewButtonClicked()
    }

    override fun setScreenTitle(title: String) {
        //nothing to do here in mobile activity.
    }

    override fun onItemClickTagOndemandMemberVideo(user: ActivityUsers?) {
        viewModel?.onItemClickTagOndemandMemberVideo(user)
    }

    override fun onItemClickUntagOndemandMemberVideo(user: ActivityUsers?) {
        viewModel?.onItemClickUntagOndemandMemberVideo(user)
    }

    override fun onItemClickTagLiveMemberVideo(user: ActivityUsers?) {
        viewModel?.onItemClickTagLiveMemberVideo(user, true)
    }

    override fun onItemClickUntagLiveMemberVideo(user: ActivityUsers?) {
        viewModel?.onItemClickUntagLiveMemberVideo(user, true)
    }

    /**
     * The video permission check runs only when the network is connected and the click is not a
     * rapid repeat.
     */
    override fun onClickMyVideo() {
        if (checkNetworkConnectedAndShowError())
            if (Utility.preventMultipleClicks())
                checkMyVideoPermission()
    }

    /**
     * Back is handled in order of priority. A visible tooltip swallows it, full screen is exited
     * next, and only after that is the activity closed.
     */
    override fun onBackPressed() {
        if (mTooltipManager?.isVisible() == true)
            return
        else if (viewModel?.isFullScreenEnabled() == true) {
            onClickFullScreen()
            return
        } else super.onBackPressed()
    }

    /**
     * With a null manager, both guards evaluate false and fall through, and the final showTooltip
     * call becomes a no-op. The same "tooltip_ongoing_activity" key is used to check availability
     * and to show the tips.
     */
    override fun checkAndShowTooltips() {
        if (mTooltipManager?.isVisible() == true)
            return // already some tooltip is visible
        if (mTooltipManager?.checkTooltipAvailable("tooltip_ongoing_activity") == false)
            return // tooltip not available
        val tipList = ArrayList<Tooltip>()
        tipList.add(
            Tooltip(
                ivCastOngoing,
                TooltipType.CIRCLE,
                getString(R.string.text_tooltip_cast_button),
                MessagePosition.TOP
            )
        )

        // The heart-rate tip passes an empty message and supplies its own layout resource for the
        // tooltip content.
        tipList.add(
            Tooltip(
                llActual,
                TooltipType.CIRCLE,
                "",
                MessagePosition.TOP,
                R.layout.layout_tooltip_target_heart_rate_zone
            )
        )
        tipList.add(
            Tooltip(
                btnStartStreaming,
                TooltipType.RECTANGLE,
                getString(R.string.text_tooltip_start_my_video),
                MessagePosition.TOP
            )
        )

        tipList.add(
            Tooltip(
                ivVideoFullScreen,
                TooltipType.CIRCLE,
                getString(R.string.text_tooltip_fullscreen_button),
                MessagePosition.TOP
            )
        )
        // The four tips are handed over in the order they were added: cast, heart rate, start
        // video, then full screen.
        mTooltipManager?.showTooltip(tipList, "tooltip_ongoing_activity" , findViewById(R.id.tooltipContainer))
    }

    override fun hideTooltips() {
        mTooltipManager?.dismiss()
    }

    companion object {

        /**
         * Both launch helpers use this request code, so results from either come back under the
         * same value.
         */
        private const val REQ_CODE = 1994
        @JvmStatic
        fun getIntent(context: Context) =
            Intent(context, OnGoingLandscapeActivity::class.java).apply {
                // With CLEAR_TOP, an existing instance in the task has the activities above it
                // cleared instead of a duplicate being stacked on top.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            }

        @JvmStatic
        fun start(context: Activity) =
            context.startActivityForResult(getIntent(context), REQ_CODE)

        @JvmStatic
        fun startAndMakeItRoot(context: Activity) = context.startActivityForResult(
            getIntent(context).apply {
                // Adding CLEAR_TASK to NEW_TASK empties the target task first, so this activity
                // becomes its root.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            },
            REQ_CODE
        )
    }

}
