/*
 * Declares the Retrofit calls the helpers build. Each one is a POST whose path comes in at run
 * time through @Url and whose headers, such as the bearer token, come as a map.
 */
package com.dranorex.fitness.data.retrofit

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Url

/**
 * Every call of the app is a POST to a path given as a string.
 */
interface ApiCallInterface {

    @FormUrlEncoded
    @POST
    fun postCall(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
        @FieldMap map: Map<String, String?>
    ): Call<ApiResponse>

    @POST
    fun postCall(@Url url: String, @HeaderMap headers: Map<String, String>): Call<ApiResponse>

    @Multipart
    @POST
    fun postMultipartCall(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
        @PartMap map: Map<String, @JvmSuppressWildcards RequestBody>
    ): Call<ApiResponse>
}
