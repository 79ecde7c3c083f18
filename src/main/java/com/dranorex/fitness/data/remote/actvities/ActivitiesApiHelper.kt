/*
 * Declares the member and activity network calls: each method takes an access token, directly or
 * inside a parameter object, plus an ApiResponseListener, and returns nothing, so any result
 * reaches the caller only through that listener. The calls cover login, history and attempt
 * records, on-demand and scheduled listings, and starting, joining, leaving, booking, cancelling
 * and syncing activities.
 */
package com.dranorex.fitness.data.remote.actvities

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.data.entity.local.ActivityHistoryListApiParams
import com.dranorex.fitness.data.entity.local.BookedActivityListApiParams
import com.dranorex.fitness.data.entity.local.OnDemandActivityListApiParams
import com.dranorex.fitness.data.entity.local.UpcomingOrOngoingActivityListApiParams
import org.json.JSONArray

interface ActivitiesApiHelper {

    fun accessTokenLogin(accessToken: String?, deviceId: String?, listener: ApiResponseListener?)

    fun apiCallToFetchActivityHistory(activityHistoryListApiParams: ActivityHistoryListApiParams, listener: ApiResponseListener?)

    fun apiCallToLeaveActivity(accessToken: String?, userActivitySessionId: String?, listener: ApiResponseListener?)

    fun apiCallToLeaveOnDemandActivity(accessToken: String?, activityId: String?, userActivitySessionId: String?, listener: ApiResponseListener?)

    fun apiCallToGetActivitySummary(accessToken: String?, activityId: String?, userActivitySessionId: String?, listener: ApiResponseListener?)

    /**
     * user_ids is required but may be empty, while heartbeats may be null.
     */
    fun apiCallToSyncActivity(accessToken: String?, activityId: String?, user_ids: JSONArray, heartbeats: JSONArray?, listener: ApiResponseListener?)

    /**
     * Callers pass only an offset; the page size is set by the implementation.
     */
    fun apiCallToGetActivityRecords(accessToken: String?, activityId: String?, offset: Int, gymsLinked: JSONArray, listener: ApiResponseListener?)

    /**
     * Takes the list fields one by one, while apiCallToGetOnDemandActivitiesList below takes them
     * in a parameter object that also carries a search term.
     */
    fun apiCallToOnDemandActivitiesList(accessToken: String?, gymsLinked: JSONArray, limit: Int, offset: Int, coachId: String?, listener: ApiResponseListener?)

    fun apiCallToGetOnDemandActivitiesList(onDemandActivityListApiParams: OnDemandActivityListApiParams, listener: ApiResponseListener?)

    fun apiCallToStartOnDemandActivity(accessToken: String?, activityId: String?, gymId: String?, durationInMs: Long, isStreamedOnDemandAttempt: Boolean, listener: ApiResponseListener?)

    /**
     * Takes only an offset: the status filter and page size are chosen by the implementation, not
     * the caller.
     */
    fun getOngoingActivityList(accessToken: String?, offset: Int, listener: ApiResponseListener?)

    fun getUpcomingActivityList(mListApiParams: UpcomingOrOngoingActivityListApiParams, listener: ApiResponseListener?)

    fun getUpcomingActivityInfo(access_token: String?, offset: Int, activityId: String?, parentActivityId: String?, password: String?, listener: ApiResponseListener?)

    fun apiCallToJoinActivity(accessToken: String?, activityId: String?, listener: ApiResponseListener?)

    fun apiCallToBookClass(access_token: String?, activity_id: String?, creditId: String?, listener: ApiResponseListener?)

    /**
     * Apart from the token, every request field is taken from the given BookActivityResponse.
     */
    fun apiCallToGenerateMtAccessTokenAndFetchCredits(accessToken: String?, bookActivityResponse: BookActivityResponse, apiResponseListener: ApiResponseListener?)

    fun apiCallToCancelBooking(accessToken: String?, activityId: String?, isPenaltyChecked: Boolean, listener: ApiResponseListener?)

    fun apiCallToGetBookedActivityList(mBookedActivityListApiParams: BookedActivityListApiParams, listener: ApiResponseListener?)
}
