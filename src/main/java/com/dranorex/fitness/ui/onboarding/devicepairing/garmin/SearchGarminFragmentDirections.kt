/*
 * Builds the navigation action from the Garmin search screen to the device detail screen. The
 * action carries an optional device address and the isComingFromSearchSensor flag, which defaults
 * to true. The data class is private, so callers get it only as NavDirections through the
 * companion factory.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.garmin

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dranorex.fitness.R
import java.io.Serializable

class SearchGarminFragmentDirections private constructor() {
    private data class ActionSearchGarminFragmentToDeviceDetailFragment(
        val deviceAddress: String? = null,
        val isComingFromSearchSensor: Boolean = true,
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_searchGarminFragment_to_deviceDetailFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                when {
                    // String implements Serializable but not Parcelable, so the second branch
                    // runs. A null address is still stored under "deviceAddress", as a null value.
                    Parcelable::class.java.isAssignableFrom(String::class.java) -> {
                        result.putParcelable("deviceAddress", deviceAddress as Parcelable?)
                    }
                    Serializable::class.java.isAssignableFrom(String::class.java) -> {
                        result.putSerializable("deviceAddress", deviceAddress as Serializable?)
                    }
                }
                result.putBoolean("isComingFromSearchSensor", isComingFromSearchSensor)
                return result
            }
    }

    companion object {
        fun actionSearchGarminFragmentToDeviceDetailFragment(
            deviceAddress: String? = null,
            isComingFromSearchSensor: Boolean = true,
        ): NavDirections =
            ActionSearchGarminFragmentToDeviceDetailFragment(deviceAddress, isComingFromSearchSensor)
    }
}
