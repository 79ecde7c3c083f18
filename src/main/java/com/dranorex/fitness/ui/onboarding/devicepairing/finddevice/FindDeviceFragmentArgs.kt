/*
 * Moves the find-device screen's two arguments in and out of a Bundle. toBundle writes them under
 * fixed string keys, and fromBundle reads the same keys back, so the key names have to match on
 * both sides for a round trip to give an equal object.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.finddevice

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class FindDeviceFragmentArgs(
    val isComingOnBoarding: Boolean = false,
    val openedFrom:String?=null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isComingOnBoarding", this.isComingOnBoarding)
        // String implements Serializable but not Parcelable, so this test is false and openedFrom
        // is stored through putSerializable. A null openedFrom still writes the key, with a null
        // value.
        if (android.os.Parcelable::class.java.isAssignableFrom(String::class.java)) {
            result.putParcelable("openedFrom", this.openedFrom as android.os.Parcelable?)
        } else if (java.io.Serializable::class.java.isAssignableFrom(String::class.java)) {
            result.putSerializable("openedFrom", this.openedFrom as java.io.Serializable?)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FindDeviceFragmentArgs {
            // This is set before any read so that values held in the bundle resolve their classes
            // through this class's loader.
            bundle.classLoader = FindDeviceFragmentArgs::class.java.classLoader
            val __isComingOnBoarding : Boolean
            // A missing key falls back to false, the same as the constructor default. For example,
            // an empty bundle yields isComingOnBoarding=false and openedFrom=null.
            if (bundle.containsKey("isComingOnBoarding")) {
                __isComingOnBoarding = bundle.getBoolean("isComingOnBoarding")
            } else {
                __isComingOnBoarding = false
            }
            val __openedFrom : String?
            if (bundle.containsKey("openedFrom")) {
                if (Parcelable::class.java.isAssignableFrom(String::class.java) ||
                    Serializable::class.java.isAssignableFrom(String::class.java)) {
                    __openedFrom = bundle.get("openedFrom") as String?
                } else {
                    throw UnsupportedOperationException(String::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __openedFrom = null
            }
            return FindDeviceFragmentArgs(__isComingOnBoarding, __openedFrom)
        }
    }
}
