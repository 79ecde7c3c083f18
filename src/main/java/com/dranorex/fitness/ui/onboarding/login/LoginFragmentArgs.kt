/*
 * Typed wrapper for the login screen's single navigation argument, converting it to and from a
 * Bundle under the "isFromSignUp" key.
 */
package com.dranorex.fitness.ui.onboarding.login

import android.os.Bundle
import androidx.navigation.NavArgs

data class LoginFragmentArgs(val isFromSignUp: Boolean = false) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isFromSignUp", this.isFromSignUp)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LoginFragmentArgs {
            bundle.classLoader = LoginFragmentArgs::class.java.classLoader
            // A missing key yields false, matching the constructor default.
            return LoginFragmentArgs(if (bundle.containsKey("isFromSignUp")) bundle.getBoolean("isFromSignUp") else false)
        }
    }
}
