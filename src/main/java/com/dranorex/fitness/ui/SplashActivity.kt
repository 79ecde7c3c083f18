/*
 * Runs the app's start-up sequence on screen. SplashViewModel calls back through
 * SplashViewModelObserver, and this activity answers with device facts (device id, Play services,
 * FCM token), shows the rooted and update dialogs, and opens the next screen. initView starts the
 * sequence after attachComponent has created the view model and attached the observer;
 * detachComponent undoes that. At most one TwoButtonDialog is held, and each navigation finishes
 * the splash so Back does not return to it.
 */
package com.dranorex.fitness.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.config.ChangeAppIdUtil
import com.dranorex.fitness.config.ChangeEnvironmentUtil
import com.dranorex.fitness.config.Config
import com.dranorex.fitness.ui.customview.TwoButtonDialog
import com.dranorex.fitness.ui.home.HomeActivity
import com.dranorex.fitness.ui.onboarding.OnboardingNavigationController
import com.dranorex.fitness.utill.DeviceUtil
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityStandIn
import com.google.firebase.messaging.FirebaseMessagingStandIn

/**
 * The launcher. SplashViewModel drives the start-up checks (root, network, Play services, FCM
 * token, app versions, access-token login) and this screen hands off to welcome, onboarding or
 * home, then finishes.
 */
class SplashActivity : BaseActivity<SplashViewModel>(), SplashViewModelObserver {

    companion object {
        /**
         * Passed to ControllerActivity when starting onboarding.
         */
        val TAG: String = SplashActivity::class.java.simpleName
    }

    /**
     * Passed to checkAppType and checkForAccessToken.
     */
    private var onboardingNavigationController: OnboardingNavigationController? = null
    private var mDialog: TwoButtonDialog? = null

    override fun getLayout(): Int {
        return R.layout.activity_splash
    }

    override fun setScreenTitle(title: String?) {}

    override fun attachComponent() {
        // Attaching the observer right after creation lets the view model's callbacks reach this
        // activity once init runs.
        viewModel = ViewModelProvider(this, ViewModelProviderFactory())[SplashViewModel::class.java]
        viewModel?.attachObserver(this)
        // No nav host here: the controller is used only for the onboarding-complete check.
        onboardingNavigationController = OnboardingNavigationController(this, null)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A restart after the hidden environment or app id switch says which one is now in use.
        if (intent.getBooleanExtra(ChangeEnvironmentUtil.EXTRA_IS_ENVIRONMENT_CHANGED, false)) {
            showToast(getString(R.string.text_environment_changed, Config.getCurrentAppModeName()))
        } else if (intent.getBooleanExtra(ChangeAppIdUtil.EXTRA_IS_APP_ID_CHANGED, false)) {
            showToast(getString(R.string.text_app_id_changed, Config.getWhiteLabelAppId()))
        }
        // Starts the start-up checks; the results come back through the observer methods below.
        viewModel?.init()
    }

    override fun getUniqueDeviceId(): String? {
        return DeviceUtil.getUniqueID()
    }

    override fun showDeviceRootedAlert(mRootConfirmationListener: RootConfirmationListener) {
        // Closes any earlier dialog so mDialog holds only one; the new one cannot be cancelled, so
        // the user must pick proceed or exit.
        dismissDialog()
        mDialog = TwoButtonDialog.TwoButtonDialogBuilder(this)
            .setCancelable(false)
            .setMessage(R.string.text_device_rooted)
            .setPositiveListener(R.string.text_proceed, object : TwoButtonDialog.TwoButtonDialogListener {
                override fun onClick() {
                    mRootConfirmationListener.onProceed()
                }
            }).setNegativeListener(R.string.text_exit, object : TwoButtonDialog.TwoButtonDialogListener {
                override fun onClick() {
                    mRootConfirmationListener.onExit()
                }
            }).build()
        mDialog?.show()
    }

    override fun isPlayServiceAvailable(): Boolean {
        val resultCode = GoogleApiAvailabilityStandIn.getInstance().isGooglePlayServicesAvailable(this)
        // Any result other than SUCCESS, such as a missing or outdated Play services install,
        // shows an error and stops with false.
        if (resultCode != ConnectionResult.SUCCESS) {
            displayError(getString(R.string.error_play_services_unavailable))
            return false
        }
        return true
    }

    override fun fetchFcmToken() {
        // The listener runs later, so it first returns if the activity is already finishing.
        FirebaseMessagingStandIn.getInstance().getToken().addOnCompleteListener { task ->
            if (isFinishing) return@addOnCompleteListener
            // An empty token counts as a failure; the retry button calls fetchFcmToken again, as
            // often as the user taps it.
            if (task.isSuccessful && !task.result.isNullOrEmpty()) {
                Config.saveFcmToken(task.result)
                // Only a saved token lets the sequence go on to the app-type check.
                viewModel?.checkAppType(onboardingNavigationController)
            } else {
                displayErrorWithRetry(task.exception?.message ?: getString(R.string.text_try_again),
                    object : BaseView.OnErrorCallback {
                        override fun onErrorClick() {
                            fetchFcmToken()
                        }
                    })
            }
        }
    }

    override fun exit() {
        // finishAffinity closes this activity and those below it in the same task, leaving the
        // app.
        finishAffinity()
    }

    override fun openHomeScreen() {
        HomeActivity.start(this)
        // Finishing after starting the next screen keeps the splash out of the back stack.
        finish()
    }

    override fun openOnboardingFlow() {
        ControllerActivity.startFromNavigate(this, TAG)
        finish()
    }

    override fun openWelcomeScreen() {
        ControllerActivity.startToNavigate(this, R.id.welcomeFragment)
        finish()
    }

    /**
     * A critical update leaves only the store button; otherwise "later" goes on with the login
     * check.
     */
    override fun showAppUpdateDialog(isCritical: Boolean, title: String?, message: String?) {
        dismissDialog()
        val builder = TwoButtonDialog.TwoButtonDialogBuilder(this)
            .setCancelable(false)
            .setTitle(title)
            .setMessage(if (message.isNullOrEmpty()) getString(R.string.text_update_available) else message)
            .setPositiveListener(R.string.text_update, object : TwoButtonDialog.TwoButtonDialogListener {
                override fun onClick() {
                    openStoreListing()
                    // A critical update also closes the task, so the app can't be used without
                    // updating.
                    if (isCritical) finishAffinity()
                }
            })
        if (!isCritical) {
            builder.setNegativeListener(R.string.text_later, object : TwoButtonDialog.TwoButtonDialogListener {
                override fun onClick() {
                    viewModel?.checkForAccessToken(onboardingNavigationController)
                }
            })
        }
        mDialog = builder.build()
        mDialog?.show()
    }

    private fun openStoreListing() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    private fun dismissDialog() {
        mDialog?.dismiss()
        // Clearing the field lets detachComponent and the next dialog skip one already closed.
        mDialog = null
    }

    override fun detachComponent() {
        super.detachComponent()
        // Detaching stops the view model from calling back into this activity after it is torn
        // down; the dialog is closed with it.
        viewModel?.detachObserver()
        dismissDialog()
    }
}
