/*
 * Declares dashboard operations: loading dashboard data, stats and locations, choosing a gym
 * location, listing the rooms of a Studio, and sending or cancelling studio link requests. Every
 * call reports back only through its optional ApiResponseListener.
 */
package com.dranorex.fitness.repository.dashboard

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.repository.BaseRepository

interface DashboardRepository : BaseRepository {
    fun getDashboardData(listener: ApiResponseListener?)
    fun getLocations(gymId: String?,listener: ApiResponseListener?)
    fun refreshUserData(listener: ApiResponseListener?)
    fun setGymLocation(mLocation: Location,listener: ApiResponseListener?)
    fun getRoomsList(gym: Studio, listener: ApiResponseListener?)
    fun sendStudioLinkRequest(studioCode: String?, listener: ApiResponseListener?)
    fun getStatsAndStudio(deviceId: String?, listener: ApiResponseListener?)
    fun cancelStudioLinkRequest(studio: Studio, listener: ApiResponseListener?)

}
