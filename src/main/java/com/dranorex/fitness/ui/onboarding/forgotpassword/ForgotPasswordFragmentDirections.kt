/*
 * Builds typed navigation actions to the success screen. The companion factory wraps an email in a
 * private data class. Its getActionId names the navigation action, and its getArguments packs the
 * email under "email", the key the success fragment reads back.
 */
package com.dranorex.fitness.ui.onboarding.forgotpassword

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dranorex.fitness.R

class ForgotPasswordFragmentDirections private constructor() {
  private data class ActionForgotPasswordFragmentToForgotPasswordSuccessFragment(
    val email: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_forgotPasswordFragment_to_forgotPasswordSuccessFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("email", this.email)
        return result
      }
  }

  companion object {
    fun actionForgotPasswordFragmentToForgotPasswordSuccessFragment(email: String): NavDirections =
        ActionForgotPasswordFragmentToForgotPasswordSuccessFragment(email)
  }
}
