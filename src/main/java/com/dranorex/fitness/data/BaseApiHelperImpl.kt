package com.dranorex.fitness.data

import android.os.Handler
import android.os.Looper
import com.dranorex.fitness.data.retrofit.ApiCallInterface
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.data.retrofit.RestClient
import com.dranorex.fitness.data.retrofit.RetrofitUtils
import com.dranorex.fitness.data.retrofit.StatusCode
import java.util.TimeZone
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * What every API helper shares: the Retrofit service, the auth header and the call itself.
 */
open class BaseApiHelperImpl {

    companion object {
        const val DEVICE_TYPE = "ANDROID"

        /**
         * The device's offset from UTC in minutes, as text.
         */
        val currentZoneOffset: String
            get() = (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000).toString()
    }

    fun getDEVICE_TYPE(): String = DEVICE_TYPE

    fun getCurrentZoneOffset(): String = currentZoneOffset

    /**
     * The increased-timeout instance is for uploads and slow third-party calls.
     */
    fun getApiInterface(isIncreasedTimeout: Boolean): ApiCallInterface? {
        val retrofit = if (isIncreasedTimeout) RestClient.getRetrofitBuilderWithIncreasedTimeOut()
        else RestClient.getRetrofitBuilder()
        return retrofit.create(ApiCallInterface::class.java)
    }

    /**
     * A null or empty token sends no auth header.
     */
    fun getApiHeader(accessToken: String?): HashMap<String, String> {
        val headers = HashMap<String, String>()
        if (!accessToken.isNullOrEmpty()) {
            headers["Authorization"] = "Bearer $accessToken"
        }
        return headers
    }

    /**
     * Runs the call off the main thread; the listener hears back on the main thread.
     */
    fun executeApiCall(call: Call<ApiResponse>, listener: ApiResponseListener?) {
        val mainThread = Handler(Looper.getMainLooper())
        call.enqueue(object : Callback<ApiResponse> {
            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    mainThread.post { listener?.onApiSuccess(body) }
                } else {
                    val apiError = RetrofitUtils.parseError(response)
                    mainThread.post { listener?.onApiFailure(apiError) }
                }
            }

            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                mainThread.post { listener?.onApiFailure(ApiError(StatusCode.DEFAULT_STATUS_CODE, t.message)) }
            }
        })
    }
}
