package com.dranorex.fitness.extention

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * This returns null when no primary fragment is set or it has no children yet.
 */
fun FragmentManager.getCurrentNavigationFragment(): Fragment? = primaryNavigationFragment?.childFragmentManager?.fragments?.firstOrNull()
