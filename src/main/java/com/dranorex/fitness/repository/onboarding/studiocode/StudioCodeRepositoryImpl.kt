/*
 * Runs each studio onboarding request inside a coroutine started with launch on the repository's
 * own scope. Every method therefore returns at once and answers only through the listener. The
 * StudioCodeApiHelperImpl is installed in init. Each call reads the access token inside the
 * coroutine, when the request runs rather than when the method is called. Joining and skipping
 * wrap the listener so that success passes through saveAndSendResponse, while verifying, fetching
 * studios and getting locations hand the listener to the helper as is.
 */
package com.dranorex.fitness.repository.onboarding.studiocode

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.remote.studiocode.StudioCodeApiHelper
import com.dranorex.fitness.data.remote.studiocode.StudioCodeApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.BaseRepositoryImpl

import kotlinx.coroutines.launch

class StudioCodeRepositoryImpl : BaseRepositoryImpl<StudioCodeApiHelper>(),StudioCodeRepository {

    init {
        initApiHelper(StudioCodeApiHelperImpl())
    }

    override fun verifyAStudioCode(studioCode: String, listener: ApiResponseListener?) {

        launch {
            apiHelper?.verifyStudioCode(getAccesToken(), studioCode, listener)
        }
    }

    override fun joinAStudio(
        studioCode: String?,
        mLocation: Location?,
        listener: ApiResponseListener?
    ) {

        launch {

            // studioCode and mLocation pass through as given, including nulls. If apiHelper is
            // null, the coroutine ends without any callback.
            apiHelper?.joinStudio(getAccesToken(), studioCode, mLocation, object : ApiResponseListener{
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    saveAndSendResponse(apiResponse,listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }

    override fun skipStudio(listener: ApiResponseListener?) {
        launch {

            apiHelper?.skipStudio(getAccesToken(), object : ApiResponseListener{
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    saveAndSendResponse(apiResponse,listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }

    override fun fetchStudios(listener: ApiResponseListener?) {
        launch {
            apiHelper?.fetchStudios(getAccesToken(), listener)
        }
    }

    override fun getLocations(gymId: String?,listener: ApiResponseListener?) {
        launch {
            // gymId may be null and is passed on to the helper unchanged.
            apiHelper?.apiCallToGetLocations(getAccesToken(),gymId, listener)
        }
    }
}
