package com.dranorex.fitness.data.retrofit

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.data.entity.ApiErrorData

class ApiError(
    statusCode: Int,
    message: String?
) {

    @SerializedName("message")
    private var message: String? = ""

    @SerializedName("statusCode")
    private var statusCode: Int = 0

    @Expose
    @SerializedName("data")
    private var data: Any? = null

    init {
        this.statusCode = statusCode
        this.message = message
    }

    fun getStatusCode(): Int {
        // A zero code, such as from a body without statusCode, reads as 900.
        return if (statusCode == 0) StatusCode.DEFAULT_STATUS_CODE else statusCode
    }

    fun getMessage(): String? {
        return if (message != null) message else ""
    }

    val siteUrl: String?
        get() = if (data == null) null else this.toResponseModel(ApiErrorData::class.java).siteUrl

    /**
     * Gson turns untyped data into maps and lists, so it is written back to JSON and parsed again
     * as classRef.
     */
    fun <T> toResponseModel(classRef: Class<T>): T {
        return Gson().fromJson(Gson().toJson(data), classRef)
    }
}
