package com.dranorex.fitness.data

import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse

/**
 * Receives the outcome of one API call; onLocalResponse carries an answer that came from the
 * local store instead of the network.
 */
interface ApiResponseListener {
    fun onApiSuccess(apiResponse: ApiResponse)

    fun onApiFailure(apiError: ApiError)

    fun onLocalResponse(localResponse: Any?) {}
}
