/*
 * Carries this fragment's navigation argument, a single boolean under the key isComingOnboarding.
 * It defaults to true both in the constructor and when a bundle lacks the key.
 */
package com.dranorex.fitness.ui.onboarding.studio.addstudio

import android.os.Bundle

import androidx.navigation.NavArgs

data class StudioCodeFragmentArgs(val isComingOnboarding: Boolean = true) : NavArgs {
    fun toBundle() = Bundle().apply {
        // Writes the same key that fromBundle reads, so the two round-trip.
        putBoolean("isComingOnboarding", this@StudioCodeFragmentArgs.isComingOnboarding)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): StudioCodeFragmentArgs {
            bundle.setClassLoader(StudioCodeFragmentArgs::class.java.classLoader)
            return StudioCodeFragmentArgs(
                if (bundle.containsKey("isComingOnboarding")) {
                    bundle.getBoolean("isComingOnboarding")
                } else {
                    true
                }
            )
        }
    }
}
