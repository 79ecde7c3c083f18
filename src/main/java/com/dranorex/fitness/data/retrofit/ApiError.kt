/*
 * Holds an API error's status code, message and untyped data payload, built either from a
 * response's status line or from an error body. The getters substitute an empty message and the
 * default status code, and toResponseModel turns the payload into a typed model.
 */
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
    var message: String? = ""
        get() = if (field != null) field else ""
        private set

    @SerializedName("statusCode")
    var statusCode: Int = 0
        get() = if (field == 0) StatusCode.DEFAULT_STATUS_CODE else field
        private set

    @Expose
    @SerializedName("data")
    private var data: Any? = null

    init {
        this.statusCode = statusCode
        this.message = message
    }

    val siteUrl: String?
        get() = if (data == null) null else this.toResponseModel(ApiErrorData::class.java).siteUrl

    fun <T> toResponseModel(classRef: Class<T>): T {
        // Serializes data back to JSON and reads it as classRef, turning whatever Gson built for
        // the untyped field into the requested type.
        return Gson().fromJson(Gson().toJson(data), classRef)
    }
}
