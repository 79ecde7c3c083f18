/*
 * Builds the navigation action from the Samsung wear search screen to the device detail screen.
 * The companion factory wraps both arguments in a private data class, which supplies the action id
 * and packs the arguments into a Bundle.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.samsung

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dranorex.fitness.R
import java.io.Serializable

class SearchSamsungWearFragmentDirections private constructor() {
  companion object {
    fun actionSearchSamsungWearFragmentToDeviceDetailFragment(deviceAddress: String? = null,
        isComingFromSearchSensor: Boolean = true): NavDirections =
        ActionSearchSamsungWearFragmentToDeviceDetailFragment(deviceAddress,
        isComingFromSearchSensor)
  }

  private data class ActionSearchSamsungWearFragmentToDeviceDetailFragment(
    val deviceAddress: String? = null,
    val isComingFromSearchSensor: Boolean = true
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_searchSamsungWearFragment_to_deviceDetailFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // String implements Serializable but not Parcelable, so the second branch runs and
        // deviceAddress is stored with putSerializable.
        if (Parcelable::class.java.isAssignableFrom(String::class.java)) {
          result.putParcelable("deviceAddress", this.deviceAddress as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(String::class.java)) {
          result.putSerializable("deviceAddress", this.deviceAddress as Serializable?)
        }
        // The flag is always written, so the receiving screen gets true by default unless a caller
        // passes false.
        result.putBoolean("isComingFromSearchSensor", this.isComingFromSearchSensor)
        return result
      }
  }
}
