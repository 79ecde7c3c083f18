/*
 * Declares the callbacks the account-pending view model uses to update its screen: studio details,
 * one of three prompt states, opening external sign-up or login, onward navigation after setup,
 * and a message dialog.
 */
package com.dranorex.fitness.ui.onboarding.accountpending

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.data.entity.studio.Studio

interface AccountPendingViewModelObserver : BaseView {
    fun setStudioInfo(studio: Studio)
    fun showLoginOnMarianaTekView()
    fun showCreateAccountOnMarianaTekView()
    fun showCreateAccountOnMindBodyView()
    fun afterAccountSetupSuccess(userData: UserData)
    fun navigateToCreateAccountOnMindBody(siteUrl: String)
    fun navigateToCreateAccountOnMarianaTek(siteUrl: String)
    fun navigateToLoginOnMarianaTek(bookActivityResponse: BookActivityResponse)
    /**
     * The message may be null; the fragment shows nothing for a null or empty message.
     */
    fun showDialog(msg: String?)
}
