/*
 * Shows the detail screen for one scheduled class and lets the user book it, join it, or cancel a
 * booking. The activity only renders: it passes the intent's activity id or parcelled ActivityData
 * to ClassDetailViewModel, attaches itself as observer in onStart and detaches in onStop. The view
 * model calls back through ClassDetailViewModelObserver to fill in the details, switch the top bar
 * between countdown, book and join states, and raise dialogs. Booking can detour through
 * MtLoginActivity and a member credit picker, whose results return to the view model through
 * onActivityResult and onMemberCreditSelected.
 */
package com.dranorex.fitness.ui.activity.scheduling.detail

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.dranorex.fitness.R
import com.dranorex.fitness.base.CustomGridLayoutManager
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.DevicePairingData
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.data.entity.booking.MtMemberCredit
import com.dranorex.fitness.extention.formatDate
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.loadActivityImage
import com.dranorex.fitness.extention.loadGymLogo
import com.dranorex.fitness.extention.loadProfilePic
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.ui.activity.scheduling.detail.membercredits.MemberCreditSelectionDialogFragment
import com.dranorex.fitness.ui.activity.scheduling.detail.membercredits.MemberCreditSelectionDialogFragmentCallback
import com.dranorex.fitness.ui.customview.SingleButtonDialog
import com.dranorex.fitness.ui.customview.TwoButtonDialog
import com.dranorex.fitness.ui.home.onDemand.detail.EquipmentsRequiredAdapter
import com.dranorex.fitness.ui.onboarding.devicepairing.pairing.DevicePairingDialog
import com.dranorex.fitness.ui.onboarding.login.mt.MtLoginActivity
import com.dranorex.fitness.utill.Utility
import kotlinx.android.synthetic.main.activity_class_detail.*
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Besides observing the view model, the activity listens to the device pairing dialog and to the
 * member credit picker, so their results flow back here and on to the view model.
 */
