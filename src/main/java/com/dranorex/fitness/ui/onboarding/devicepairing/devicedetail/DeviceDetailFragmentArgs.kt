/*
 * Holds the device detail screen's two navigation arguments and converts them to and from a
 * Bundle. toBundle writes the same keys the wear search action uses. fromBundle restores them and
 * falls back to the constructor defaults when a key is missing.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.devicedetail

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class DeviceDetailFragmentArgs(
        val deviceAddress: String? = null,
        val isComingFromSearchSensor: Boolean = true
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // String is Serializable and not Parcelable, so the address is written with
        // putSerializable.
        if (Parcelable::class.java.isAssignableFrom(String::class.java)) {
            result.putParcelable("deviceAddress", this.deviceAddress as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(String::class.java)) {
            result.putSerializable("deviceAddress", this.deviceAddress as Serializable?)
        }
        result.putBoolean("isComingFromSearchSensor", this.isComingFromSearchSensor)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DeviceDetailFragmentArgs {
            // The class loader is set before any value is read, so stored objects resolve against
            // this app's classes.
            bundle.classLoader = DeviceDetailFragmentArgs::class.java.classLoader
            val __deviceAddress : String?
            if (bundle.containsKey("deviceAddress")) {
                // For String this check is always true, so the exception branch cannot be reached.
                if (Parcelable::class.java.isAssignableFrom(String::class.java) ||
                    Serializable::class.java.isAssignableFrom(String::class.java)) {
                    __deviceAddress = bundle.get("deviceAddress") as String?
                } else {
                    throw UnsupportedOperationException(String::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __deviceAddress = null
            }
            val __isComingFromSearchSensor : Boolean
            if (bundle.containsKey("isComingFromSearchSensor")) {
                __isComingFromSearchSensor = bundle.getBoolean("isComingFromSearchSensor")
            } else {
                // A missing flag becomes true, the same as the constructor default.
                __isComingFromSearchSensor = true
            }
            return DeviceDetailFragmentArgs(__deviceAddress, __isComingFromSearchSensor)
        }
    }
}
