/*
 * Holds the one boolean navigation argument for the user-info screen. toBundle writes it under the
 * "isFromOnBoarding" key and fromBundle reads it back from that key.
 */
package com.dranorex.fitness.ui.onboarding.userinfo

import android.os.Bundle
import androidx.navigation.NavArgs

data class UserInfoFragmentArgs(
    val isFromOnBoarding: Boolean = true
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isFromOnBoarding", this.isFromOnBoarding)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UserInfoFragmentArgs {
            bundle.classLoader = UserInfoFragmentArgs::class.java.classLoader
            val __isFromOnBoarding : Boolean
            // A missing key falls back to true, the same as the constructor default, so a bundle
            // without it still yields the onboarding variant.
            if (bundle.containsKey("isFromOnBoarding")) {
                __isFromOnBoarding = bundle.getBoolean("isFromOnBoarding")
            } else {
                __isFromOnBoarding = true
            }
            return UserInfoFragmentArgs(__isFromOnBoarding)
        }
    }
}
