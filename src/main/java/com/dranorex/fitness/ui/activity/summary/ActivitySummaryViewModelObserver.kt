/*
 * Callbacks the summary view model uses to drive its view, beyond those BaseView already provides.
 */
package com.dranorex.fitness.ui.activity.summary

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.activities.ActivitySummary

interface ActivitySummaryViewModelObserver : BaseView {

    fun showProgressBar()
    fun hideProgressBar()

    fun afterGetActivitySummaryDataSuccess(activitySummary: ActivitySummary)

}
