/*
 * Runs the waiting room shown before a group workout starts. Once the bound service supplies its
 * WorkoutHelper, the activity joins the activity, starts data sync, builds the member, chat and
 * info tabs, and observes heart rate and activity status. Status changes drive navigation: STARTED
 * opens the ongoing landscape screen, while ended or removed states show a dialog that returns
 * home. Device pairing happens in ControllerActivity, and when the user comes back, onRestart
 * shows a pairing dialog if the service holds a temporarily paired device. Two flags tie this
 * together: isDevicePairingInProgress holds back navigation during pairing, and
 * isActivityStartedEventInProgress blocks repeated navigation and keeps the workout service alive
 * through teardown.
 */
package com.dranorex.fitness.ui.activity.waitingRoom

import android.content.Context
import android.content.res.ColorStateList
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.tabs.TabLayout
import com.dranorex.fitness.BaseApplication
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.view.PagerAdapter
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.constant.DeviceType
import com.dranorex.fitness.data.entity.DevicePairingData
import com.dranorex.fitness.data.entity.activities.BoardModel
import com.dranorex.fitness.data.entity.chat.ChatMessage
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.activity.chat.ChatFragment
import com.dranorex.fitness.ui.activity.details.ActivityInfoFragment
import com.dranorex.fitness.ui.activity.ongoing.OnGoingLandscapeActivity
import com.dranorex.fitness.ui.activity.ongoing.WorkoutHelper
import com.dranorex.fitness.ui.customview.CustomTabLayoutWaitingRoom
import com.dranorex.fitness.ui.customview.SingleButtonDialog
import com.dranorex.fitness.ui.home.HomeActivity
import com.dranorex.fitness.ui.onboarding.devicepairing.ScreenOpenedFrom
import com.dranorex.fitness.ui.onboarding.devicepairing.pairing.DevicePairingDialog
import com.dranorex.fitness.utill.HeartbeatUtill
import com.dranorex.fitness.utill.Utility

import kotlinx.android.synthetic.main.activity_waiting.*

import java.util.ArrayList
import java.util.Locale

