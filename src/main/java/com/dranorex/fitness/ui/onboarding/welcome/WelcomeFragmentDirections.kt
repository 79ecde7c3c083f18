/*
 * Builds NavDirections for the two actions that leave the welcome screen. The class cannot be
 * instantiated, so callers use the companion factories. The login action carries one Boolean
 * argument under the key "isFromSignUp", which defaults to false; the sign-up action carries no
 * arguments.
 */
package com.dranorex.fitness.ui.onboarding.welcome

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dranorex.fitness.R

class WelcomeFragmentDirections private constructor() {
    private data class ActionWelcomeFragmentToLoginFragment(val isFromSignUp: Boolean = false) : NavDirections {
        override fun getActionId(): Int = R.id.action_welcomeFragment_to_loginFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("isFromSignUp", this.isFromSignUp)
            return result
        }
    }

    companion object {
        fun actionWelcomeFragmentToLoginFragment(isFromSignUp: Boolean = false): NavDirections =
            ActionWelcomeFragmentToLoginFragment(isFromSignUp)

        fun actionWelcomeFragmentToSignUpFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_welcomeFragment_to_signUpFragment)
    }
}
