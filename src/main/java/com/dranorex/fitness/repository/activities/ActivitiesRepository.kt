/*
 * Declares the activity operations a repository must offer: listing upcoming, ongoing, booked,
 * on-demand and past activities, booking and cancelling, joining, syncing and leaving sessions,
 * and fetching summaries and records. Every method returns Unit and takes an ApiResponseListener,
 * so results reach the caller only through that listener, and most listeners may be null. The list
 * queries take either a parameter object or explicit offset and limit values.
 */
package com.dranorex.fitness.repository.activities

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.data.entity.local.ActivityHistoryListApiParams
import com.dranorex.fitness.data.entity.local.BookedActivityListApiParams
import com.dranorex.fitness.data.entity.local.OnDemandActivityListApiParams
import com.dranorex.fitness.data.entity.local.UpcomingOrOngoingActivityListApiParams
import com.dranorex.fitness.repository.BaseRepository
import org.json.JSONArray

interface ActivitiesRepository : BaseRepository {

    fun getUpcomingActivityList(mListApiParams: UpcomingOrOngoingActivityListApiParams, listener: ApiResponseListener?)

    fun accessTokenLogin(deviceId: String?, listener: ApiResponseListener?)

    fun getMyActivityHistory(activityHistoryListApiParams: ActivityHistoryListApiParams, listener: ApiResponseListener?)

    fun getBookedActivityList(mBookedActivityListApiParams: BookedActivityListApiParams, listener: ApiResponseListener?)

    fun bookClass(activity_id: String?, creditId: String?, listener: ApiResponseListener?)

    fun generateMtAccessTokenAndFetchCredits(
        bookActivityResponse: BookActivityResponse, apiResponseListener: ApiResponseListener?)

    fun joinActivity(activityId: String?, listener: ApiResponseListener?)

    /**
     * Unlike joinActivity, the caller passes the access token itself here, together with
     * userActivitySessionId.
     */
    fun leaveActivity(accessToken: String?, userActivitySessionId: String?, listener: ApiResponseListener?)

    /**
     * user_ids must be non-null, but callers may pass null for heartbeats.
     */
    fun syncActivity(
        activityId: String?, user_ids: JSONArray, heartbeats: JSONArray?, listener: ApiResponseListener?)

    fun cancelBooking(activityId: String?, isPenaltyChecked: Boolean, listener: ApiResponseListener?)

    fun getUpcomingActivityInfo(offset: Int, activityId: String?, parentActivityId: String?, password: String?, listener: ApiResponseListener?)

    fun getActivitiesRecords(
        activityId: String?, offset: Int, listener: ApiResponseListener?)

    fun activitySummary(activityId: String?, userActivitySessionId: String?, listener: ApiResponseListener?)

    fun getOnDemandActivitiesList(onDemandActivityListApiParams: OnDemandActivityListApiParams, listener: ApiResponseListener?)

    /**
     * This overload of the query above takes limit, offset and coachId directly instead of a
     * parameter object.
     */
    fun getOnDemandActivitiesList(limit: Int, offset: Int, coachId: String?, listener: ApiResponseListener?)
    fun getOngoingActivitiesList(offset: Int, listener: ApiResponseListener?)
    fun startOnDemandActivity(activityId: String?, gymId: String?, durationInMs: Long, isStreamedOnDemandAttempt: Boolean, listener: ApiResponseListener?)
    /**
     * The on-demand session is left by activityId plus userActivitySessionId, not by the gymId or
     * duration given at start.
     */
    fun leaveOnDemandActivity(activityId: String?, userActivitySessionId: String?, listener: ApiResponseListener?)

}
