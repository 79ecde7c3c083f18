/*
 * Carries the search sensor screen's single isOnboarding flag to and from a Bundle under the key
 * "isOnboarding".
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.sensor

import android.os.Bundle
import androidx.navigation.NavArgs

data class SearchSensorFragmentArgs(
  val isOnboarding: Boolean = true
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("isOnboarding", this.isOnboarding)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SearchSensorFragmentArgs {
      bundle.setClassLoader(SearchSensorFragmentArgs::class.java.classLoader)
      val __isOnboarding : Boolean
      // A missing key falls back to true, the same as the constructor default, so an empty Bundle
      // gives an onboarding flow.
      if (bundle.containsKey("isOnboarding")) {
        __isOnboarding = bundle.getBoolean("isOnboarding")
      } else {
        __isOnboarding = true
      }
      return SearchSensorFragmentArgs(__isOnboarding)
    }
  }
}
