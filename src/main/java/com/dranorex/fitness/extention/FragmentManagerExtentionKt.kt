package com.dranorex.fitness.extention

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * This throws when the primary fragment has no children and returns null when none is set.
 */
fun FragmentManager.getCurrentNavigationFragment(): Fragment? = primaryNavigationFragment?.childFragmentManager?.fragments?.first()
