/*
 * View contract adding only the callback run after a skip or link succeeds.
 */
package com.dranorex.fitness.ui.onboarding.linkfacebook

import com.dranorex.fitness.base.view.BaseView

interface LinkFacebookViewModelObserver : BaseView {
    fun afterSkipOrLinkFacebookSuccess()
}
