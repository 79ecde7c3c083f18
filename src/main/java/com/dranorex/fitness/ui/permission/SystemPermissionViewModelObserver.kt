/*
 * Callbacks a screen implements to receive the sensor update's resulting UserData.
 */
package com.dranorex.fitness.ui.permission

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.UserData

interface SystemPermissionViewModelObserver : BaseView{
    fun afterSensorApiSuccess(userData: UserData)
}
