/*
 * Builds navigation directions out of the change password screen; its one factory returns the
 * argument-free action to the success screen.
 */
package com.dranorex.fitness.ui.settings.accountdetails.changepassword

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.dranorex.fitness.R

class ChangePasswordFragmentDirections private constructor() {

    companion object {
        fun actionChangePasswordFragmentToChangePasswordSuccessFragment(): NavDirections {

            val action: Int = R.id.action_changePasswordFragment_to_changePasswordSuccessFragment

            return ActionOnlyNavDirections(action)
        }
    }
}