class ClassDetailActivity : BaseActivity<ClassDetailViewModel>(), ClassDetailViewModelObserver,
    DevicePairingDialog.DevicePairingResultListener,
    MemberCreditSelectionDialogFragmentCallback {

    /**
     * Set to true only by the booking and cancellation success callbacks, and read in
     * onBackPressed to decide how the screen closes.
     */
    private var isChangesMade: Boolean = false
    /**
     * Holds the single plain dialog on screen; every place that builds a new one calls
     * dismissDialog first, so at most one of them is showing at a time.
     */
    private var mDialog: Dialog? = null
    /**
     * Kept so its listener can be detached when it closes, when the workout is cancelled, or when
     * the screen is torn down.
     */
    private var mDevicePairingDialog: DevicePairingDialog? = null

    companion object {
        private const val EXTRA_ACTIVITY_ID = "extra_activity_id"
        private const val KEY_ACTIVITY_DATA = "activity_data"
        /**
         * Both start functions use this request code with startActivityForResult, so the calling
         * screen can match the result this activity sets on close.
         */
        const val REQ_CODE = 1997

        /**
         * Carries the full ActivityData, which getDataFromIntent reads only when no activity id
         * extra is present.
         */
        fun getIntent(context: Activity, activityData: ActivityData?): Intent {
            val intent = Intent(context, ClassDetailActivity::class.java)
            intent.putExtra(KEY_ACTIVITY_DATA, activityData)
            return intent
        }

        fun start(context: Activity, activityData: ActivityData?) =
            context.startActivityForResult(getIntent(context, activityData), REQ_CODE)


        /**
         * Putting even a null id stores the key, so hasExtra is true and getDataFromIntent takes
         * the id path and passes null to initActivityId.
         */
        fun getIntent(context: Activity, activityId: String?): Intent {
            val intent = Intent(context, ClassDetailActivity::class.java)
            intent.putExtra(EXTRA_ACTIVITY_ID, activityId)
            return intent
        }

        fun start(context: Activity, activityId: String?) =
            context.startActivityForResult(getIntent(context, activityId), REQ_CODE)
    }

    /**
     * The view model must be created before the intent is read, because getDataFromIntent calls it
     * through a safe call and would silently drop the data if it were still null.
     */
    override fun attachComponent() {
        viewModel = ViewModelProvider(this, ViewModelProviderFactory())[ClassDetailViewModel::class.java]
        getDataFromIntent(intent)
    }

    override fun getLayout(): Int = R.layout.activity_class_detail

    /**
     * Pull-to-refresh asks for fresh detail, while the first load happens in onStart.
     */
    override fun initView(savedInstanceState: Bundle?) {
        srlDetail.isRefreshing = false
        ivBack.setOnClickListener { onBackPressed() }
        tvJoinButton.setOnClickListener { onClickBookMeOrStartNow() }
        btnCancel.setOnClickListener { cancelActivityClicked() }

        srlDetail.setOnRefreshListener {
            viewModel?.fetchFreshDetail()
        }
    }

    /**
     * A new intent delivered to this running screen replaces the activity id or data held by the
     * view model.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        getDataFromIntent(intent)
    }

    /**
     * The id extra wins over the parcelled data; a null intent falls to the else branch and passes
     * null to initBundleData.
     */
    private fun getDataFromIntent(intent: Intent?) {
        if (intent?.hasExtra(EXTRA_ACTIVITY_ID) == true)
            viewModel?.initActivityId(intent.getStringExtra(EXTRA_ACTIVITY_ID))
        else {
            val data = intent?.getParcelableExtra<ActivityData>(KEY_ACTIVITY_DATA)
            viewModel?.initBundleData(data)
        }
    }

    override fun setScreenTitle(title: String?) {
        tvTitle.text = title
    }

    /**
     * The observer is attached before fetchActivityDetail so its results can reach this screen,
     * and each return to the foreground fetches the detail again.
     */
    override fun onStart() {
        super.onStart()
        viewModel?.attachObserver(this)
        viewModel?.fetchActivityDetail()
    }

    override fun onStop() {
        super.onStop()
        viewModel?.detachObserver()
    }

    private fun onClickBookMeOrStartNow() {
        viewModel?.onBookMeOrJoinNowClicked()
    }

    /**
     * Confirming calls cancelBooking without arguments; the penalty path in
     * showCancelBookingPenaltyError later calls it again with true.
     */
    private fun cancelActivityClicked() {
        dismissDialog()
        mDialog = TwoButtonDialog.TwoButtonDialogBuilder(this)
            .setMessage(R.string.text_cancel_activity_confirmation_message)
            .setPositiveListener(R.string.text_yes, object : TwoButtonDialog.TwoButtonDialogListener {
                override fun onClick() {
                    viewModel?.cancelBooking()
                }
            }).setNegativeListener(R.string.text_no, null)
            .setCancelable(true).show()
    }

    /**
     * The center spinner is skipped while the pull-to-refresh indicator is already spinning, so
     * only one indicator shows; hideProgressBar clears both.
     */
    override fun showProgressBar() {
        if (!srlDetail.isRefreshing) {
            pbDetail.show()
        }
    }

    override fun hideProgressBar() {
        srlDetail.isRefreshing = false
        pbDetail.hide()
    }

    /**
     * The countdown and join button are hidden first, then checkWorkoutStartTime lets the view
     * model choose the top bar state through the observer callbacks further down.
     */
    override fun setActivityDetails(activityData: ActivityData) {
        nsvDetail.show()
        tvCountDown.hide()
        tvJoinButton.hide()
        setWorkoutLogoAndTitle(activityData)
        setGymInformation(activityData)
        setDateAndDuration(activityData)
        setActivityDiscpAndRequiredEquipment(activityData)
        setCoachInformation(activityData)
        viewModel?.checkWorkoutStartTime(activityData)
    }

    private fun setWorkoutLogoAndTitle(data: ActivityData) {
        ivClassThumb.loadActivityImage(data.activityLogoOriginal)
        setScreenTitle(data.name)
    }

    private fun setGymInformation(data: ActivityData) {
        ivStudio.loadGymLogo(data.logo_thumb)
        tvStudioName.text = data.gymName?.toCamelCase()
    }

    /**
     * The start time is reformatted from the ISO-like pattern to a short weekday, day, month and
     * 12-hour time display.
     */
    private fun setDateAndDuration(data: ActivityData) {
        val date = data.start_datetime?.formatDate(
            "yyyy-MM-dd'T'HH:mm:ss",
            "EEE dd MMM, hh:mm a", true
        )
        tvDate.text = date
        tvDate.show()
        // For example 44.6 rounds to 45 and, with activity types text "Yoga", gives "45 mins |
        // Yoga"; a value of 1 or less uses the singular string, and empty type text drops the " |
        // " part.
        val minutes = data.duration_in_minutes.roundToInt()
        val minString =
            getString(if (minutes > 1) R.string.text_mins else R.string.text_min)
        var activityNames =
            Utility.getActivityTypesDisplayText(data.activity_types)
        activityNames = if (activityNames.isNullOrEmpty()) ""
        else " | $activityNames"
        val duration = "$minutes $minString$activityNames"
        tvDuration.text = duration
    }

    private fun setActivityDiscpAndRequiredEquipment(data: ActivityData) {
        if (data.description.isNullOrEmpty()) {
            tvTitleAboutTheActivity.hide()
            tvDiscp.hide()
        } else {
            // FROM_HTML_MODE_COMPACT exists only from API 24, so older devices use the
            // single-argument form.
            tvDiscp.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(
                    data.description,
                    Html.FROM_HTML_MODE_COMPACT
                )
            else Html.fromHtml(data.description)
            tvTitleAboutTheActivity.show()
            tvDiscp.show()
        }

        if (data.equipmentsRequired.isNullOrEmpty()) {
            tvEquipmentsRequiredHeading.hide()
            rvEquipments.hide()
        } else {
            tvEquipmentsRequiredHeading.show()
            rvEquipments.show()

            val adapter = EquipmentsRequiredAdapter()
            adapter.setData(data.equipmentsRequired)

            // Equipment items are laid out two per row.
            val layoutManager = CustomGridLayoutManager(this, 2)
            rvEquipments.layoutManager = layoutManager
            rvEquipments.adapter = adapter
        }
    }

    private fun setCoachInformation(data: ActivityData) {
        // With both the description and equipment sections hidden, the coach block's top margin is
        // removed so no empty gap stays above it.
        if (data.description.isNullOrEmpty() && data.equipmentsRequired.isNullOrEmpty()) {
            viewCoach.layoutParams = (viewCoach.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = 0
            }
        }

        ivCoach.loadProfilePic(data.profile_pic_thumb)
        val coachName = "${data.firstName} ${data.lastName}"
        tvCoachName.text = coachName.trim().toCamelCase()
        tvCoachActivitiesCount.hide()

        if (data.coachNotes.isNullOrEmpty()) {
            tvCoachNotes.hide()
        } else {
            tvCoachNotes.show()
            // The localized label is prefixed to the notes; the LinkBuilder below finds that same
            // label text and styles it bold and colored without an underline.
            tvCoachNotes.text = "${getString(R.string.text_coach_notes)}${data.coachNotes}"

            val coachNotesLink = Link(getString(R.string.text_coach_notes))
                .setTextColor(getColorCompat(R.color.color_white_with_light_theme_compatibility))
                .setBold(true)
                .setUnderlined(false)

            LinkBuilder.on(tvCoachNotes)
                .addLink(coachNotesLink)
                .build()
        }
    }

    /**
     * Non-cancelable: the only way out is OK, which closes the screen with
     * setResultOkAndCloseActivity; a null message falls back to the workout-not-available text.
     */
    override fun showActivityCancelDialog(errMsg: String?) {
        dismissDialog()
        mDialog = SingleButtonDialog.SingleButtonDialogBuilder(this).setMessage(
            errMsg ?: getString(R.string.text_workout_not_available)
        )
            .setPositiveListener(getString(R.string.text_ok),
                object : SingleButtonDialog.SingleButtonDialogListener {
                    override fun onClick() {
                        setResultOkAndCloseActivity()
                    }
                }).setCancelable(false).show()
    }

    /**
     * Pairing starts only when the view model holds data with a non-empty activity id;
     * commitAllowingStateLoss keeps the add from throwing if the activity state was already saved.
     */
    override fun goForDevicePairingAndJoinActivity() {
        viewModel?.mActivityData?.let {
            if (!it.activity_id.isNullOrEmpty()) {
                val data = DevicePairingData(it.activity_id)
                data.isOndemandWorkout = false
                data.isForwardNavigationEnabled = true
                mDevicePairingDialog = DevicePairingDialog.newInstance(data)
                mDevicePairingDialog?.attachListener(this)
                val ft = this.supportFragmentManager.beginTransaction()
                ft.add(mDevicePairingDialog!!, null)
                ft.commitAllowingStateLoss()
            }
        }
    }

    /**
     * The button starts enabled and is disabled only when no seats remain.
     */
    override fun showBookMeButton(activityData: ActivityData) {
        tvCountDown.hide()
        tvWaitingRoomStartsLabel.show()
        viewClassTitle.show()
        tvJoinButton.show()
        tvJoinButton.isEnabled = true

        // Example: capacity 10 with 7 booked leaves 3 and shows the plural seats-left text; 10 or
        // more booked shows no seats; a negative booked count counts as 0; a null or zero capacity
        // shows the class name instead.
        val bookingCount = activityData.class_capacity ?: 0
        if (bookingCount > 0) {
            val totalBooked = activityData.class_total_booked ?: 0
            val seat = bookingCount - if (totalBooked < 0) 0 else totalBooked
            if (seat <= 0) {
                tvWaitingRoomStartsLabel.text = getString(R.string.text_no_seat)
                tvJoinButton.isEnabled = false
            } else if (seat == 1) {
                tvWaitingRoomStartsLabel.text = String.format(
                    Locale.US, getString(R.string.text_seat_left), seat
                )
            } else {
                tvWaitingRoomStartsLabel.text = String.format(
                    Locale.US, getString(R.string.text_seats_left), seat
                )
            }
        } else {
            tvWaitingRoomStartsLabel.text = activityData.name
        }

        // Classes already in the waiting room or started show Join now; others show Book me.
        if (activityData.isClassInWaitingOrStarted()) {
            tvJoinButton.setText(R.string.text_join_now)
        } else {
            tvJoinButton.setText(R.string.text_book_me)
        }
    }

    private fun dismissDialog() {
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
    }

    /**
     * Null or empty messages show nothing and leave any current dialog in place.
     */
    override fun showDialog(msg: String?) {
        if (msg.isNullOrEmpty()) return

        dismissDialog()
        mDialog = SingleButtonDialog.SingleButtonDialogBuilder(this).setMessage(
            msg
        ).setPositiveListener(getString(R.string.text_ok), null)
            .setCancelable(true).show()
    }

    override fun showCancelBookingOption() {
        btnCancel.show()
    }

    override fun hideCancelBookingOption() {
        btnCancel.hide()
    }

    override fun showBookingSuccessMessage(message: String?) {
        isChangesMade = true
        val msg = message ?: getString(R.string.text_booking_success_message)
        showDialog(msg)
    }

    /**
     * Without a server message, the default text is formatted with the gym name.
     */
    override fun showBookingErrorMessage(gymName: String, message: String?) {
        val finalMessage = message ?: String.format(
            Locale.US, getString(R.string.text_booking_error_message), gymName
        )
        showDialog(finalMessage)
    }

    /**
     * Yes retries the cancellation with true, passed to cancelBooking after the server reported a
     * penalty.
     */
    override fun showCancelBookingPenaltyError(errorMessage: String) {
        dismissDialog()
        mDialog = TwoButtonDialog.TwoButtonDialogBuilder(this)
            .setMessage(errorMessage)
            .setPositiveListener(R.string.text_yes, object : TwoButtonDialog.TwoButtonDialogListener {
                override fun onClick() {
                    viewModel?.cancelBooking(true)
                }
            }).setNegativeListener(R.string.text_no, null)
            .setCancelable(true).show()
    }

    override fun showCancelBookingSuccessMessage(message: String?) {
        isChangesMade = true
        val msg = message ?: getString(R.string.text_cancel_booking_success_message)
        showDialog(msg)
    }

    override fun navigateToMtLoginForAuth(bookActivityResponse: BookActivityResponse) {
        MtLoginActivity.startForResult(this, bookActivityResponse)
    }

    /**
     * The picked credit returns through onMemberCreditSelected.
     */
    override fun showMemberCreditSelectionForBooking(mMemberCreditList: ArrayList<MtMemberCredit>) {
        MemberCreditSelectionDialogFragment.newInstance(mMemberCreditList)
            .show(supportFragmentManager, "MemberCreditSelectionDialogFragment")
    }

    override fun showJoinButton(
        activityData: ActivityData,
        isJoinNowEnabled: Boolean
    ) {
        tvCountDown.hide()
        tvWaitingRoomStartsLabel.show()
        viewClassTitle.show()
        tvJoinButton.show()
        tvJoinButton.setText(R.string.text_join_now)
        tvWaitingRoomStartsLabel.text = activityData.name
        // Join is enabled only when the status is exactly IN_WAITING_ROOM or STARTED; a null or
        // empty status disables it.
        if (activityData.activityStatus.isNullOrEmpty()) {
            tvJoinButton.isEnabled = false
        } else {
            tvJoinButton.isEnabled = activityData.activityStatus
                .equals("IN_WAITING_ROOM") ||
                    activityData.activityStatus.equals("STARTED")
        }
    }

    override fun hideTopbar() {
        viewClassTitle.hide()
        tvWaitingRoomStartsLabel.hide()
        tvCountDown.hide()
        tvJoinButton.hide()
    }

    /**
     * The countdown text itself is updated afterwards through setCountDownTick.
     */
    override fun showWaitingRoomOpensInLabel() {
        tvJoinButton.hide()
        viewClassTitle.show()
        tvCountDown.show()
        tvWaitingRoomStartsLabel.show()
        tvWaitingRoomStartsLabel.text = getString(R.string.text_waiting_room_starts_in)
    }

    override fun setCountDownTick(displayText: String) {
        tvCountDown.text = displayText
    }

    override fun onDevicePairedAndNavigatingOntoOngoingWorkoutScreen() {}
    override fun onDevicePairedAndNavigatingOntoWaitingRoom() {}
    /**
     * Only the listener is dropped here.
     */
    override fun onDevicePairedDialogClosed() {
        mDevicePairingDialog?.detachListener()
    }

    /**
     * A workout cancelled during pairing ends in the same non-cancelable dialog, with the given
     * message or the default one, which closes the screen.
     */
    override fun onDevicePairedDialogClosedDueToWorkoutCancel(msg: String?) {
        mDevicePairingDialog?.detachListener()
        showActivityCancelDialog(msg)
    }

    /**
     * Unlike dismissDialog, this dismisses whether or not the dialog is showing and clears the
     * reference, so nothing is kept after teardown.
     */
    private fun cancelDialog() {
        if (mDialog != null) {
            mDialog!!.dismiss()
            mDialog = null
        }
        mDevicePairingDialog?.detachListener()
    }

    override fun detachComponent() {
        super.detachComponent()
        cancelDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the MT login started from navigateToMtLoginForAuth
        if (requestCode == 100) {
            // The observer is attached again here because onStop detached it while the login
            // screen was in front, and the token and credit results must reach this screen.
            MtLoginActivity.getBookingActivityData(data)?.let {
                viewModel?.attachObserver(this)
                viewModel?.generateMtAccessTokenAndFetchCredits(it)
            }
        }
    }

    /**
     * Only the credit id is passed on for booking.
     */
    override fun onMemberCreditSelected(mtMemberCredits: MtMemberCredit) {
        viewModel?.bookClass(mtMemberCredits.id)
    }

    /**
     * The base class handles the notification first, then the view model gets the same intent.
     */
    override fun handleNotification(intent: Intent) {
        super.handleNotification(intent)
        viewModel?.handleNotification(intent)
    }

    /**
     * After a successful booking or cancellation, the home screen is flagged for refresh and an OK
     * result is set; otherwise the screen just finishes.
     */
    override fun onBackPressed() {
        if (isChangesMade) {
            setRefreshHomeScreen()
            setResultOkAndCloseActivity()
        } else {
            finish()
        }
    }
}
