/*
 * Navigation action from the link-Facebook screen to home, exposed as an action-only NavDirections
 * carrying no arguments.
 */
package com.dranorex.fitness.ui.onboarding.linkfacebook

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dranorex.fitness.R

/**
 * The private constructor leaves the companion function as the only entry point.
 */
class LinkFacebookFragmentDirections private constructor() {
  companion object {
    fun actionLinkFacebookFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_linkFacebookFragment_to_homeFragment)
  }
}
