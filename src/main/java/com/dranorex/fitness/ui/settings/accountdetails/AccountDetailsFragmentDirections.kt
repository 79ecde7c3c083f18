/*
 * Builds navigation directions out of the account details screen; its one factory returns the
 * action to the change password screen, with no arguments.
 */
package com.dranorex.fitness.ui.settings.accountdetails

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.dranorex.fitness.R

class AccountDetailsFragmentDirections private constructor() {

    companion object {
        fun actionAccountDetailsFragmentToChangePasswordFragment(): NavDirections {

            val action: Int = R.id.action_accountDetailsFragment_to_changePasswordFragment

            return ActionOnlyNavDirections(action)
        }
    }
}
