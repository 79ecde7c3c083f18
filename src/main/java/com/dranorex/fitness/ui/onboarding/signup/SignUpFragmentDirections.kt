/*
 * Builds the navigation action from sign-up to login, packing the isFromSignUp flag into the
 * argument Bundle under the key SignUpFragment also uses directly.
 */
package com.dranorex.fitness.ui.onboarding.signup

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dranorex.fitness.R

class SignUpFragmentDirections private constructor() {
  private data class ActionSignUpFragmentToLoginFragment(
    val isFromSignUp: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_signUpFragment_to_loginFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The flag is false unless the caller passes true.
      result.putBoolean("isFromSignUp", this.isFromSignUp)
      return result
    }
  }

  companion object {
    fun actionSignUpFragmentToLoginFragment(isFromSignUp: Boolean = false): NavDirections =
        ActionSignUpFragmentToLoginFragment(isFromSignUp)
  }
}
