/*
 * Runs a two-step password change screen. First the user enters the old password, and submit asks
 * the view model to check it. When the view model calls showNewPasswordField, the old field is
 * locked and greyed and the new-password section appears. Submit then sends the old and new
 * passwords, unless they match, in which case the error message shows instead. Each change in
 * either field goes through validationPassword, which sets whether submit is enabled and, once the
 * new section shows, ticks the length and number-or-special checklist.
 */
package com.dranorex.fitness.ui.settings.accountdetails.changepassword

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.onChangePassword
import com.dranorex.fitness.extention.isPassLength
import com.dranorex.fitness.extention.isPassSpecial
import com.dranorex.fitness.extention.isPassword
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.utill.AsteriskPasswordTransformationMethod
import com.dranorex.fitness.utill.Utility

import kotlinx.android.synthetic.main.fragment_change_password.*

class ChangePasswordFragment : BaseFragment<ChangePasswordFragmentViewModel>(),
    ChangePasswordViewModelObserver {

    override fun getLayout(): Int = R.layout.fragment_change_password
    override fun isHideKeyBoardOnOutSideTouch(): Boolean = true
    // Set by the show or hide toggle to true only when the new-password toggle was the last one
    // pressed; validationPassword reads it and clears it.
    private var isShowHidePasswordCLicked: Boolean = false

    override fun attachComponent() {
        super.attachComponent()
        // Gets the view model from the shared factory and registers this fragment as its observer.
        viewModel = ViewModelProvider(this, ViewModelProviderFactory()).get(ChangePasswordFragmentViewModel::class.java)
        viewModel?.attachObserver(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)

        etOldPassword.transformationMethod = AsteriskPasswordTransformationMethod()
        etNewPassword.transformationMethod = AsteriskPasswordTransformationMethod()

        etOldPassword.onChangePassword { validationPassword(it) }
        etNewPassword.onChangePassword { validationPassword(it) }

        btnSubmit.setOnClickListener { onSubmitClick() }

        tvShowHideOldPass.setOnClickListener { showHidePass(tvShowHideOldPass, etOldPassword, false) }
        tvShowHideNewPass.setOnClickListener { showHidePass(tvShowHideNewPass, etNewPassword, true) }
    }

    private fun showHidePass(tvShowHide: TextView, etPassword: EditText, isForNewPassword: Boolean) {
        isShowHidePasswordCLicked = isForNewPassword
        // The label text itself is the state: if it reads the show string, the password is masked,
        // so it is revealed and the label switches to hide; otherwise it is masked again.
        if (tvShowHide.text.toString() == getString(R.string.text_show)) {
            tvShowHide.setText(R.string.text_hide)
            tvShowHide.setTextColor(requireContext().getColorCompat(R.color.color_CDCCCC))
            tvShowHide.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hide_pass, 0, 0, 0)
            etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            tvShowHide.setText(R.string.text_show)
            tvShowHide.setTextColor(requireContext().getColorCompat(R.color.primaryTextColor))
            tvShowHide.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_show_pass, 0, 0, 0)
            etPassword.transformationMethod = AsteriskPasswordTransformationMethod()
        }
        // Puts the caret at the end of the text after the transformation has been swapped.
        etPassword.setSelection(etPassword.text.toString().length)
    }

    private fun validationPassword(password: String) {
        // Normally any edit hides the error; the first call after pressing the new-password toggle
        // leaves it as it is and only clears the flag.
        if (!isShowHidePasswordCLicked) {
            tvErrorMessage.hide()
        } else isShowHidePasswordCLicked = false

        // Submit follows whichever field last reported a change.
        btnSubmit.isEnabled = password.isPassword()

        // The checklist only tracks input once the new-password section is shown.
        if (llNewPasswordLayout.visibility == View.VISIBLE) {
            ctvCharacterLong.isChecked = password.isPassLength()
            ctvNumberSpecial.isChecked = password.isPassSpecial()
        }
    }

    override fun showNewPasswordField() {
        etOldPassword.isEnabled = false
        tvShowHideOldPass.isEnabled = false

        etOldPassword.setTextColor(requireContext().getColorCompat(R.color.color_808080))
        tvShowHideOldPass.setTextColor(requireContext().getColorCompat(R.color.color_808080))
        tvShowHideOldPass.compoundDrawables[0].colorFilter = PorterDuffColorFilter(
            requireContext().getColorCompat(R.color.color_808080),
            PorterDuff.Mode.SRC_IN
        )

        etOldPassword.setCompoundDrawablesWithIntrinsicBounds(
            null, null, Utility.getTintedDrawable(requireContext(), R.drawable.ic_tick,
                R.color.color_808080, requireContext().resources.getDimension(R.dimen.dimen_19dp).toInt(), requireContext().resources.getDimension(R.dimen.dimen_14dp).toInt()),
            null
        )

        llNewPasswordLayout.show()
        // Validating an empty string resets the submit button and checklist for the still-empty
        // new password.
        validationPassword("")
    }

    override fun afterChangePasswordSuccess() {
        findNavController().navigate(R.id.action_changePasswordFragment_to_changePasswordSuccessFragment)
    }

    private fun onSubmitClick() {
        // Whether the new-password section is visible tells which step submit belongs to.
        if (llNewPasswordLayout.visibility == View.VISIBLE) {
            setPassword()
        } else {
            viewModel?.checkOldPassword(etOldPassword.text.toString())
        }
    }

    private fun setPassword() {
        // A new password equal to the old one shows the error and returns before the loader and
        // the view model call.
        if (etOldPassword.text.toString() == etNewPassword.text.toString()) {
            tvErrorMessage.show()
            return
        }
        showLoader()
        viewModel?.setNewPassword(etOldPassword.text.toString(), etNewPassword.text.toString())
    }

    override fun detachComponent() {
        // Drops this fragment as observer before the base teardown runs.
        viewModel?.detachObserver()
        super.detachComponent()
    }
}
