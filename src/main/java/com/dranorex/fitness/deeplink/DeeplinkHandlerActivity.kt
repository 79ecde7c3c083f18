/*
 * Receives an incoming link intent, hands it to the view model, and reacts to the view model's
 * callbacks. Each callback hides the progress bar and then shows a two-button prompt, opens a
 * detail or pairing screen, or closes. Each prompt is stored in mDialog, and dismissPrompt runs
 * before every new prompt is built, so only one prompt is held at a time. Device pairing runs
 * through a DevicePairingDialog fragment whose result callbacks come back here. The observer is
 * attached in initView before the intent is handled, and detachComponent releases it along with
 * both dialogs.
 */
package com.dranorex.fitness.deeplink

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.ViewModelProvider

import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.DevicePairingData
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.activity.scheduling.detail.ClassDetailActivity
import com.dranorex.fitness.ui.customview.TwoButtonDialog
import com.dranorex.fitness.ui.home.HomeActivity
import com.dranorex.fitness.ui.onboarding.devicepairing.pairing.DevicePairingDialog

class DeeplinkHandlerActivity : BaseActivity<DeeplinkHandlerViewModel>(),
    DeeplinkHandlerViewModelObserver, DevicePairingDialog.DevicePairingResultListener {

    companion object {
        val TAG: String = DeeplinkHandlerActivity::class.java.simpleName
    }

    /**
     * Holds the prompt currently shown so it can be dismissed before another replaces it or when
     * the screen closes; null when no prompt is up.
     */
    private var mDialog: Dialog? = null
    /**
     * Set in onJoinActivity and kept so teardown can detach this activity as its listener and
     * dismiss it.
     */
    private var mDevicePairingDialog: DevicePairingDialog? = null

    override fun getLayout(): Int {
        return R.layout.activity_deeplink_handler
    }

    override fun setScreenTitle(title: String?) {
        findViewById<TextView>(R.id.tvTitle).text = title
    }

    override fun attachComponent() {
        viewModel = ViewModelProvider(this, ViewModelProviderFactory())[DeeplinkHandlerViewModel::class.java]
    }

    override fun initView(savedInstanceState: Bundle?) {
        setScreenTitle(getString(R.string.app_name))
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onClickBack()
            }
        })
        // Attached before handleDeeplink so any callback the view model fires while handling the
        // intent already reaches this activity.
        viewModel?.attachObserver(this)
        handleDeeplink(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * A null intent closes the screen at once; otherwise the view model decides which observer
     * callback follows.
     */
    private fun handleDeeplink(intent: Intent?) {
        if (intent == null) {
            onClickBack()
        } else {
            viewModel?.handleDeeplink(intent)
        }
    }


    //region show prompts

    private fun showSignupActionPrompt() {
        dismissPrompt()
        mDialog = TwoButtonDialog.TwoButtonDialogBuilder(this)
            .setMessage(getString(R.string.text_user_not_signed_in))
            .setPositiveListener(R.string.text_ok, object : TwoButtonDialog.TwoButtonDialogListener {
                override fun onClick() {
                    navigateToWelcomeScreen()
                }
            }).setNegativeListener(R.string.text_cancel, object : TwoButtonDialog.TwoButtonDialogListener {
                override fun onClick() {
                    onClickBack()
                }
            }).show()
    }

    private fun displayWorkoutCancelDialog(msg: String?) {
        dismissPrompt()
        findViewById<ProgressBar>(R.id.progressBar).hide()
        // A null or empty msg falls back to the generic not-available text, so the prompt never
        // shows a blank message.
        val message = if(msg.isNullOrEmpty()) getString(R.string.text_workout_not_available) else msg
        mDialog = TwoButtonDialog.TwoButtonDialogBuilder(this)
            .setMessage(message)
            .setPositiveListener(R.string.text_ok, object : TwoButtonDialog.TwoButtonDialogListener {
                override fun onClick() {
                    onClickBack()
                }
            }).show()
    }

    private fun showCompleteOnboardingPrompt() {
        dismissPrompt()
        findViewById<ProgressBar>(R.id.progressBar).hide()
        mDialog = TwoButtonDialog.TwoButtonDialogBuilder(this)
            .setMessage(getString(R.string.text_onboarding_pending))
            .setPositiveListener(R.string.text_ok, object : TwoButtonDialog.TwoButtonDialogListener {
                override fun onClick() {
                    navigateToOnBoardingSteps()
                }
            }).setNegativeListener(R.string.text_cancel, object : TwoButtonDialog.TwoButtonDialogListener {
                override fun onClick() {
                    onClickBack()
                }
            }).show()
    }

    /**
     * This prompt has only a positive button, so leaving it means going to the add-studio screen
     * or dismissing it some other way.
     */
    override fun displayCreateGymLinkReqPopup(gymName: String?) {
        dismissPrompt()
        findViewById<ProgressBar>(R.id.progressBar).hide()
        mDialog = TwoButtonDialog.TwoButtonDialogBuilder(this)
            .setMessage(getString(R.string.text_create_gym_link_req, gymName))
            .setPositiveListener(R.string.text_ok, object : TwoButtonDialog.TwoButtonDialogListener {
                override fun onClick() {
                    navigateToAddStudioScreen()
                }
            }).show()
    }

    override fun displayGymApprovalPendingPopup() {
        dismissPrompt()
        findViewById<ProgressBar>(R.id.progressBar).hide()
        mDialog = TwoButtonDialog.TwoButtonDialogBuilder(this)
            .setMessage(getString(R.string.text_gym_approval_pending))
            .setPositiveListener(R.string.text_ok, object : TwoButtonDialog.TwoButtonDialogListener {
                override fun onClick() {
                    navigateToHomeScreen()
                }
            }).show()
    }

    //endregion

    //region join activity
    override fun onJoinActivity(model: DevicePairingData) {
        findViewById<ProgressBar>(R.id.progressBar).hide()
        dismissPrompt()

        // Without an activity id there is nothing to pair with, so the screen closes directly; any
        // prompt was already dismissed two lines above.
        if(model.activityId.isNullOrEmpty()){
            closeActivity()
        } else {
            mDevicePairingDialog = DevicePairingDialog.newInstance(model)
            mDevicePairingDialog?.attachListener(this)
            supportFragmentManager.beginTransaction().apply {
                add(mDevicePairingDialog!!, null)
                // Allowing state loss lets the dialog be added even after the activity has saved
                // its state, where a plain commit would throw.
                commitAllowingStateLoss()
            }
        }
    }

    override fun openActivityDetail(activityData: ActivityData, parentActivityID: String?) {
        val activityDetailIntent = ClassDetailActivity.getIntent(this, activityData)
        // When this is the only activity in its task, as when launched from outside, the parent
        // stack of the detail screen is built first so back from detail lands in the app;
        // otherwise the existing back stack is reused.
        if (isTaskRoot) {
            TaskStackBuilder.create(this)
                .addParentStack(ClassDetailActivity::class.java)
                .addNextIntent(activityDetailIntent)
                .startActivities()
        } else {
            startActivity(activityDetailIntent)
        }
        // The handler closes itself once the detail screen has been launched.
        onClickBack()
    }
    //endregion

    private fun navigateToWelcomeScreen() {
        // The handler closes before the welcome screen is started; this activity is still passed
        // as the launch context.
        onClickBack()
        ControllerActivity.startToNavigate(this, R.id.welcomeFragment)
    }

    private fun navigateToOnBoardingSteps() {
        onClickBack()
        ControllerActivity.startFromNavigate(this, TAG)
    }

    private fun navigateToAddStudioScreen() {
        val args = Bundle()
        // Flags the add-studio flow as coming from a link and not from onboarding.
        args.putBoolean(ControllerActivity.KEY_DEEPLINK,true)
        args.putBoolean("isComingOnboarding",false)
        ControllerActivity.start(this, R.id.studioCodeFragment,args)
        onClickBack()
    }

    private fun navigateToHomeScreen(){
        // Home is started only when nothing sits below this activity in the task; otherwise
        // closing returns to the screen already there.
        if (isTaskRoot) {
            HomeActivity.start(this)
        }
        onClickBack()
    }

    //region DeeplinkHandlerViewModelObserver methods
    override fun displayUserNotSignedInError() {
        findViewById<ProgressBar>(R.id.progressBar).hide()
        showSignupActionPrompt()
    }

    override fun displayOnboardingNotCompleteError() {
        findViewById<ProgressBar>(R.id.progressBar).hide()
        showCompleteOnboardingPrompt()
    }

    override fun displayWorkoutNoLongerAvailableError(msg: String?) {
        findViewById<ProgressBar>(R.id.progressBar).hide()
        displayWorkoutCancelDialog(msg)
    }

    /**
     * An invalid link shows only a toast, with no prompt, and closes at once.
     */
    override fun displayInvalidLinkError() {
        findViewById<ProgressBar>(R.id.progressBar).hide()
        showToast(getString(R.string.text_invalid_url))
        onClickBack()
    }
    //endregion

    //region DevicePairingResultListener methods
    override fun onDevicePairedAndNavigatingOntoWaitingRoom() {}

    override fun onDevicePairedAndNavigatingOntoOngoingWorkoutScreen() {}

    /**
     * Closing the pairing dialog also closes this handler.
     */
    override fun onDevicePairedDialogClosed() {
        onClickBack()
    }

    /**
     * A workout cancelled during pairing reuses the same prompt as the view model's error
     * callback, including its fallback for a null or empty msg.
     */
    override fun onDevicePairedDialogClosedDueToWorkoutCancel(msg:String?) {
        displayWorkoutNoLongerAvailableError(msg)
    }
    //endregion

    //region dismiss prompt
    private fun dismissPrompt() {
        // Acts only when a prompt is held, and clearing the field means repeated calls do nothing.
        mDialog?.let {
            it.dismiss()
            it.cancel()
            mDialog = null
        }
    }

    private fun dismissPairingDialog() {
        // The listener is detached before dismissal so that the dialog no longer calls back into
        // this activity once it is torn down.
        mDevicePairingDialog?.let {
            it.detachListener()
            it.dismiss()
            mDevicePairingDialog = null
        }
    }

    /**
     * Most exit paths end here, so any open prompt is dismissed before the activity closes.
     */
    override fun onClickBack() {
        dismissPrompt()
        closeActivity()
    }

    /**
     * Detaching the observer and dropping both dialogs ensures that neither view model callbacks
     * nor dialog windows stay tied to this activity after it goes away.
     */
    override fun detachComponent() {
        super.detachComponent()
        viewModel?.detachObserver()
        dismissPrompt()
        dismissPairingDialog()
    }
    //endregion
}
