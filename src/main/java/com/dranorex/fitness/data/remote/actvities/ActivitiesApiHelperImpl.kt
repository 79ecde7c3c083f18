/*
 * Implements ActivitiesApiHelper by turning each call's arguments into an ApiParams map, passing
 * it with a header built from the access token by getApiHeader to postCall on the interface from
 * getApiInterface, and handing that call plus the listener to executeApiCall. Every method runs
 * the same three steps: build the params, pick an endpoint from the companion object, execute. Gym
 * id lists from parameter objects, coachId and the two sync arrays are added only when present;
 * other values go to the builder as they are. getApiInterface gets true for booking, cancelling
 * and the credit call, false elsewhere, and a null result throws at the !!.
 */
package com.dranorex.fitness.data.remote.actvities

import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.BaseApiHelperImpl
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.data.entity.local.ActivityHistoryListApiParams
import com.dranorex.fitness.data.entity.local.BookedActivityListApiParams
import com.dranorex.fitness.data.entity.local.OnDemandActivityListApiParams
import com.dranorex.fitness.data.entity.local.UpcomingOrOngoingActivityListApiParams
import com.dranorex.fitness.data.retrofit.ApiParams
import org.json.JSONArray

class ActivitiesApiHelperImpl : BaseApiHelperImpl(), ActivitiesApiHelper {

    /**
     * With no token from Config, the fallback joins DEVICE_TYPE and the unique id with no
     * separator, so the two values run together in one string.
     */
    override fun accessTokenLogin(accessToken: String?, deviceId: String?, listener: ApiResponseListener?) {
        // Without an FCM token, fall back to the device type plus the unique device id
        val deviceToken = Config.getFcmToken() ?: (DEVICE_TYPE + Config.getDeviceUniqueId())
        // app_version is the fixed number 215 rather than a value read at runtime;
        // currentZoneOffset and DEVICE_TYPE are not defined in this class.
        val params = ApiParams.Builder()
                .add("timezone_offset", currentZoneOffset)
                .add("app_version", 215)
                .add("device_type", DEVICE_TYPE)
                .add("device_id", deviceId)
                .add("device_token", deviceToken)
                .build()
        // The access token travels only in the header from getApiHeader, never in the body map;
        // deviceId goes in the body.
        executeApiCall(getApiInterface(false)!!.postCall(ACCESS_TOKEN_LOGIN, getApiHeader(accessToken), params.map), listener)
    }

    override fun apiCallToFetchActivityHistory(activityHistoryListApiParams: ActivityHistoryListApiParams,
                                               listener: ApiResponseListener?) {
        val apiParamsBuilder = ApiParams.Builder()
        // When gymIds is null or empty the gym_ids key is left out entirely rather than sent as an
        // empty array.
        if (!activityHistoryListApiParams.gymIds.isNullOrEmpty()) {
            apiParamsBuilder.add("gym_ids", JSONArray(activityHistoryListApiParams.gymIds))
        }
        // limit, offset and searchParam are added on every call, with no check on search being
        // null.
        apiParamsBuilder.add("limit", activityHistoryListApiParams.limit)
                .add("offset", activityHistoryListApiParams.offset)
                .add("searchParam", activityHistoryListApiParams.search)
        // The token for the header comes from the same params object that supplied the body
        // fields.
        executeApiCall(getApiInterface(false)!!.postCall(GET_ACTIVITIES, getApiHeader(activityHistoryListApiParams.accessToken), apiParamsBuilder.build().map), listener)
    }

    override fun apiCallToLeaveActivity(accessToken: String?, userActivitySessionId: String?, listener: ApiResponseListener?) {
        val params = ApiParams.Builder()
                .add("user_activity_session_id", userActivitySessionId)
                .build()
        // Only user_activity_session_id is sent; apiCallToLeaveOnDemandActivity also sends
        // activity_id and goes to a different endpoint.
        executeApiCall(getApiInterface(false)!!.postCall(LEAVE_ACTIVITY, getApiHeader(accessToken), params.map), listener)
    }

    override fun apiCallToLeaveOnDemandActivity(accessToken: String?, activityId: String?,
                                                userActivitySessionId: String?, listener: ApiResponseListener?) {
        val params = ApiParams.Builder()
                .add("activity_id", activityId)
                .add("user_activity_session_id", userActivitySessionId)
                .build()
        executeApiCall(getApiInterface(false)!!.postCall(LEAVE_ON_DEMAND_ACTIVITY, getApiHeader(accessToken), params.map), listener)
    }

