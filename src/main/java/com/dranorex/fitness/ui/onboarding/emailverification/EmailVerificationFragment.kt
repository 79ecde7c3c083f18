/*
 * Shows the email verification step of onboarding and lets the user open Gmail, resend the link or
 * change the address. The view model reports back through the observer callbacks: setUserData
 * fills the message, enableDisableResendOption toggles the resend link, and
 * onResendEmailVerificationLinkSuccess shows a dialog. The observer is attached in attachComponent
 * and detached in onDestroyView. Once the observed user data says the email is verified, the
 * onboarding navigation controller decides the next screen. A successful return from the change
 * email activity asks the view model to reload.
 */
package com.dranorex.fitness.ui.onboarding.emailverification

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.applyLinks
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.ui.customview.SingleButtonDialog
import com.dranorex.fitness.ui.onboarding.OnboardingNavigationController
import com.dranorex.fitness.ui.onboarding.emailverification.changeemail.ChangeEmailActivity

class EmailVerificationFragment :
  BaseFragment<EmailVerificationFragmentViewModel>(),
  View.OnClickListener, EmailVerificationFragmentViewModelObserver {

  // Properties
  private var mSingleButtonDialog: Dialog? = null
  /**
   * Created in attachComponent from the host activity and nav controller; it stays null before
   * then.
   */
  private var onBoardingNavigationController: OnboardingNavigationController? = null

  companion object {
    val TAG: String = EmailVerificationFragment::class.java.simpleName
  }

  override fun attachComponent() {
    super.attachComponent()
    viewModel = ViewModelProvider(this, ViewModelProviderFactory())
        .get(EmailVerificationFragmentViewModel::class.java)
    onBoardingNavigationController =
        OnboardingNavigationController(requireActivity(), findNavController())

    // The callbacks use requireView(), which throws when there is no view, so this registration is
    // undone in onDestroyView.
    viewModel?.attachObserver(this)
  }

  override fun getLayout(): Int {
    return R.layout.fragment_email_verification
  }

  override fun initView(view: View, savedInstanceState: Bundle?) {
    setToolbarVisibility(true)
    // Set listeners
    requireView().findViewById<Button>(R.id.btnOpenEmail).setOnClickListener(this)
    requireView().findViewById<View>(R.id.tvResendEmail).setOnClickListener(this)
    requireView().findViewById<View>(R.id.tvEditEmail).setOnClickListener(this)
    // Loads the user data that setUserData and the observer below consume.
    viewModel?.checkAndSetUserData()
    viewModel?.mUserLiveData?.observe(viewLifecycleOwner, Observer {
      // Only an explicit true navigates; a null user, a null flag or false leaves the user on this
      // screen.
      if (it != null && it.is_email_verified != null && it.is_email_verified == true) {
        onBoardingNavigationController?.navigateToRespectiveScreens(it, TAG)
      }
    })
  }

  /**
   * Nothing is shown when the email is null.
   */
  override fun setUserData(userData: UserData) {
    userData.email?.let {
      // Set text to textview
      val emailVerificationMsg: String =
        String.format(getString(R.string.text_email_verification_message), it)
      val textView: TextView = requireView().findViewById<View>(R.id.tvEmail) as TextView
      textView.text = emailVerificationMsg

      // Show the email bold and without underline
      val link = Link(it)
      link.typeface = Typeface.createFromAsset(context?.assets, "font/Avenir-Heavy.ttf")
      link.setTextColor(requireContext().getColorCompat(R.color.color_FFFFFF))
      link.setHighlightAlpha(0f)
      link.setTextColorOfHighlightedLink(
          requireContext().getColorCompat(R.color.color_FFFFFF)
      )
      link.setBold(true)
      link.setUnderlined(false)
      link.clickListener = null

      val tvEmail: TextView? = requireView().findViewById(R.id.tvEmail) as? TextView
      tvEmail!!.applyLinks(link)
    }
  }

  override fun onResendEmailVerificationLinkSuccess() {
    dismissSingleButtonDialog()
    // Any earlier dialog is dismissed first, so this field only ever holds one visible dialog.
    mSingleButtonDialog =
      SingleButtonDialog.SingleButtonDialogBuilder(requireContext()).setMessage(
          R.string.text_resend_email_msg_success
      ).setPositiveListener(
          getString(R.string.text_ok),
          null
      ).setCancelable(true).show()
  }

  private fun dismissSingleButtonDialog() {
    if (mSingleButtonDialog != null) {
      if (mSingleButtonDialog!!.isShowing) {
        mSingleButtonDialog!!.dismiss()
      }
    }
  }

  override fun enableDisableResendOption(isEnable: Boolean) {
    requireView().findViewById<View>(R.id.tvResendEmail).isEnabled = isEnable
  }

  override fun onClick(v: View?) {
    // Only the three views registered in initView have this listener; any other id does nothing.
    when (v!!.id) {
      R.id.btnOpenEmail -> {
        openGmailApp()
      }
      R.id.tvResendEmail -> {
        viewModel?.resendEmailVerificationLink()
      }

      R.id.tvEditEmail -> {
        ChangeEmailActivity.startForResult(this)
      }

      else -> {
      }
    }
  }

  private fun openGmailApp() {
    val launchIntent =
      requireContext().packageManager.getLaunchIntentForPackage("com.google.android.gm")
    if (launchIntent != null) {
      requireContext().startActivity(launchIntent)
      // This screen is removed from the back stack after Gmail is launched, so coming back lands
      // on the previous destination.
      findNavController().popBackStack()
    } else {
      // No launch intent means Gmail isn't installed; the screen stays and an error is shown.
      displayError(getString(R.string.error_gmail_app_not_found))
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only a successful result for REQ_CODE_CHANGE_EMAIL refreshes the data. Cancelled or other
    // results change nothing.
    if (requestCode == ChangeEmailActivity.REQ_CODE_CHANGE_EMAIL && Activity.RESULT_OK == resultCode) {
      viewModel?.afterChangeEmail()
    }
  }

  override fun onDestroyView() {
    // Detaches before super tears down the view, so no callback reaches a missing view.
    viewModel?.detachObserver()
    super.onDestroyView()
  }
}
