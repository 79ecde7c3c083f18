/*
 * Sends activity requests (login, history, joining and leaving, on-demand lists, booking and
 * cancelling) to an ActivitiesApiHelper, adding the stored access token and, for some calls, the
 * user's gym ids. Each overriding method starts a coroutine with launch and makes one helper call
 * inside it, so it returns before the request runs and results reach the caller only through the
 * ApiResponseListener it was given. The helper is set once in init, and every call goes through
 * the nullable apiHelper, so nothing is sent while it is null. Methods taking a params object
 * write the token into that object before passing it on.
 */
package com.dranorex.fitness.repository.activities

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.data.entity.local.ActivityHistoryListApiParams
import com.dranorex.fitness.data.entity.local.BookedActivityListApiParams
import com.dranorex.fitness.data.entity.local.OnDemandActivityListApiParams
import com.dranorex.fitness.data.entity.local.UpcomingOrOngoingActivityListApiParams
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.remote.actvities.ActivitiesApiHelper
import com.dranorex.fitness.data.remote.actvities.ActivitiesApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.BaseRepositoryImpl
import kotlinx.coroutines.launch
import org.json.JSONArray

class ActivitiesRepositoryImpl : BaseRepositoryImpl<ActivitiesApiHelper>(), ActivitiesRepository {

    init {
        // Must run before any request, because every method reaches the helper through apiHelper?.
        // and silently does nothing while it is unset.
        initApiHelper(ActivitiesApiHelperImpl())
    }

