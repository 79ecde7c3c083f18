/*
 * Holds the single isOnboarding navigation argument and converts it to and from a Bundle. The
 * value defaults to true both in the constructor and when fromBundle finds no key.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.fitbit

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class SearchFitbitFragmentArgs(
    val isOnboarding: Boolean = true
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isOnboarding", this.isOnboarding)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchFitbitFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = SearchFitbitFragmentArgs::class.java.classLoader
            val __isOnboarding : Boolean
            if (bundle.containsKey("isOnboarding")) {
                __isOnboarding = bundle.getBoolean("isOnboarding")
            } else {
                // A missing key means onboarding.
                __isOnboarding = true
            }
            return SearchFitbitFragmentArgs(__isOnboarding)
        }
    }
}
