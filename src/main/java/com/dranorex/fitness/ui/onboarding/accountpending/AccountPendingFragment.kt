/*
 * Shows a pending-account screen for a studio and lets the user create an account or log in
 * through an external flow. attachComponent builds the view model and registers the fragment as
 * its observer, so the view model drives the screen by calling the observer methods here. initView
 * asks the view model for data, which comes back as studio info and one of three
 * message-and-button states. A button tap goes back to the view model with a create-or-login flag.
 * The view model then answers with a custom tab, a login activity, a dialog, or onward navigation
 * once setup succeeds.
 */
package com.dranorex.fitness.ui.onboarding.accountpending

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.extention.loadGymLogo
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.ui.customview.SingleButtonDialog
import com.dranorex.fitness.ui.onboarding.OnboardingNavigationController
import com.dranorex.fitness.ui.onboarding.login.mt.MtLoginActivity
import com.dranorex.fitness.utill.Utility

class AccountPendingFragment : BaseFragment<AccountPendingViewModel>(),
    View.OnClickListener, AccountPendingViewModelObserver {
    /**
     * Holds the dialog opened by showDialog, so it can be closed before a new one opens or when
     * the component detaches.
     */
    private var mDialog: Dialog? = null
    private var onBoardingNavigationController: OnboardingNavigationController? = null
    override fun getLayout(): Int {
        return R.layout.fragment_account_pending
    }

    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(
            this@AccountPendingFragment,
            ViewModelProviderFactory()
        )[AccountPendingViewModel::class.java]
        // Built here because it needs the hosting activity and the nav controller;
        // afterAccountSetupSuccess is its only user in this class.
        onBoardingNavigationController =
            OnboardingNavigationController(requireActivity() as Activity, findNavController())
        // Registered only after the view model exists; detachComponent undoes this registration.
        viewModel?.attachObserver(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        requireView().findViewById<Button>(R.id.btnCreateAccountOrLogin)
            .setOnClickListener(this@AccountPendingFragment)
        // Triggers the callbacks that fill in the logo, name, message and button. Every view model
        // call here uses the safe-call operator, so nothing happens if attachComponent has not set
        // the view model.
        viewModel?.checkAndSetData(false)
    }

    override fun setStudioInfo(studio: Studio) {
        requireView().findViewById<ImageView>(R.id.ivGymLogo).loadGymLogo(studio.logo_thumb)
        requireView().findViewById<TextView>(R.id.tvGymName)
            .setText(studio.studioName)
    }

    override fun showLoginOnMarianaTekView() {
        requireView().findViewById<TextView>(R.id.tvMessage)
            .setText(R.string.text_login_on_mariana_tek)

        // The three show...View methods share one button: each makes it visible and sets its
        // label, and onClick later reads that label back to decide which action was chosen.
        requireView().findViewById<Button>(R.id.btnCreateAccountOrLogin).show()
        requireView().findViewById<Button>(R.id.btnCreateAccountOrLogin).setText(R.string.text_login)
    }

    override fun showCreateAccountOnMarianaTekView() {
        requireView().findViewById<TextView>(R.id.tvMessage)
            .setText(R.string.text_create_account_on_mariana_tek)

        requireView().findViewById<Button>(R.id.btnCreateAccountOrLogin).show()
        requireView().findViewById<Button>(R.id.btnCreateAccountOrLogin)
            .setText(R.string.text_create_account)
    }

    override fun showCreateAccountOnMindBodyView() {
        requireView().findViewById<TextView>(R.id.tvMessage)
            .setText(R.string.text_create_account_on_mindbody)

        requireView().findViewById<Button>(R.id.btnCreateAccountOrLogin).show()
        requireView().findViewById<Button>(R.id.btnCreateAccountOrLogin)
            .setText(R.string.text_create_account)
    }

    override fun afterAccountSetupSuccess(userData: UserData) {
        onBoardingNavigationController?.navigateToRespectiveScreens(userData, TAG)
    }

    /**
     * Both create-account paths open the site URL given by the view model in a custom tab; no
     * result comes back to this fragment.
     */
    override fun navigateToCreateAccountOnMindBody(siteUrl: String) {
        Utility.openLinkInChromeCustomTab(requireContext(), siteUrl)
    }

    override fun navigateToCreateAccountOnMarianaTek(siteUrl: String) {
        Utility.openLinkInChromeCustomTab(requireContext(), siteUrl)
    }

    override fun navigateToLoginOnMarianaTek(bookActivityResponse: BookActivityResponse) {
        MtLoginActivity.startForResult(this, bookActivityResponse)
    }

    override fun showDialog(msg: String?) {
        // A null or empty message shows nothing and leaves any open dialog in place.
        if (msg.isNullOrEmpty()) {
            return
        }
        // Closes the previous dialog first, so mDialog refers only to the latest one.
        dismissDialog()
        mDialog = SingleButtonDialog.SingleButtonDialogBuilder(requireContext())
            .setMessage(msg)
             .setPositiveListener(
                getString(R.string.text_ok), null
            )
            .setCancelable(true)
            .show()
    }

    override fun onClick(v: View?) {
        // The non-null assertion throws if the listener is called with a null view.
        when (v!!.id) {
            R.id.btnCreateAccountOrLogin -> {
                // The button label tells whether it currently offers account creation or login
                val buttonText = requireView().findViewById<Button>(R.id.btnCreateAccountOrLogin)
                    .text.toString().trim()
                // For example, a label equal to text_create_account with surrounding spaces or
                // different letter case gives true, while a label of text_login gives false.
                val isCreateAccountTap =
                    buttonText.equals(getString(R.string.text_create_account), ignoreCase = true)
                viewModel?.createAccountOrLoginButtonClicked(isCreateAccountTap)
            }
        }
    }

    private fun dismissDialog() {
        if (mDialog != null) {
            if (mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result with request code 100 is handled. A missing payload is ignored;
        // otherwise the booking data is passed to generateMarianaTekAccessToken.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            val bookActivityResponse = MtLoginActivity.getBookingActivityData(data)
            if (bookActivityResponse != null) {
                viewModel?.generateMarianaTekAccessToken(bookActivityResponse)
            }

        }
    }

    override fun detachComponent() {
        // Undoes attachObserver and closes any open dialog before the base class runs its own
        // teardown.
        viewModel?.detachObserver()
        dismissDialog()
        super.detachComponent()
    }

    companion object {
        /**
         * Passed to navigateToRespectiveScreens to identify this screen.
         */
        val TAG: String = AccountPendingFragment::class.java.simpleName
    }
}
