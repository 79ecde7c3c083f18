package com.dranorex.fitness.data.retrofit

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

/**
 * The envelope of every response: statusCode, message and the call's own data.
 */
class ApiResponse {

    @SerializedName("statusCode")
    var statusCode: Int = 0

    @SerializedName("message")
    var message: String? = null

    @SerializedName("data")
    var data: Any? = null

    /**
     * Gson has read data as maps and lists; it is written back to JSON and parsed as classRef.
     */
    fun <T> toResponseModel(classRef: Class<T>): T {
        return Gson().fromJson(Gson().toJson(data), classRef)
    }

    fun <T> toResponseModel(type: Type): T {
        return Gson().fromJson(Gson().toJson(data), type)
    }
}
