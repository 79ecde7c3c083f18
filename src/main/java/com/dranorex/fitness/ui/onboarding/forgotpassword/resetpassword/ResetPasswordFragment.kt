/*
 * Lets the user choose a new password, using a token taken from the navigation arguments. onCreate
 * reads the token, and attachComponent builds the view model and registers this fragment as its
 * observer. initView wires live validation and the submit button. On success the view model calls
 * afterSettingNewPasswordSuccess, which moves to the success screen, and detachComponent
 * unregisters the observer before the base teardown runs.
 */
package com.dranorex.fitness.ui.onboarding.forgotpassword.resetpassword

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.extention.isPassLength
import com.dranorex.fitness.extention.isPassSpecial
import com.dranorex.fitness.extention.isPassword
import com.dranorex.fitness.extention.onChangePassword

class ResetPasswordFragment : BaseFragment<ResetPasswordFragmentViewModel>(), ResetPasswordViewModelObserver {
    private var token: String? = null
    override fun isHideKeyBoardOnOutSideTouch(): Boolean = true
    override fun getLayout(): Int = R.layout.fragment_reset_password

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When there is no arguments bundle, token stays null; when a bundle lacks "token",
        // fromBundle throws.
        arguments?.let {
            val args = ResetPasswordFragmentArgs.fromBundle(it)
            token = args.token
        }
    }

    override fun attachComponent() {
        super.attachComponent()


        viewModel = ViewModelProvider(
            this,
            ViewModelProviderFactory()
        ).get(ResetPasswordFragmentViewModel::class.java)
        // This must come after the assignment above, because the view model reports the loader,
        // errors and success only through the registered observer.
        viewModel?.attachObserver(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        requireView().findViewById<EditText>(R.id.etNewPassword).transformationMethod = HideReturnsTransformationMethod.getInstance()
        // Every text change rechecks the password, so the submit button and the hint checkmarks
        // follow the current input.
        requireView().findViewById<EditText>(R.id.etNewPassword).onChangePassword { validatePasswordField(it) }
        requireView().findViewById<Button>(R.id.btnSubmit).setOnClickListener { viewModel?.setNewPassword(token!!, requireView().findViewById<EditText>(R.id.etNewPassword).text.toString()) }
    }

    private fun validatePasswordField(password: String) {
        requireView().let { v ->
            v.findViewById<Button>(R.id.btnSubmit).isEnabled = password.isPassword()
            v.findViewById<CheckedTextView>(R.id.ctvCharacterLong).isChecked = password.isPassLength()
            v.findViewById<CheckedTextView>(R.id.ctvNumberSpecial).isChecked = password.isPassSpecial()
        }
    }

    override fun afterSettingNewPasswordSuccess() {
        findNavController().navigate(R.id.action_resetPasswordFragment_to_resetPasswordSuccessFragment)
    }

    override fun detachComponent() {
        // Clearing the observer first means the view model's null-safe callbacks reach nothing
        // after the base teardown.
        viewModel?.detachObserver()
        super.detachComponent()
    }


}