class WaitingRoomActivity : BaseActivity<WaitingRoomViewModel>(),
    WaitingRoomViewModelObserver,
    DevicePairingDialog.DevicePairingResultListener {

    /**
     * Stays null until onServiceBinded. Every use goes through a safe call, so events that arrive
     * before binding do nothing.
     */
    private var workoutHelper: WorkoutHelper? = null
    private lateinit var viewPagerAdapter: PagerAdapter
    private var mDevicePairingDialog: DevicePairingDialog? = null
    /**
     * Set when a STARTED status is handled so later STARTED emissions are ignored. detachComponent
     * also reads it: while it is true, the workout service is not stopped.
     */
    private var isActivityStartedEventInProgress = false
    /**
     * True from the Connect tap until the connection status is rechecked or onRestart finds no
     * paired device. While it is true, a STARTED status does not navigate.
     */
    private var isDevicePairingInProgress = false
    /**
     * Holds the current SingleButtonDialog. Code that shows a new one dismisses this first, so
     * only one is visible at a time.
     */
    private var dialog: Dialog? = null
    /**
     * One shared instance, so removeCallbacks in showNewMessageNotification can cancel a pending
     * hide.
     */
    private val hideNotificationRunnable = Runnable {
        layoutNotification.visibility = View.GONE
    }

    companion object {
        const val KEY_ROOM_NAME = "KEY_ROOM_NAME"
        /**
         * Milliseconds the chat banner stays visible after the latest message.
         */
        private const val NOTIFICATION_TIMEOUT: Long = 1500

        fun getIntent(context: Context, roomName: String): Intent {
            val intent = Intent(context, WaitingRoomActivity::class.java)
            intent.putExtra(KEY_ROOM_NAME, roomName)
            return intent
        }
    }

    override fun getLayout(): Int = R.layout.activity_waiting

    override fun setScreenTitle(title: String) {
        // Ignores the title argument and always shows the waiting room text.
        tvTitle.text = getString(R.string.text_waiting_room)
    }

    override fun attachComponent() {
        super.attachComponent()
        // Exceptions here are swallowed, so viewModel can stay null. Later calls reach it only
        // through safe calls.
        try {
            setViewModel(ViewModelProvider(this, ViewModelProviderFactory())[WaitingRoomViewModel::class.java])
            ProviderService.runInForeground(this, true)
            viewModel?.attachObserver(this)
        } catch (e: Exception) {
        }
    }

    /**
     * The pager, the observers and the connection check all read workoutHelper, so they run only
     * after the service binds. The helper is handed to the view model before the join, which comes
     * before data sync starts.
     */
    override fun onServiceBinded() {
        this.workoutHelper = service?.workoutHelper
        viewModel?.setWorkoutHelper(workoutHelper)
        workoutHelper?.joinActivity()
        workoutHelper?.startDataSync()
        setUpViewPager()
        attachActivityStatusObserber()
        attachHeartbeatObserber()
        checkDeviceConnectionStatus()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setScreenTitle("")

        // Placeholder with 2dp bottom padding until the first positive reading. updateHeartRate
        // removes the padding.
        tvHeartRate.text = "- - -"
        tvHeartRate.setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.dimen_2dp))

        ivBack.setOnClickListener { onBackPressed() }
        btnConnect.setOnClickListener {
            launchDevicePairingFlow()
        }
    }

    private fun setUpViewPager() {
        tabLayout.addTabs(arrayListOf(R.string.text_member, R.string.text_chat_room, R.string.text_info))
        tabLayout.addViewPager(viewPager)
        viewPagerAdapter = PagerAdapter(supportFragmentManager, fragments)
        viewPager.adapter = viewPagerAdapter
        // A limit of 2 keeps all three pages created while switching tabs.
        viewPager.offscreenPageLimit = 2
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
    }

    /**
     * Builds a new list on each read. The order must match the tabs added in setUpViewPager, and
     * updateBoard expects the member fragment at index 0.
     */
    private val fragments: ArrayList<Fragment>
        private get() {
            val fragments = ArrayList<Fragment>()
            fragments.add(WaitingRoomsMemberFragment.newInstance())
            fragments.add(ChatFragment.newInstance())
            fragments.add(ActivityInfoFragment.newInstance())
            return fragments
        }

    /**
     * Runs when the user returns, for example from the pairing flow in ControllerActivity. If the
     * service reports a temporarily paired device, a DevicePairingDialog is added with on-demand
     * and forward navigation off. commitAllowingStateLoss avoids an exception if state was already
     * saved. Otherwise the pairing flag is simply cleared.
     */
    override fun onRestart() {
        super.onRestart()
        if(service?.tempPairedDevice!=null) {
            val deviceData = DevicePairingData("")
            deviceData.isOndemandWorkout = false
            deviceData.isForwardNavigationEnabled = false
            mDevicePairingDialog = DevicePairingDialog.newInstance(deviceData)
            mDevicePairingDialog?.attachListener(this)
            val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            transaction.add(mDevicePairingDialog!!, null)
            transaction.commitAllowingStateLoss()
        }
        else
            isDevicePairingInProgress = false
    }

    /**
     * Refreshes the Connect button and device icon, then clears the service's paired device for
     * the workout.
     */
    override fun onDevicePairedDialogClosed() {
        checkDeviceConnectionStatus()
        service?.setPairedDeviceInWorkout(null)
    }

    override fun onDevicePairedDialogClosedDueToWorkoutCancel(msg: String?) {
        showWaitingRoomEndedDialog(msg)
    }

    override fun onDevicePairedAndNavigatingOntoOngoingWorkoutScreen() {
    }

    override fun onDevicePairedAndNavigatingOntoWaitingRoom() {
    }

    override fun onStop() {
        super.onStop()
        // Stops dialog callbacks from reaching a stopped activity. onRestart attaches a listener
        // to the new dialog it creates.
        mDevicePairingDialog?.detachListener()
    }

    /**
     * Watch real time heart rate
     */
    private fun attachHeartbeatObserber() {
        workoutHelper?.heartRateLiveData?.observe(this, { heartBeat ->
            updateHeartRate(heartBeat)
        })
    }

    private fun attachActivityStatusObserber() {
        // Null or empty statuses are ignored, and so is any status outside the four handled below.
        workoutHelper?.activityStatusLiveData?.observe(this, {
            it?.let { activityStatusModel ->
                if (!activityStatusModel.status.isNullOrEmpty()) {
                    val status = activityStatusModel.status
                    when {
                        status == "STARTED" -> {
                            if (!isActivityStartedEventInProgress) {
                                isActivityStartedEventInProgress = true
                                navigateToOnGoingScreen()
                            }
                        }
                        status.equals("WAITING_ROOM_ENDED") -> {
                            showWaitingRoomEndedDialog(getString(R.string.text_waiting_room_ended))
                        }
                        status.equals("USER_REMOVED") -> {
                            showBootedOutDialog()
                        }
                        // ENDED closes the screen and opens home without showing a dialog.
                        status.equals("ENDED") -> {
                            closeActivity()
                            HomeActivity.start(this)
                        }
                    }
                }
            }
        })
    }

    /**
     * A null message falls back to the generic ended text. The dialog cannot be cancelled, so the
     * user must tap OK, which detaches the helper observers, opens home and closes this screen.
     */
    private fun showWaitingRoomEndedDialog(msg: String?) {
        val message = if (msg != null) msg else getString(R.string.text_waiting_room_ended)
        dialog?.dismiss()
        dialog = SingleButtonDialog.SingleButtonDialogBuilder(this)
            .setMessage(message)
            .setPositiveListener(
                getString(R.string.text_ok),
                object : SingleButtonDialog.SingleButtonDialogListener {
                    override fun onClick() {
                        workoutHelper?.detachWorkoutHelperObserber()
                        HomeActivity.start(this@WaitingRoomActivity)
                        closeActivity()
                    }
                })
            .setCancelable(false)
            .show()
    }

    private fun showBootedOutDialog() {
        showWaitingRoomEndedDialog(getString(R.string.text_user_boot_out_msg))
    }

    /**
     * The flag is set before leaving, so a STARTED status received while pairing does not
     * navigate. ScreenOpenedFrom.WAITING_ROOM is passed under the "screenOpenedFrom" key to
     * findDeviceFragment.
     */
    private fun launchDevicePairingFlow() {
        isDevicePairingInProgress = true

        val data = Bundle()
        data.putSerializable("screenOpenedFrom", ScreenOpenedFrom.WAITING_ROOM)
        ControllerActivity.start(this, R.id.findDeviceFragment, data)
    }

    /**
     * Update heart rate and the color based on the threshold
     *
     * @param heartBeat current heart beat
     */
    private fun updateHeartRate(heartBeat: Int?) {
        // Null, zero or negative readings leave the previous value and color on screen.
        if (heartBeat != null && heartBeat > 0) {
            val strengthColor =
                workoutHelper?.userData?.maxHeartRate!!.let {
                    HeartbeatUtill.getHeartBeatColor(
                        this@WaitingRoomActivity,
                        it, heartBeat
                    )
                }

            tvHeartRate.text = "" + heartBeat
            tvHeartRate.setTextColor(strengthColor)
            tvHeartRate.setPadding(0, 0, 0, 0)
            ImageViewCompat.setImageTintList(
                ivHeartRateIcon,
                ColorStateList.valueOf(strengthColor)
            )

        }
    }

    private fun checkDeviceConnectionStatus() {
        // A device counts as connected only when it is present and its type is not NONE.
        val device = workoutHelper?.getOnGoingActivityModel()?.device
        if (device != null && device.deviceType != DeviceType.NONE)
            onDeviceConnected()
        else
            onDeviceNotConnected()
    }

    private fun onDeviceConnected() {
        attachHeartbeatObserber()
        btnConnect.hide()
        ivDeviceInfo.show()
        isDevicePairingInProgress = false
        ivDeviceInfo.setOnClickListener {
            showDeviceInfo()
        }
    }

    private fun onDeviceNotConnected() {
        // Clears the pairing flag on this path as well, so a later STARTED status can navigate.
        isDevicePairingInProgress = false
        btnConnect.show()
        ivDeviceInfo.hide()
    }

    private fun showDeviceInfo() {
        dismissDialog()

        // Shows the device name in the message when a device exists, otherwise asks the user to go
        // back and connect.
        val device = workoutHelper?.getOnGoingActivityModel()?.device
        val message =
            if (device != null) String.format(
                getString(R.string.text_connected_to),
                device.deviceName
            ) else getString(R.string.text_go_back_and_connect)
        dialog = SingleButtonDialog.SingleButtonDialogBuilder(this)
            .setMessage(message)
            .setPositiveListener(
                getString(R.string.text_ok),
                object : SingleButtonDialog.SingleButtonDialogListener {
                    override fun onClick() {
                    }
                })
            .setCancelable(true)
            .show()
    }

    /**
     * Reaches the member fragment through the adapter's first page. If the page is not that
     * fragment, nothing happens, and any exception is swallowed.
     */
    override fun updateBoard(board: BoardModel) {
        try {
            (viewPagerAdapter.getItem(0) as? WaitingRoomsMemberFragment)?.updateBoard(board)
        } catch (e: Exception) {
        }
    }

    private fun navigateToOnGoingScreen() {
        hideLoader()
        // Marks the local activity model as started before leaving, so the next screen sees the
        // new state.
        workoutHelper?.getOnGoingActivityModel()?.joinActivityData?.activity_status = "STARTED"
        // While pairing is underway, navigation is skipped and the guard is reset, so the next
        // STARTED emission tries again.
        if (isDevicePairingInProgress)
            isActivityStartedEventInProgress = false
        else {
            // isActivityStartedEventInProgress stays true here, so detachComponent leaves the
            // workout service running for the ongoing screen.
            OnGoingLandscapeActivity.startAndMakeItRoot(this)
            closeActivity()
        }
    }

    /**
     * Called after leaveActivity succeeds. A booted-out user sees the dialog, whose OK button goes
     * home; otherwise the screen just closes.
     */
    override fun afterLeaveActivitySuccess(isBootedOut: Boolean) {
        workoutHelper?.detachWorkoutHelperObserber()
        if (isBootedOut == true) {
            showBootedOutDialog()
        } else {
            closeActivity()
        }
    }

    override fun showNewMessageNotification(chatMessage: ChatMessage) {
        layoutNotification.visibility = View.VISIBLE
        // sender_name is asserted non-null, then truncated and camel-cased for the banner.
        val sender = Utility.truncateName(chatMessage.sender_name!!).toCamelCase()
        var text: String
        // An empty or null receiver_id selects the "to everyone" text; otherwise the
        // direct-message text is used.
        text = if (chatMessage.receiver_id.isNullOrEmpty()) String.format(
            Locale.US,
            getString(R.string.text_sender_name_to_everyone),
            sender
        ) else String.format(Locale.US, getString(R.string.text_sender_name_to_me_dm), sender)
        tvSender.text = text
        tvMessage.text = chatMessage.message

        // Each message restarts the timer. For example, messages at 0 ms and 1000 ms hide the
        // banner at 2500 ms, not 1500 ms.
        layoutNotification.removeCallbacks(hideNotificationRunnable)
        layoutNotification.postDelayed(hideNotificationRunnable, NOTIFICATION_TIMEOUT)
    }

    /**
     * Clears both dialog kinds and drops the pairing dialog reference, so onRestart builds a fresh
     * one.
     */
    private fun dismissDialog() {
        dialog?.dismiss()
        mDevicePairingDialog?.detachListener()
        mDevicePairingDialog?.dismiss()
        mDevicePairingDialog = null
    }

    /**
     * Back does not close the screen directly. It asks the view model to leave, passing the access
     * token, the session id and false, and closing happens in afterLeaveActivitySuccess.
     */
    override fun onBackPressed() {
        viewModel?.leaveActivity(
            workoutHelper?.userData?.access_token,
            workoutHelper?.getUserActivitySessionId(), false
        )
    }

    /**
     * Stops the workout service unless navigation to the ongoing screen has begun.
     */
    override fun detachComponent() {
        super.detachComponent()
        dismissDialog()
        viewModel?.detachObserver()
        if (!isActivityStartedEventInProgress) {
            ProviderService.stopWorkout(BaseApplication.appContext)
        }
    }
}
