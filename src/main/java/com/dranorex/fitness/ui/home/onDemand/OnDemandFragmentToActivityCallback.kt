/*
 * Lets the on-demand fragment ask its host activity to open an activity's details or to show a set
 * of tooltips under one id.
 */
package com.dranorex.fitness.ui.home.onDemand

import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.utill.tooltip.Tooltip

interface OnDemandFragmentToActivityCallback {

    fun openOnDemandDetailFromOnDemandFragment(activityData: ActivityData)

    fun showTooltipsForOnDemand(tooltipList: ArrayList<Tooltip>, tooltipId: String)
}
