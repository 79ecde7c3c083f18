/*
 * Carries one navigation argument, isOnboarding, to the wear search screen and converts it to and
 * from a Bundle under the key "isOnboarding". fromBundle falls back to true when the key is
 * missing, which matches the constructor default.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.androidwear

import android.os.Bundle
import androidx.navigation.NavArgs

data class SearchWearFragmentArgs(
    val isOnboarding: Boolean = true,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isOnboarding", this.isOnboarding)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchWearFragmentArgs {
            // Sets the bundle's class loader before any value is read.
            bundle.classLoader = SearchWearFragmentArgs::class.java.classLoader
            val __isOnboarding: Boolean
            if (bundle.containsKey("isOnboarding")) {
                __isOnboarding = bundle.getBoolean("isOnboarding")
            } else {
                __isOnboarding = true
            }
            return SearchWearFragmentArgs(__isOnboarding)
        }
    }
}
