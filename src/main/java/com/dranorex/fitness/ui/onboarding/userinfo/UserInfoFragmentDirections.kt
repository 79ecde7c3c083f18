/*
 * Builds the navigation actions that leave the user-info screen. A private data class carries the
 * one boolean argument for the studio-code route, while the email-verification and home routes
 * carry no arguments. Callers can only obtain these actions through the companion factories,
 * because the constructor is private.
 */
package com.dranorex.fitness.ui.onboarding.userinfo

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dranorex.fitness.R

class UserInfoFragmentDirections private constructor() {
    private data class ActionUserInfoFragmentToStudioCodeFragment(
        val isComingOnboarding: Boolean = true
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_userInfoFragment_to_studioCodeFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The key here is "isComingOnboarding", which differs from the "isFromOnBoarding" key
            // used by this screen's own arguments.
            result.putBoolean("isComingOnboarding", this.isComingOnboarding)
            return result
        }
    }

    companion object {
        /**
         * Defaults to true, so a bare call produces the onboarding variant of the action.
         */
        fun actionUserInfoFragmentToStudioCodeFragment(isComingOnboarding: Boolean = true): NavDirections =
                ActionUserInfoFragmentToStudioCodeFragment(isComingOnboarding)

        fun actionUserInfoFragmentToEmailVerificationFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_userInfoFragment_to_emailVerificationFragment)

        fun actionUserInfoFragmentToHomeFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_userInfoFragment_to_homeFragment)
    }
}
