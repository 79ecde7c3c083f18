/*
 * Shows the confirmation after a password reset, with the toolbar hidden. Its back-to-login button
 * pops the back stack, returning to the previous destination instead of navigating to a fixed
 * screen.
 */
package com.dranorex.fitness.ui.onboarding.forgotpassword.resetpassword

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.navigation.fragment.findNavController
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.BaseViewModel

class ResetPasswordSuccessFragment : BaseFragment<BaseViewModel<*>>() {
    override fun getLayout(): Int = R.layout.fragment_reset_password_success

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(false)
        requireView().findViewById<Button>(R.id.btnBackToLogin).setOnClickListener { findNavController().popBackStack() }
    }
}
