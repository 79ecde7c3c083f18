/*
 * Declares the view-side callbacks that the user-info view model drives, on top of the shared
 * BaseView callbacks such as the loader and error handling.
 */
package com.dranorex.fitness.ui.onboarding.userinfo

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.UserData

interface UserInfoFragmentViewModelObserver : BaseView {

    fun showFieldsValidationError(errorMessage: String)
    fun setUserData(userData: UserData)
    fun afterUpdateProfileApiSuccess(userData: UserData)
}
