/*
 * Carries one navigation argument, isOnboarding, to and from a Bundle under the key
 * "isOnboarding". toBundle always writes it. fromBundle falls back to true when the key is
 * missing, which matches the constructor default.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.samsung

import android.os.Bundle
import androidx.navigation.NavArgs

data class SearchSamsungWearFragmentArgs(
    val isOnboarding: Boolean = true
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isOnboarding", this.isOnboarding)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchSamsungWearFragmentArgs {
            // The Bundle's class loader is set to this class's loader before the key is read.
            bundle.classLoader = SearchSamsungWearFragmentArgs::class.java.classLoader
            val __isOnboarding : Boolean
            if (bundle.containsKey("isOnboarding")) {
                __isOnboarding = bundle.getBoolean("isOnboarding")
            } else {
                __isOnboarding = true
            }
            return SearchSamsungWearFragmentArgs(__isOnboarding)
        }
    }
}