    override fun apiCallToGetActivitySummary(accessToken: String?, activityId: String?,
                                             userActivitySessionId: String?, listener: ApiResponseListener?) {
        // Sends the same two keys as apiCallToLeaveOnDemandActivity; only the endpoint differs.
        val params = ApiParams.Builder()
                .add("activity_id", activityId)
                .add("user_activity_session_id", userActivitySessionId)
                .build()
        executeApiCall(getApiInterface(false)!!.postCall(GET_ACTIVITY_SUMMARY, getApiHeader(accessToken), params.map), listener)
    }

    override fun apiCallToSyncActivity(accessToken: String?, activityId: String?,
                                       user_ids: JSONArray, heartbeats: JSONArray?, listener: ApiResponseListener?) {
        // params is assigned only after the conditional adds below, so the built map reflects
        // which arrays had entries.
        val params: ApiParams
        val builder = ApiParams.Builder()
                .add("activity_id", activityId)
        // An empty user_ids array is dropped: with length 0 the request has no user_ids key.
        if (user_ids.length() > 0) {
            builder.add("user_ids", user_ids)
        }
        // heartbeats is sent under the key heartrates, and only when it is non-null with at least
        // one entry; null and an empty array both leave the key out.
        if (heartbeats != null && heartbeats.length() > 0) {
            builder.add("heartrates", heartbeats)
        }
        params = builder.build()
        executeApiCall(getApiInterface(false)!!.postCall(SYNC_ACTIVITY, getApiHeader(accessToken), params.map), listener)
    }

    override fun apiCallToGetActivityRecords(accessToken: String?, activityId: String?,
                                             offset: Int, gymsLinked: JSONArray, listener: ApiResponseListener?) {
        // Page size is always LIMIT, so callers choose only the offset; gymsLinked is sent even
        // when empty, unlike the calls that drop empty gym id lists.
        val params = ApiParams.Builder()
                .add("gym_ids", gymsLinked)
                .add("limit", LIMIT)
                .add("offset", offset)
                .add("activity_id", activityId)
                .build()
        executeApiCall(getApiInterface(false)!!.postCall(ACTIVITY_RECORDS, getApiHeader(accessToken), params.map), listener)
    }

    override fun apiCallToOnDemandActivitiesList(accessToken: String?, gymsLinked: JSONArray, limit: Int, offset: Int, coachId: String?, listener: ApiResponseListener?) {
        val builder = ApiParams.Builder()
        // This call and apiCallToGetOnDemandActivitiesList use the key gymIds, whereas the other
        // calls use gym_ids; here the array is added even when empty.
        builder.add("gymIds", gymsLinked)
        builder.add("limit", limit)
        builder.add("offset", offset)
        // coach_user_id is added only for a coachId with at least one character.
        if (!coachId.isNullOrEmpty()) {
            builder.add("coach_user_id", coachId)
        }
        executeApiCall(getApiInterface(false)!!.postCall(ON_DEMAND_ACTIVITY_LIST, getApiHeader(accessToken), builder.build().map), listener)
    }

    /**
     * Posts to the same endpoint as apiCallToOnDemandActivitiesList, but drops gymIds when the
     * list is null or empty, always adds coach_user_id even if null, and adds searchParam.
     */
    override fun apiCallToGetOnDemandActivitiesList(onDemandActivityListApiParams: OnDemandActivityListApiParams, listener: ApiResponseListener?) {
        val apiParamsBuilder = ApiParams.Builder()
        if (!onDemandActivityListApiParams.gymIds.isNullOrEmpty()) {
            apiParamsBuilder.add("gymIds", JSONArray(onDemandActivityListApiParams.gymIds))
        }
        apiParamsBuilder.add("limit", onDemandActivityListApiParams.limit)
        apiParamsBuilder.add("offset", onDemandActivityListApiParams.offset)
        apiParamsBuilder.add("coach_user_id", onDemandActivityListApiParams.coachUserId)
        apiParamsBuilder.add("searchParam", onDemandActivityListApiParams.search)
        executeApiCall(getApiInterface(false)!!.postCall(ON_DEMAND_ACTIVITY_LIST, getApiHeader(onDemandActivityListApiParams.accessToken), apiParamsBuilder.build().map), listener)
    }

