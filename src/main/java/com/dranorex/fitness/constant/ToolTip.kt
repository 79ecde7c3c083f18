/*
 * Keys naming the tooltips for the dashboard, the on-demand list and detail screens, and the
 * ongoing activity screen.
 */
package com.dranorex.fitness.constant

object ToolTip {
    const val TOOLTIP_DASHBOARD = "tooltip_dashboard"
    const val TOOLTIP_ON_DEMAND_LIST = "tooltip_on_demand_list"
    const val TOOLTIP_ON_DEMAND_DETAIL = "tooltip_on_demand_detail"
    const val TOOLTIP_ONGOING_ACTIVITY = "tooltip_ongoing_activity"
}
