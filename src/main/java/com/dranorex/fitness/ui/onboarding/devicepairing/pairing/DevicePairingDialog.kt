/*
 * Hosts the device-pairing flow as a dialog that a DevicePairingViewModel drives through
 * DeviceViewModelObserver callbacks. onCreate registers the dialog as observer and starts pairing
 * with the data from newInstance and the host activity's service. The view model then calls back
 * to ask for a Bluetooth permission, a device picker, a connection, or navigation to a workout
 * screen. Connection results arrive in onDeviceConnectionStatus, which hands the choice of next
 * screen back to the view model. An optional DevicePairingResultListener learns how the dialog
 * ended, and onDestroy unregisters the connection listener and the observer.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.pairing

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.core.app.TaskStackBuilder
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.companionDevices.CompanionDeviceToWorkoutListener
import com.dranorex.fitness.companionDevices.DeviceConnectionState
import com.dranorex.fitness.data.entity.DevicePairingData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.ui.activity.ongoing.OnGoingLandscapeActivity
import com.dranorex.fitness.ui.activity.ongoing.WorkoutHelper
import com.dranorex.fitness.ui.activity.waitingRoom.WaitingRoomActivity
import com.dranorex.fitness.ui.customview.DeviceSelectionDialog
import com.dranorex.fitness.ui.customview.ProgressDialog
import com.dranorex.fitness.ui.permission.SystemPermissionActivity
import com.dranorex.fitness.utill.AppLog

class DevicePairingDialog : DialogFragment(),
        DeviceViewModelObserver,
        CompanionDeviceToWorkoutListener,
        DeviceSelectionDialog.DeviceSelectionDialogCallback {

    companion object {

        /**
         * Key under which newInstance stores the pairing data and onCreate reads it back.
         */
        private const val ARG_KEY_OBJ = "ARG_KEY_OBJ"

        /**
         * Request code for the permission screen; onActivityResult reloads paired devices only
         * when a RESULT_OK comes back with this code.
         */
        private const val REQ_CODE_BLUETOOTH = 1000

        /**
         * Passing the data as fragment arguments, not through a constructor, lets it reach
         * onCreate again when the system re-creates the fragment.
         */
        public fun newInstance(model: DevicePairingData): DevicePairingDialog {
            val modalSheet = DevicePairingDialog()
            val arg = Bundle()
            arg.putParcelable(ARG_KEY_OBJ, model)
            modalSheet.arguments = arg
            return modalSheet
        }
    }

    /**
     * Optional; every call to it is null-safe, so the dialog runs without a listener.
     */
    private var mDevicePairingResultListener: DevicePairingResultListener? = null

    /**
     * Attaching listener
     */

    fun attachListener(listener: DevicePairingResultListener) {
        mDevicePairingResultListener = listener
    }

    /**
     * Detaching listener
     */
    fun detachListener() {
        mDevicePairingResultListener = null
    }

    interface DevicePairingResultListener {
        fun onDevicePairedDialogClosed()
        fun onDevicePairedDialogClosedDueToWorkoutCancel(msg: String?)
        fun onDevicePairedAndNavigatingOntoWaitingRoom()
        fun onDevicePairedAndNavigatingOntoOngoingWorkoutScreen()
    }

    /**
     * Set when a workout-cancel message arrives, so that onDestroy does not also report a normal
     * close.
     */
    private var isWokoukoutCanceled = false

    lateinit var viewModel: DevicePairingViewModel

    private var mProgressDialog: Dialog? = null

    /**
     * Every use casts this to BaseActivity, so the host activity must be a BaseActivity or the
     * cast throws ClassCastException.
     */
    private val lifecycleActivity get() = activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(
                this,
                ViewModelProviderFactory()
        ).get(DevicePairingViewModel::class.java)
        // The observer is attached before startDevicePairing, so callbacks raised while pairing
        // starts already reach this dialog.
        viewModel!!.attachObserver(this)
        // Null when no arguments were set; it is passed to the view model unchanged.
        val model = arguments?.getParcelable<DevicePairingData>(ARG_KEY_OBJ)
        viewModel.startDevicePairing(
                model,
                (lifecycleActivity as BaseActivity<*>).service
        )
    }

    override fun showError(msg: String?) {
        // A null message shows nothing.
        msg?.let { AppLog.showToast(requireContext(), it) }
    }

    override fun showActivityCancelError(message: String?) {
        isWokoukoutCanceled = true
        // The incoming message is forwarded to the listener.
        mDevicePairingResultListener?.onDevicePairedDialogClosedDueToWorkoutCancel(message)
    }

    override fun showLoader() {
        // Dismissing any current loader first keeps at most one progress dialog referenced.
        hideLoader()
        val progressDialog = ProgressDialog()
        mProgressDialog = progressDialog
                .show(requireContext())
    }

    override fun hideLoader() {
        // The reference is cleared only when the dialog is still showing; a dialog that exists but
        // is hidden stays referenced.
        if (null != mProgressDialog) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
                mProgressDialog = null
            }
        }
    }

    override fun checkBluetoothPermission() {
        // The permission screen's result returns to onActivityResult under REQ_CODE_BLUETOOTH.
        hideLoader()
        SystemPermissionActivity.start(
                this,
                3,
                false,
                REQ_CODE_BLUETOOTH
        )
    }

    override fun connectDeviceForWorkout(
            pairedDevice: PairedDevice,
            workoutHelper: WorkoutHelper
    ) {
        // Puts the chosen device on the ongoing activity model when one exists; the connect call
        // below reads the device back from that model, so both must be non-null there.
        workoutHelper.getOnGoingActivityModel()?.run {
            device = pairedDevice
        }
        // Registering before connecting ensures the connection result reaches
        // onDeviceConnectionStatus.
        workoutHelper.setDeviceConnectionStateListener(this)
        workoutHelper.let {
            it.connectDeviceForWorkout(it.getOnGoingActivityModel()!!.device!!)
        }
    }

    override fun showDeviceSelectionDialog(
            workoutHelper: WorkoutHelper,
            list: List<PairedDevice>
    ) {
        // The user's choice returns through onDeviceSelected or onDeviceNotSelected.
        hideLoader()
        val dialog = DeviceSelectionDialog(requireContext())
        dialog.show(
                list,
                this
        )
    }

    override fun onDeviceSelected(pairedDevice: PairedDevice) {
        // The loader stays up until onDeviceConnectionStatus hides it.
        showLoader()
        val service = (lifecycleActivity as BaseActivity<*>).service
        connectDeviceForWorkout(
                pairedDevice,
                service!!.workoutHelper
        )
    }

    override fun onDeviceNotSelected() {
        closeDialog()
    }

    /**
     * Handles one connection result. It clears the listener so later state changes no longer
     * arrive, copies isConnected onto the ongoing model and lets the view model pick the next
     * screen. For example, a failed connection shows its error message and stores
     * isDeviceConnected = false before the view model decides.
     */
    override fun onDeviceConnectionStatus(state: DeviceConnectionState) {
        hideLoader()
        (lifecycleActivity as BaseActivity<*>).service?.workoutHelper?.setDeviceConnectionStateListener(null)
        if (!state.isConnected) {
            showError(state.errorMessage)
        }
        (lifecycleActivity as BaseActivity<*>).service?.workoutHelper?.getOnGoingActivityModel()?.isDeviceConnected =
                state.isConnected

        viewModel.checkWorkoutScreenToNavigate(
                (lifecycleActivity as BaseActivity<*>).service!!.workoutHelper
        )
    }

    override fun navigateToWaitingScreen() {
        val intent = WaitingRoomActivity.getIntent(requireContext(), "")
        // When this activity is the task root, the waiting room starts with its parent stack built
        // beneath it; otherwise it is pushed onto the existing stack.
        if (requireActivity().isTaskRoot)
            TaskStackBuilder.create(requireActivity())
                    .addParentStack(WaitingRoomActivity::class.java)
                    .addNextIntent(intent)
                    .startActivities()
        else
            startActivity(intent)
        // The listener hears about the navigation first; because the cancel flag is unset,
        // onDestroy later also sends onDevicePairedDialogClosed.
        mDevicePairingResultListener?.onDevicePairedAndNavigatingOntoWaitingRoom()
        dismiss()
    }

    override fun navigateOntoOngoing(workoutHelper: WorkoutHelper) {
        mDevicePairingResultListener?.onDevicePairedAndNavigatingOntoOngoingWorkoutScreen()
        dismiss()
        OnGoingLandscapeActivity.start(requireActivity())
    }

    override fun navigateOntoOngoingAndMakeItRoot(
            workoutHelper: WorkoutHelper
    ) {
        // Same task-root rule as navigateToWaitingScreen; when not root, startAndMakeItRoot starts
        // the ongoing screen.
        if (requireActivity().isTaskRoot)
            TaskStackBuilder.create(requireActivity())
                    .addParentStack(OnGoingLandscapeActivity::class.java)
                    .addNextIntent(OnGoingLandscapeActivity.getIntent(requireContext()))
                    .startActivities()
        else
            OnGoingLandscapeActivity.startAndMakeItRoot(requireActivity())
        mDevicePairingResultListener?.onDevicePairedAndNavigatingOntoOngoingWorkoutScreen()
        dismiss()
    }

    override fun closeDialog() {
        hideLoader()
        dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideLoader()
        (lifecycleActivity as BaseActivity<*>).service?.workoutHelper?.setDeviceConnectionStateListener(null)
        viewModel.detachObserver()
        // Example: after showActivityCancelError the listener gets only the cancel callback; after
        // any other ending, including navigation, it gets onDevicePairedDialogClosed.
        if (!isWokoukoutCanceled) {
            mDevicePairingResultListener?.onDevicePairedDialogClosed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK closes the dialog, whatever the request code; an OK
        // result acts only for REQ_CODE_BLUETOOTH, reloading the paired devices.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQ_CODE_BLUETOOTH) {
                viewModel.getPairedDevicesForWorkout(
                        false,
                        (lifecycleActivity as BaseActivity<*>).service
                )
            }
        } else {
            closeDialog()
        }
    }

    /**
     * Required by CompanionDeviceToWorkoutListener; this dialog ignores workout-end and heart-rate
     * events.
     */
    override fun onWorkoutEndedFromWear() {}

    override fun onHeartBeatReceived(heartBeat: Int) {}


    override fun onSaveInstanceState(outState: Bundle) {
        // State is not saved
    }

}
