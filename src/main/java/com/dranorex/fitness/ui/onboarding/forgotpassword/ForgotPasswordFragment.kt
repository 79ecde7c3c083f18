/*
 * Collects an email address for a password reset and asks the view model to send the reset link,
 * then moves to the success screen. The fragment registers itself as the view model's observer in
 * attachComponent and clears that link in detachComponent, so callbacks only reach it while it is
 * attached. Typing updates the submit button. A click sends the request with isFromSuccessScreen
 * false, so a successful reply arrives through afterSendForgotPasswordLinkSuccess rather than
 * through the resend counter.
 */
package com.dranorex.fitness.ui.onboarding.forgotpassword

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.isEmail
import com.dranorex.fitness.extention.onChangeEmail
import kotlinx.android.synthetic.main.fragment_forgot_password.view.*

class ForgotPasswordFragment : BaseFragment<ForgotPasswordFragmentViewModel>(),
    View.OnClickListener, ForgotPasswordViewModelObserver {

    companion object {
        val TAG: String = ForgotPasswordFragment::class.java.simpleName
    }

    override fun getLayout() = R.layout.fragment_forgot_password

    override fun attachComponent() {
        super.attachComponent()
        // The provider is scoped to this fragment, so this screen gets its own view model
        // instance. The success screen builds a separate one, and the resend count is not shared
        // between them.
        setViewModel(
            ViewModelProvider(this, ViewModelProviderFactory()).get(
                ForgotPasswordFragmentViewModel::class.java
            )
        )
        viewModel?.attachObserver(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        // Each edit clears any earlier error and enables submit only while the current text passes
        // isEmail.
        requireView().etEmail.onChangeEmail {
            requireView().tvErrorMessage.hide()
            requireView().btnSubmit.isEnabled = it.isEmail()
        }
        requireView().btnSubmit.setOnClickListener(this)
    }

    override fun isHideKeyBoardOnOutSideTouch(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnSubmit -> {
                // Passing false marks this as the first request, so success triggers navigation
                // instead of a resend cooldown.
                viewModel?.getForgotPasswordLink(requireView().etEmail.text.toString(), false)
            }
        }
    }

    override fun afterSendForgotPasswordLinkSuccess() {
        // The email is read again from the field at success time and passed under the key "email",
        // which ForgotPasswordSuccessFragment reads in onCreate.
        val bundleData =
            bundleOf(
                "email" to
                        requireView().etEmail.text.toString()
            )
        this.findNavController().navigate(
            R.id.action_forgotPasswordFragment_to_forgotPasswordSuccessFragment, bundleData
        )
    }

    override fun detachComponent() {
        // The observer is detached before the base teardown, so replies that arrive later are
        // dropped instead of touching a destroyed view.
        viewModel?.detachObserver()
        super.detachComponent()
    }

    override fun enableDisableResendOption(isEnable: Boolean) {

    }
}
