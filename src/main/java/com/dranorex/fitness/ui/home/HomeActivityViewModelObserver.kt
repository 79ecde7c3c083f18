/*
 * Callback interface through which HomeActivityViewModel pushes the notification count to its
 * view.
 */
package com.dranorex.fitness.ui.home

import com.dranorex.fitness.base.view.BaseView

interface HomeActivityViewModelObserver : BaseView {
    fun setNotificationCount(count: Int)
}
