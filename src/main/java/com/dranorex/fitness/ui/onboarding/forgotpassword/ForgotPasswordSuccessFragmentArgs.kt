/*
 * Carries the required email string to a navigation destination, writing it into a Bundle under
 * the "email" key and reading it back with strict checks.
 */
package com.dranorex.fitness.ui.onboarding.forgotpassword

import android.os.Bundle
import androidx.navigation.NavArgs

data class ForgotPasswordSuccessFragmentArgs(
  val email: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("email", this.email)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ForgotPasswordSuccessFragmentArgs {
      // The bundle's class loader is set to this class's loader before any value is read from it.
      bundle.classLoader = ForgotPasswordSuccessFragmentArgs::class.java.classLoader
      val __email : String?
      if (bundle.containsKey("email")) {
        __email = bundle.getString("email")
        if (__email == null) {
          throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
      }
      return ForgotPasswordSuccessFragmentArgs(__email)
    }
  }
}
