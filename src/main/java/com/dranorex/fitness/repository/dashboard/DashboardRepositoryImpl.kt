/*
 * Forwards dashboard, studio, room, location and user-refresh requests from the app to the
 * dashboard API helper, each inside a coroutine started with launch from the repository's own
 * scope. Every method reads the access token inside that coroutine and then hands it to the
 * helper. Calls whose results change user state route success through saveAndSendResponse before
 * the caller's listener sees it. Read-only fetches pass the caller's listener straight to the
 * helper. Failures always go directly to the caller's listener.
 */
package com.dranorex.fitness.repository.dashboard

import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.local.AccessTokenApiParams
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.remote.dashboard.DashboardApiHelper
import com.dranorex.fitness.data.remote.dashboard.DashboardApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.BaseRepositoryImpl
import kotlinx.coroutines.launch
import org.json.JSONArray

class DashboardRepositoryImpl : BaseRepositoryImpl<DashboardApiHelper>(), DashboardRepository {

    /**
     * The helper must be set here, before any request method runs, because every method reads
     * apiHelper and does nothing when it is null.
     */
    init {
       initApiHelper(DashboardApiHelperImpl())
    }

    override fun getDashboardData(listener: ApiResponseListener?) {
        launch {
            // If apiHelper is null the block is skipped and the listener is never called back, so
            // callers get neither success nor failure.
            apiHelper?.let {
                val token = getAccesToken()
                // An empty user or studio list still sends a request, just with an empty
                // JSONArray.
                val gymArray = getGymsArray()
                it.apiCallToFetchDashboard(token,gymArray,listener)
            }
        }

    }

    override fun getStatsAndStudio(deviceId: String?, listener: ApiResponseListener?) {
        launch {
            apiHelper?.let {
                val token = getAccesToken()
                // The wrapping listener lets the stats response be stored through
                // saveAndSendResponse before the caller is notified.
                it.apiCallToFetchStatsAndStudios(token!!,deviceId,object :ApiResponseListener{
                    override fun onApiSuccess(apiResponse: ApiResponse) {
                        saveAndSendResponse(apiResponse,listener)
                    }

                    override fun onApiFailure(apiError: ApiError) {
                        listener?.onApiFailure(apiError)
                    }

                })
            }
        }

    }

    /**
     * Follows the same wrap-and-save pattern as getStatsAndStudio, so a cancelled link is
     * reflected in saved data before the listener fires.
     */
    override fun cancelStudioLinkRequest(studio: Studio, listener: ApiResponseListener?) {
        launch {
            apiHelper?.let {
                val token = getAccesToken()
                it.apiCallToCancelStudioLinkRequest(token!!, studio,object :ApiResponseListener{
                    override fun onApiSuccess(apiResponse: ApiResponse) {
                        saveAndSendResponse(apiResponse,listener)
                    }

                    override fun onApiFailure(apiError: ApiError) {
                        listener?.onApiFailure(apiError)
                    }
                })

            }
        }

    }

    override fun sendStudioLinkRequest(studioCode: String?, listener: ApiResponseListener?) {
        launch {
            apiHelper?.let {
                val token = getAccesToken()
                it.apiCallToJoinStudio(token, studioCode,object :ApiResponseListener{
                    override fun onApiSuccess(apiResponse: ApiResponse) {
                        saveAndSendResponse(apiResponse,listener)
                    }

                    override fun onApiFailure(apiError: ApiError) {
                        listener?.onApiFailure(apiError)
                    }

                })


            }
        }

    }

    /**
     * Like getDashboardData and getLocations, this fetch passes the caller's listener directly, so
     * its response is not routed through saveAndSendResponse.
     */
    override fun getRoomsList(gym: Studio, listener: ApiResponseListener?) {
        launch {
            apiHelper?.let {
                val token = getAccesToken()
                it.apiCallToFetchRoomsList(token,gym, listener)
            }
        }

    }

    override fun refreshUserData(listener: ApiResponseListener?) {
        launch {
            // The params are built even when apiHelper is null, but the safe call below then sends
            // nothing.
            val params = AccessTokenApiParams()
            params.timezone_offset = getCurrentZoneOffset()
            params.accessToken=getAccesToken()
            params.deviceId= Config.getDeviceUniqueId()
            // Without an FCM token the device token falls back to a prefixed device id, for
            // example device id abc gives ANDROIDabc.
            params.deviceToken= Config.getFcmToken()?:"ANDROID"+Config.getDeviceUniqueId()
            params.deviceType ="ANDROID"
            apiHelper?.apiCallToRefreshUserData(params,object:ApiResponseListener{
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    saveAndSendResponse(apiResponse,listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }

            })

        }

    }

    override fun getLocations(gymId: String?, listener: ApiResponseListener?) {
        launch {
            apiHelper?.let {
                val token = getAccesToken()
                it.apiCallToGetLocations(token,gymId,listener)
            }

        }

    }

    override fun setGymLocation(mLocation: Location, listener: ApiResponseListener?) {
        launch { apiHelper?.let {
            val token = getAccesToken()
            it.apiCallToSetGymLocation(token,mLocation,object :ApiResponseListener{
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    saveAndSendResponse(apiResponse,listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }

            })

        } }
    }

    // Collects the gym ids of the user's approved studios, without duplicate studios.
    private suspend fun getGymsArray(): JSONArray {
        // Returns an empty array when there is no user or no approved studios.
        val jsonArray = JSONArray()
        val user = getUserData()
        val approvedStudios = user?.approvedStudios
        if (!approvedStudios.isNullOrEmpty()) {
            // Duplicates are judged by Studio's own equality. The resulting id order follows
            // HashSet iteration, not the order of approvedStudios.
            val hashSet = HashSet<Studio>()
            for (g in approvedStudios) {
                hashSet.add(g)
            }

            for (gym in hashSet) {
                // Only gym_id is sent, so two distinct studios with the same gym_id both add that
                // id.
                jsonArray.put(gym.gym_id)
            }
        }
        return jsonArray
    }
}
