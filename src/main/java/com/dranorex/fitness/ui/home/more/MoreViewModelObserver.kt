/*
 * Screen-side callbacks that MoreViewModel uses to read the menu list, show user data, refresh one
 * menu row and finish logout.
 */
package com.dranorex.fitness.ui.home.more

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.ui.home.more.menu.MenuItem

interface MoreViewModelObserver : BaseView{
    fun getMenuItems(): ArrayList<MenuItem>?
    fun setUserInfo(userData: UserData)
    fun notifyMenuItemUpdated(position : Int)
    fun onLogoutSSucess()
}