    override fun apiCallToStartOnDemandActivity(accessToken: String?, activityId: String?,
                                                gymId: String?, durationInMs: Long,
                                                isStreamedOnDemandAttempt: Boolean, listener: ApiResponseListener?) {
        // durationInMs and isStreamedOnDemandAttempt go into the body as a Long and a Boolean,
        // without conversion here.
        val params = ApiParams.Builder()
                .add("activity_id", activityId)
                .add("gym_id", gymId)
                .add("duration_in_ms", durationInMs)
                .add("is_streamed_ondemand_attempt", isStreamedOnDemandAttempt)
                .build()
        executeApiCall(getApiInterface(false)!!.postCall(START_ON_DEMAND_ACTIVITY, getApiHeader(accessToken), params.map), listener)
    }

    override fun getOngoingActivityList(accessToken: String?, offset: Int, listener: ApiResponseListener?) {
        // Ongoing means the two statuses IN_WAITING_ROOM and STARTED; the request has no gym or
        // search filter and a fixed page size of LIMIT.
        val statusList = JSONArray()
        statusList.put("IN_WAITING_ROOM")
        statusList.put("STARTED")
        val apiParams = ApiParams.Builder()
                .add("limit", LIMIT)
                .add("offset", offset)
                .add("activity_status", statusList)
                .build()
        // Same endpoint as getUpcomingActivityList; only the activity_status array and the other
        // fields tell the two requests apart.
        executeApiCall(getApiInterface(false)!!.postCall(POST_UPCOMING_CLASSES, getApiHeader(accessToken), apiParams.map), listener)
    }

    override fun getUpcomingActivityList(mListApiParams: UpcomingOrOngoingActivityListApiParams, listener: ApiResponseListener?) {
        val apiParamsBuilder = ApiParams.Builder()
        if (!mListApiParams.gymIds.isNullOrEmpty()) {
            apiParamsBuilder.add("gym_ids", JSONArray(mListApiParams.gymIds))
        }
        // Upcoming is a one-element status array holding SCHEDULED, sent under the same key the
        // ongoing list uses for its two statuses.
        val statusList = JSONArray()
        statusList.put("SCHEDULED")
        apiParamsBuilder.add("activity_status", statusList)
        apiParamsBuilder.add("limit", mListApiParams.getLimit())
        apiParamsBuilder.add("offset", mListApiParams.offset)
        apiParamsBuilder.add("searchParam", mListApiParams.search)
        executeApiCall(getApiInterface(false)!!.postCall(POST_UPCOMING_CLASSES, getApiHeader(mListApiParams.accessToken), apiParamsBuilder.build().map), listener)
    }

    override fun getUpcomingActivityInfo(access_token: String?, offset: Int, activityId: String?,
                                         parentActivityId: String?, password: String?,
                                         listener: ApiResponseListener?) {
        // limit is fixed at 1 and offset is passed through; password goes under activity_password
        // next to activity_id and parent_activity_id.
        val apiParams = ApiParams.Builder()
                .add("limit", 1)
                .add("offset", offset)
                .add("activity_id", activityId)
                .add("parent_activity_id", parentActivityId)
                .add("activity_password", password)
                .build()
        executeApiCall(getApiInterface(false)!!.postCall(POST_UPCOMING_CLASSES_INFO, getApiHeader(access_token), apiParams.map), listener)
    }

    override fun apiCallToJoinActivity(accessToken: String?, activityId: String?, listener: ApiResponseListener?) {
        val apiParams = ApiParams.Builder()
                .add("activity_id", activityId)
                .build()
        // JOIN_ACTIVITY is the only endpoint here on a v3 path; the body holds just activity_id.
        executeApiCall(getApiInterface(false)!!.postCall(JOIN_ACTIVITY, getApiHeader(accessToken), apiParams.map), listener)
    }

    override fun apiCallToBookClass(access_token: String?, activity_id: String?, creditId: String?,
                                    listener: ApiResponseListener?) {
        // creditId is sent as credit_id next to activity_id, with no check for null.
        val apiParams = ApiParams.Builder()
                .add("activity_id", activity_id)
                .add("credit_id", creditId)
                .build()
        executeApiCall(getApiInterface(true)!!.postCall(BOOK_CLASS, getApiHeader(access_token), apiParams.map), listener)
    }

