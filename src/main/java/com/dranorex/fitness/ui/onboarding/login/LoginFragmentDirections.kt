/*
 * Supplies NavDirections for the login-to-forgot-password action, the same action id LoginFragment
 * navigates to directly; the class itself cannot be instantiated.
 */
package com.dranorex.fitness.ui.onboarding.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dranorex.fitness.R

class LoginFragmentDirections private constructor() {
    companion object {
        fun actionLoginFragmentToForgotPasswordFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_loginFragment_to_forgotPasswordFragment)
        }
    }
}
