/*
 * Holds one menu entry: a type string plus drawable and string resource ids.
 */
package com.dranorex.fitness.ui.home.more.menu

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class MenuItem(var menuType: String, @DrawableRes var menuIconResId: Int, @StringRes var menuTextResId: Int)
