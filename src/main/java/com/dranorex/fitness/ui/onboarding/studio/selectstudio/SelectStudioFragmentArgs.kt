/*
 * Holds this screen's one navigation argument, a flag that defaults to true. It converts the flag
 * to and from a Bundle under the key "isComingOnboarding", the same key the fragment reads.
 */
package com.dranorex.fitness.ui.onboarding.studio.selectstudio

import android.os.Bundle

import androidx.navigation.NavArgs

data class SelectStudioFragmentArgs(
    val isComingOnboarding: Boolean = true
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isComingOnboarding", this.isComingOnboarding)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SelectStudioFragmentArgs {
            bundle.classLoader = SelectStudioFragmentArgs::class.java.classLoader
            val __isComingOnboarding : Boolean
            // A bundle without the key gives true, which matches the constructor default.
            if (bundle.containsKey("isComingOnboarding")) {
                __isComingOnboarding = bundle.getBoolean("isComingOnboarding")
            } else {
                __isComingOnboarding = true
            }
            return SelectStudioFragmentArgs(__isComingOnboarding)
        }
    }
}
