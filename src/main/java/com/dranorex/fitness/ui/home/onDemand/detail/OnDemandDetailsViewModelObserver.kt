/*
 * Callbacks through which the on-demand details view model drives its screen: activity details,
 * attempt pages, the personal record, the tooltip, the zero and loading states, fetch failures and
 * the device pairing launch.
 */
package com.dranorex.fitness.ui.home.onDemand.detail

import com.dranorex.fitness.data.entity.DevicePairingData
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.activities.UserActivitySummary
import com.dranorex.fitness.data.retrofit.ApiError

interface OnDemandDetailsViewModelObserver {
    fun setDetails(activityData: ActivityData)
    fun onActivitiesFetchFailed(apiError: ApiError?)
    /**
     * Receives the first page of attempts (offset 0), which replaces any shown list.
     */
    fun setFetchedActivities(list: ArrayList<UserActivitySummary>)
    /**
     * Receives a later page, which is appended to the rows already shown.
     */
    fun setFetchedActivitiesForPagination(list: ArrayList<UserActivitySummary>)
    fun setPersonalRecordData(personalRecordData: UserActivitySummary, userData: UserData)
    fun setTooltip(activityData: ActivityData?)
    fun showZeroState()
    fun hideZeroState()
    fun activityRecordsLoadingStopped()
    fun launchDevicePairingDialog(model: DevicePairingData)
    fun goForStartOnDemandActivity()


}
