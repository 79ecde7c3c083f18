/*
 * Supplies the navigation action from the reset-password screen to its success screen; the action
 * takes no arguments, so only its id is needed.
 */
package com.dranorex.fitness.ui.onboarding.forgotpassword.resetpassword

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dranorex.fitness.R

class ResetPasswordFragmentDirections private constructor() {
  companion object {
    fun actionResetPasswordFragmentToResetPasswordSuccessFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_resetPasswordFragment_to_resetPasswordSuccessFragment)
  }
}
