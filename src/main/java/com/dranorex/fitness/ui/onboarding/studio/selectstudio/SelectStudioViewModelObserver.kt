/*
 * Callbacks through which SelectStudioViewModel drives the screen, on top of BaseView. The two
 * email-related methods have empty default bodies, so implementers may leave them out.
 */
package com.dranorex.fitness.ui.onboarding.studio.selectstudio

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.studio.Studio

interface SelectStudioViewModelObserver : BaseView {
    fun navigateOntoNextScreen()

    fun showErrorMsg(msg: String)

    fun hideProgressBar()

    fun showViewOnFetchStudiosListError()

    fun afterFetchStudiosListSuccess()

    fun onFilteredResult(resultList: List<Studio>)

    fun linkStudio()

    fun showZeroState()
    fun showEmailMissingError() {

    }

    fun showEmailVerificationPendingMsg() {

    }
}
