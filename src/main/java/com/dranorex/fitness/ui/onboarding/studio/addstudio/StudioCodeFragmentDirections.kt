/*
 * Builds the navigation requests that leave the studio code screen for the find-device screen,
 * each carrying an onboarding flag and an optional origin string. Callers use the companion
 * factories, and the private data classes give the navigation library an action id and a Bundle of
 * arguments. The two request types pack the same keys and differ only in action id.
 */
package com.dranorex.fitness.ui.onboarding.studio.addstudio

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dranorex.fitness.R
import java.io.Serializable

/**
 * The private constructor leaves the companion factories as the only entry point.
 */
class StudioCodeFragmentDirections private constructor() {
  private data class ActionStudioCodeFragmentToFindDeviceFragment(
    val isComingOnBoarding: Boolean = false,
    val openedFrom: String? = null
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_studioCodeFragment_to_findDeviceFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putBoolean("isComingOnBoarding", this.isComingOnBoarding)
        // String is Serializable but not Parcelable, so the second branch runs. A null openedFrom
        // is still stored under its key.
        if (Parcelable::class.java.isAssignableFrom(String::class.java)) {
          result.putParcelable("openedFrom", this.openedFrom as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(String::class.java)) {
          result.putSerializable("openedFrom", this.openedFrom as Serializable?)
        }
        return result
      }
  }

  /**
   * Matches the class above except for the action id it returns.
   */
  private data class ActionStudioCodeFragmentToFindDeviceFragmentWithPop(
    val isComingOnBoarding: Boolean = false,
    val openedFrom: String? = null
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_studioCodeFragment_to_findDeviceFragment_with_pop

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putBoolean("isComingOnBoarding", this.isComingOnBoarding)
        if (Parcelable::class.java.isAssignableFrom(String::class.java)) {
          result.putParcelable("openedFrom", this.openedFrom as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(String::class.java)) {
          result.putSerializable("openedFrom", this.openedFrom as Serializable?)
        }
        return result
      }
  }

  companion object {
    fun actionStudioCodeFragmentToFindDeviceFragment(isComingOnBoarding: Boolean = false,
        openedFrom: String? = null): NavDirections =
        ActionStudioCodeFragmentToFindDeviceFragment(isComingOnBoarding, openedFrom)

    /**
     * Uses the same defaults as the first factory, so a call with no arguments sends false and
     * null.
     */
    fun actionStudioCodeFragmentToFindDeviceFragmentWithPop(isComingOnBoarding: Boolean = false,
        openedFrom: String? = null): NavDirections =
        ActionStudioCodeFragmentToFindDeviceFragmentWithPop(isComingOnBoarding, openedFrom)
  }
}