    override fun apiCallToGenerateMtAccessTokenAndFetchCredits(accessToken: String?, bookActivityResponse: BookActivityResponse,
                                                               apiResponseListener: ApiResponseListener?) {
        // Every body field is copied from bookActivityResponse; only the header comes from
        // accessToken.
        val params = ApiParams.Builder()
                .add("gym_id", bookActivityResponse.gym_id)
                .add("authorization_code", bookActivityResponse.mtAuthorizationCode)
                .add("state", bookActivityResponse.mtAuthorizationState)
                .add("is_credit_required", bookActivityResponse.is_credit_required)
                .build()
        // This endpoint path is written inline instead of as a companion constant.
        executeApiCall(getApiInterface(true)!!.postCall("v1/member/generate-mt-access-token-and-fetch-credits", getApiHeader(accessToken), params.map), apiResponseListener)
    }

    override fun apiCallToCancelBooking(accessToken: String?, activityId: String?, isPenaltyChecked: Boolean, listener: ApiResponseListener?) {
        val params = ApiParams.Builder()
                .add("activity_id", activityId)
                .add("is_penalty_checked", isPenaltyChecked)
                .build()
        executeApiCall(getApiInterface(true)!!.postCall(CANCEL_BOOKING, getApiHeader(accessToken), params.map), listener)
    }

    override fun apiCallToGetBookedActivityList(mBookedActivityListApiParams: BookedActivityListApiParams, listener: ApiResponseListener?) {
        val builder = ApiParams.Builder()
        // Builds the same fields as apiCallToFetchActivityHistory, with gym_ids only when
        // non-empty, but posts to LIST_BOOKED_ACTIVITIES.
        if (!mBookedActivityListApiParams.gymIds.isNullOrEmpty()) {
            builder.add("gym_ids", JSONArray(mBookedActivityListApiParams.gymIds))
        }
        builder.add("limit", mBookedActivityListApiParams.limit)
        builder.add("offset", mBookedActivityListApiParams.offset)
        builder.add("searchParam", mBookedActivityListApiParams.search)
        executeApiCall(getApiInterface(false)!!.postCall(LIST_BOOKED_ACTIVITIES, getApiHeader(mBookedActivityListApiParams.accessToken), builder.build().map), listener)
    }

    /**
     * Endpoint paths and the shared page size; POST_UPCOMING_CLASSES serves both the ongoing and
     * upcoming lists, and ON_DEMAND_ACTIVITY_LIST serves both on-demand list methods.
     */
    companion object {
        private const val GET_ACTIVITIES = "v1/member/list-activities"
        private const val POST_UPCOMING_CLASSES = "/v1/member/list-upcoming-activities"
        private const val ACTIVITY_RECORDS = "v1/member/list-activity-attempts"
        private const val LEAVE_ACTIVITY = "/v1/member/leave-activity"
        private const val BOOK_CLASS = "/v1/member/book-scheduled-activity"
        private const val SYNC_ACTIVITY = "/v1/activity/sync"
        private const val JOIN_ACTIVITY = "/v3/member/join-activity"
        private const val POST_UPCOMING_CLASSES_INFO = "/v1/member/upcoming-activity-info"
        private const val ACCESS_TOKEN_LOGIN = "v1/member/access-token-login"
        private const val ON_DEMAND_ACTIVITY_LIST = "v1/activity/get-ondemand-activities"
        private const val START_ON_DEMAND_ACTIVITY = "v1/activity/start-ondemand"
        private const val LIST_BOOKED_ACTIVITIES = "v1/member/list-booked-activity"
        private const val CANCEL_BOOKING = "v1/member/cancel-booked-activity"
        private const val GET_ACTIVITY_SUMMARY = "/v1/member/activity-summary"
        /**
         * Used by apiCallToLeaveOnDemandActivity, so leaving an on-demand activity posts to the
         * end-ondemand path.
         */
        private const val LEAVE_ON_DEMAND_ACTIVITY = "/v1/activity/end-ondemand"
        /**
         * Page size for getOngoingActivityList and apiCallToGetActivityRecords, since the other list
         * calls carry their own limit.
         */
        private const val LIMIT = 10
    }
}
