/*
 * Shows the address the reset link went to and offers two actions: opening a mail app or resending
 * the link. The email comes from the fragment arguments in onCreate, and initView displays it and
 * starts a resend cooldown at once. Resend calls getForgotPasswordLink with true, so success
 * passes through updateResendAttempt. The view model then calls enableDisableResendOption, which
 * toggles tvResendEmail. This fragment owns its own view model instance, separate from the form
 * screen's.
 */
package com.dranorex.fitness.ui.onboarding.forgotpassword

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import kotlinx.android.synthetic.main.fragment_forgot_password_success.view.*

class ForgotPasswordSuccessFragment : BaseFragment<ForgotPasswordFragmentViewModel>(),
    View.OnClickListener, ForgotPasswordViewModelObserver {

    companion object {
        val TAG: String = ForgotPasswordSuccessFragment::class.java.simpleName
    }

    private var email = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key "email" matches the one written by ForgotPasswordFragment and
            // ForgotPasswordFragmentDirections.
            email = it.getString("email", null)
        }
    }

    override fun getLayout() = R.layout.fragment_forgot_password_success

    override fun attachComponent() {
        super.attachComponent()
        setViewModel(
            ViewModelProvider(this, ViewModelProviderFactory()).get(
                ForgotPasswordFragmentViewModel::class.java
            )
        )
        viewModel?.attachObserver(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        requireView().tvEmail.text = email
        requireView().btnOpenEmail.setOnClickListener(this)
        requireView().tvResendEmail.setOnClickListener(this)

        // Resend is disabled as soon as the screen first appears and enabled again after 30
        // seconds. This first cooldown does not add to the resend count.
        viewModel?.enableResendOptionAfterTimeOut()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnOpenEmail -> {
                openGmailApp()
            }
            R.id.tvResendEmail -> {
                // Resends to the address shown in tvEmail, which came from the arguments.
                viewModel?.getForgotPasswordLink(requireView().tvEmail.text.toString(), true)
            }
        }
    }

    private fun openGmailApp() {
        // getLaunchIntentForPackage returns null when that package is not installed or has no
        // launchable activity, and that case leads to the error branch.
        val launchIntent =
            requireContext().packageManager
                .getLaunchIntentForPackage("com.google.android.gm")
        if (launchIntent != null) {
            requireContext().startActivity(launchIntent)
            // This screen is popped after launching the other app, so coming back lands on the
            // previous destination.
            findNavController().popBackStack()
        } else {
            val errorMessage = getString(R.string.error_gmail_app_not_found)
            displayError(errorMessage)
        }
    }

    override fun enableDisableResendOption(isEnable: Boolean) {
        // The view model calls this with false when a cooldown starts or the limit is reached, and
        // with true on the main thread when a cooldown ends.
        requireView().tvResendEmail.isEnabled = isEnable
    }

    override fun afterSendForgotPasswordLinkSuccess() {

    }

    override fun detachComponent() {
        viewModel?.detachObserver()
        super.detachComponent()
    }

}
