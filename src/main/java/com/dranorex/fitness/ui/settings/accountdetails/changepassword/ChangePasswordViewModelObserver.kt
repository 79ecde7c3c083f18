/*
 * Screen callbacks for the two password steps, while the loader methods come from BaseView.
 */
package com.dranorex.fitness.ui.settings.accountdetails.changepassword

import com.dranorex.fitness.base.view.BaseView

interface ChangePasswordViewModelObserver : BaseView {
    fun showNewPasswordField()
    fun afterChangePasswordSuccess()
}
