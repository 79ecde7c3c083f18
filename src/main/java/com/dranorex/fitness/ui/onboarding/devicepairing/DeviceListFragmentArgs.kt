/*
 * Wraps the single required integer navigation argument deviceType, converting it to and from a
 * Bundle under the key "deviceType".
 */
package com.dranorex.fitness.ui.onboarding.devicepairing

import android.os.Bundle
import androidx.navigation.NavArgs

data class DeviceListFragmentArgs(val deviceType: Int) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("deviceType", this.deviceType)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DeviceListFragmentArgs {
            bundle.setClassLoader(DeviceListFragmentArgs::class.java.classLoader)
            // The key is checked first because getInt alone returns 0 for a missing key and would
            // hide the omission.
            if (bundle.containsKey("deviceType")) {
                val deviceType = bundle.getInt("deviceType")
                return DeviceListFragmentArgs(deviceType)
            } else {
                throw IllegalArgumentException("Required argument \"deviceType\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