    override fun accessTokenLogin(deviceId: String?, listener: ApiResponseListener?) {
        launch {
            // Success is routed through saveAndSendResponse from the base class rather than
            // straight to the caller, while failures are forwarded unchanged.
            apiHelper?.accessTokenLogin(getAccesToken(), deviceId, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) =
                    saveAndSendResponse(apiResponse, listener)

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }

    override fun getMyActivityHistory(
        activityHistoryListApiParams: ActivityHistoryListApiParams,
        listener: ApiResponseListener?
    ) {
        launch {
            // The token is written into the caller's own params object, so the helper reads it
            // from there and the caller sees the field changed afterwards.
            activityHistoryListApiParams.accessToken = getAccesToken()
            apiHelper?.apiCallToFetchActivityHistory(activityHistoryListApiParams, listener)
        }
    }

    override fun activitySummary(
        activityId: String?,
        userActivitySessionId: String?,
        listener: ApiResponseListener?
    ) {
        launch {
            apiHelper?.apiCallToGetActivitySummary(
                getAccesToken(),
                activityId,
                userActivitySessionId,
                listener
            )
        }
    }

    override fun syncActivity(
        activityId: String?,
        user_ids: JSONArray,
        heartbeats: JSONArray?,
        listener: ApiResponseListener?
    ) {
        launch {
            apiHelper?.apiCallToSyncActivity(
                getAccesToken(),
                activityId,
                user_ids,
                heartbeats,
                listener
            )
        }
    }

    override fun joinActivity(activityId: String?, listener: ApiResponseListener?) {
        launch {
            apiHelper?.apiCallToJoinActivity(
                getAccesToken(),
                activityId,
                listener
            )
        }
    }

    /**
     * Unlike the other methods, this one does not read the stored token; it sends whatever
     * accessToken the caller passes, which may be null.
     */
    override fun leaveActivity(
        accessToken: String?,
        userActivitySessionId: String?,
        listener: ApiResponseListener?
    ) {
        launch {
            apiHelper?.apiCallToLeaveActivity(accessToken, userActivitySessionId, listener)
        }
    }

    override fun leaveOnDemandActivity(
        activityId: String?,
        userActivitySessionId: String?,
        listener: ApiResponseListener?
    ) {
        launch {
            apiHelper?.apiCallToLeaveOnDemandActivity(
                getAccesToken(),
                activityId,
                userActivitySessionId,
                listener
            )
        }
    }

    override fun getOnDemandActivitiesList(
        limit: Int,
        offset: Int,
        coachId: String?,
        listener: ApiResponseListener?
    ) {
        launch {
            // The non-null assertion throws inside the coroutine when no token is stored, so the
            // helper is never called and the listener hears nothing.
            apiHelper?.apiCallToOnDemandActivitiesList(
                getAccesToken()!!, getGymsArray(), limit, offset, coachId, listener
            )
        }
    }

    /**
     * Overload that takes a params object instead of separate limit, offset and coach values; the
     * gym list is not added here.
     */
    override fun getOnDemandActivitiesList(
        onDemandActivityListApiParams: OnDemandActivityListApiParams,
        listener: ApiResponseListener?
    ) {
        launch {
            onDemandActivityListApiParams.accessToken = getAccesToken()
            apiHelper?.apiCallToGetOnDemandActivitiesList(onDemandActivityListApiParams, listener)
        }
    }

    override fun getActivitiesRecords(activityId: String?, offset: Int, listener: ApiResponseListener?) {
        launch {
            // getGymsArray is a suspend function, so the gym ids are gathered inside the coroutine
            // just before this request is built.
            apiHelper?.apiCallToGetActivityRecords(getAccesToken()!!, activityId, offset, getGymsArray(), listener)
        }
    }

    override fun startOnDemandActivity(
        activityId: String?,
        gymId: String?,
        durationInMs: Long,
        isStreamedOnDemandAttempt: Boolean,
        listener: ApiResponseListener?
    ) {
        launch {
            apiHelper?.apiCallToStartOnDemandActivity(
                getAccesToken()!!,
                activityId,
                gymId,
                durationInMs,
                isStreamedOnDemandAttempt,
                listener
            )
        }
    }

    override fun getOngoingActivitiesList(offset: Int, listener: ApiResponseListener?) {
        launch {
            // Same non-null token rule as the other on-demand calls: a missing token stops the
            // request before the helper is reached.
            apiHelper?.getOngoingActivityList(getAccesToken()!!, offset, listener)
        }
    }

    override fun getUpcomingActivityList(
        mListApiParams: UpcomingOrOngoingActivityListApiParams,
        listener: ApiResponseListener?
    ) {
        launch {
            mListApiParams.accessToken = getAccesToken()
            apiHelper?.getUpcomingActivityList(mListApiParams, listener)
        }
    }

    override fun getUpcomingActivityInfo(
        offset: Int,
        activityId: String?,
        parentActivityId: String?,
        password: String?,
        listener: ApiResponseListener?
    ) {
        launch {
            // The password is forwarded as given; a null password or parent id is passed through
            // without checks.
            apiHelper?.getUpcomingActivityInfo(
                getAccesToken(), offset, activityId, parentActivityId, password, listener
            )
        }
    }

    override fun bookClass(activity_id: String?, creditId: String?, listener: ApiResponseListener?) {
        launch {
            apiHelper?.apiCallToBookClass(getAccesToken(), activity_id, creditId, listener)
        }
    }

    override fun generateMtAccessTokenAndFetchCredits(
        bookActivityResponse: BookActivityResponse,
        apiResponseListener: ApiResponseListener?
    ) {
        launch {
            // The wrapping listener forwards both outcomes unchanged; when apiResponseListener is
            // null the result is dropped.
            apiHelper?.apiCallToGenerateMtAccessTokenAndFetchCredits(
                getAccesToken(),
                bookActivityResponse,
                object : ApiResponseListener {
                    override fun onApiSuccess(apiResponse: ApiResponse) {
                        apiResponseListener?.onApiSuccess(apiResponse)
                    }

                    override fun onApiFailure(apiError: ApiError) {
                        apiResponseListener?.onApiFailure(apiError)
                    }
                }
            )
        }
    }

    override fun cancelBooking(
        activityId: String?,
        isPenaltyChecked: Boolean,
        listener: ApiResponseListener?
    ) {
        launch {
            // isPenaltyChecked is only passed on to the helper; this repository makes no decision
            // from it.
            apiHelper?.apiCallToCancelBooking(
                getAccesToken(),
                activityId,
                isPenaltyChecked,
                listener
            )
        }
    }

    override fun getBookedActivityList(
        mBookedActivityListApiParams: BookedActivityListApiParams,
        listener: ApiResponseListener?
    ) {
        launch {
            mBookedActivityListApiParams.accessToken = getAccesToken()
            apiHelper?.apiCallToGetBookedActivityList(mBookedActivityListApiParams, listener)
        }
    }

    // Collects the gym ids of the user's approved studios, each studio counted once
    suspend fun getGymsArray(): JSONArray {
        // An empty array is returned when user data is missing or there are no approved studios,
        // so callers always receive a non-null JSONArray.
        val gymsArray = JSONArray()
        val studios = getUserData()?.approvedStudios
        if (!studios.isNullOrEmpty()) {
            // Duplicates are removed using Studio's equals and hashCode: a list [A, B, A] yields a
            // set of two studios and thus two gym ids.
            val studioHashSet = HashSet<Studio>()
            for (i in studios.indices) {
                studioHashSet.add(studios[i])
            }

            for (studio in studioHashSet) {
                // Ids come out in HashSet iteration order, not list order, and two different
                // studios that share a gym_id still each add that id.
                gymsArray.put(studio.gym_id)
            }
        }

        return gymsArray
    }
}
