/*
 * Builds the navigation action from this screen to the device-finding screen, carrying a boolean
 * and an optional string. Both the outer constructor and the action class are private, so the
 * companion factory is the only way to get an action.
 */
package com.dranorex.fitness.ui.onboarding.studio.selectstudio

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.dranorex.fitness.R

import java.io.Serializable

class SelectStudioFragmentDirections private constructor() {
    private data class SelectStudioFragmentToFindDeviceFragmentWithPop(
        val isComingOnBoarding: Boolean = false,
        val openedFrom: String? = null
    ) : NavDirections {
        /**
         * The navigation graph resolves this id to the destination and its pop behaviour.
         */
        override fun getActionId(): Int = R.id.selectStudioFragment_to_findDeviceFragment_with_pop

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("isComingOnBoarding", this.isComingOnBoarding)
            // String implements Serializable but not Parcelable, so openedFrom is always stored
            // with putSerializable, including as a null entry.
            if  (Parcelable::class.java.isAssignableFrom(String::class.java)) {
                result.putParcelable("openedFrom", this.openedFrom as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(String::class.java)) {
                result.putSerializable("openedFrom", this.openedFrom as Serializable?)
            }
            return result
        }
    }

    companion object {
        /**
         * When called with no arguments it gives false and null; the Args class defaults its flag
         * to true instead.
         */
        fun selectStudioFragmentToFindDeviceFragmentWithPop(isComingOnBoarding: Boolean = false,
                openedFrom: String? = null): NavDirections =
                SelectStudioFragmentToFindDeviceFragmentWithPop(isComingOnBoarding, openedFrom)
    }
}
