/*
 * Holds the single isOnboarding navigation argument for the Garmin search screen and converts it
 * to and from a Bundle.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.garmin

import android.os.Bundle
import androidx.navigation.NavArgs

data class SearchGarminFragmentArgs(
    val isOnboarding: Boolean = true,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchGarminFragmentArgs {
            bundle.classLoader = SearchGarminFragmentArgs::class.java.classLoader
            return SearchGarminFragmentArgs(
                if (bundle.containsKey("isOnboarding")) {
                    bundle.getBoolean("isOnboarding")
                } else {
                    true
                },
            )
        }
    }

    fun toBundle() = Bundle().apply { putBoolean("isOnboarding", isOnboarding) }
}
