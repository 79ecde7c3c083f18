/*
 * Builds the navigation action from the Fitbit search screen to the device detail screen. The
 * action carries an optional deviceAddress and an isComingFromSearchSensor flag that defaults to
 * true. Both the outer class and the action type are private, so callers get an instance only from
 * the companion factory, typed as NavDirections.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.fitbit

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dranorex.fitness.R
import java.io.Serializable

class SearchFitbitFragmentDirections private constructor() {
    private data class ActionSearchFitbitFragmentToDeviceDetailFragment(
        val deviceAddress: String? = null,
        val isComingFromSearchSensor: Boolean = true
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_searchFitbitFragment_to_deviceDetailFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // String does not implement Parcelable but does implement Serializable, so the second
            // branch is the one that runs, and a null address is stored as a null Serializable.
            if (Parcelable::class.java.isAssignableFrom(String::class.java)) {
                result.putParcelable("deviceAddress", Parcelable::class.java.cast(this.deviceAddress))
            } else if (Serializable::class.java.isAssignableFrom(String::class.java)) {
                result.putSerializable("deviceAddress",
                        this.deviceAddress as Serializable?)
            }
            // The flag is always written, so a reader finds the key even when the default was
            // used.
            result.putBoolean("isComingFromSearchSensor", this.isComingFromSearchSensor)
            return result
        }
    }

    companion object {
        fun actionSearchFitbitFragmentToDeviceDetailFragment(
            deviceAddress: String? = null,
            isComingFromSearchSensor: Boolean = true
        ): NavDirections =
                ActionSearchFitbitFragmentToDeviceDetailFragment(deviceAddress,
                isComingFromSearchSensor)
    }
}
