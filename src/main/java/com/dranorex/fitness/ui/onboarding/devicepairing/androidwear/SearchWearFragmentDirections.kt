/*
 * Builds the navigation action from the wear search screen to the device detail screen, packing a
 * device address and an origin flag into a Bundle. Callers use the companion factory, which hides
 * the private action class. The Bundle keys match those that DeviceDetailFragmentArgs.fromBundle
 * reads back.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.androidwear

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dranorex.fitness.R
import java.io.Serializable

class SearchWearFragmentDirections private constructor() {
    private data class ActionSearchWearFragmentToDeviceDetailFragment(
        val deviceAddress: String? = null,
        val isComingFromSearchSensor: Boolean = true
    ) : NavDirections {
        override fun getActionId(): Int
            = R.id.action_searchWearFragment_to_deviceDetailFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                // String implements Serializable but not Parcelable, so the second branch runs.
                // The address, even when null, is stored with putSerializable.
                if (Parcelable::class.java.isAssignableFrom(String::class.java)) {
                    result.putParcelable("deviceAddress", this.deviceAddress as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(String::class.java)) {
                    result.putSerializable("deviceAddress", this.deviceAddress as Serializable?)
                }
                result.putBoolean(
                    "isComingFromSearchSensor",
                    this.isComingFromSearchSensor
                )
                return result
            }
    }

    companion object {
        fun actionSearchWearFragmentToDeviceDetailFragment(
            deviceAddress: String? = null,
            isComingFromSearchSensor: Boolean = true
        ): NavDirections =
            ActionSearchWearFragmentToDeviceDetailFragment(
                deviceAddress,
                isComingFromSearchSensor
            )
    }
}
