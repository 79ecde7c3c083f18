/*
 * Helpers for building Retrofit request parts and for turning failed responses into ApiError.
 * Strings become text/plain bodies, and files become multipart form parts whose type comes from
 * getMimeType. The two parseError variants read the error body, one through the given Retrofit's
 * converter and one with a plain Gson. If anything fails, both build an ApiError from the HTTP
 * code and message.
 */
package com.dranorex.fitness.data.retrofit

import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import com.google.gson.Gson
import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit

object RetrofitUtils {

    private val TAG = RetrofitUtils::class.java.simpleName

    fun getRequestBodyFromString(value: String?): RequestBody {
        return RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            value!!
        )
    }

    fun getPartBodyFromFile(key: String?, file: File): MultipartBody.Part {

        val requestFile = RequestBody.create(
            getMimeType(
                file
            ).toMediaTypeOrNull(),
            file
        )
        // The part uses the file's own name as its filename, under the given form key.
        return MultipartBody.Part.createFormData(
            key!!,
            file.name,
            requestFile
        )
    }

    fun getMimeType(file: File?): String {
        return try {
            // Takes the extension from the file URI: photo.jpg gives jpg and then image/jpeg. An
            // unknown extension makes the lookup return null, the !! throws, and image/png is
            // returned.
            val filExt = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(filExt)!!
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            "image/png"
        }
    }

    fun parseError(mRetrofit: Retrofit, response: Response<*>): ApiError {
        val converter: Converter<ResponseBody, ApiError> = mRetrofit
            .responseBodyConverter(ApiError::class.java, arrayOfNulls<Annotation>(0))

        var error: ApiError
        try {
            // With no error body, the ApiError is made from the status line alone.
            error = if (response.errorBody() == null)
                ApiError(
                    response.code(),
                    response.message()
                )
            else
                converter.convert(response.errorBody())!!
        } catch (e: Exception) {
            // Reached when conversion throws, including when a null result from convert hits the
            // !!. Code 0 becomes 900 and a missing message becomes an empty string.
            val statusCode =
                if (response.code() == 0) StatusCode.DEFAULT_STATUS_CODE else response.code()
            val message =
                if (response.message() == null || response.message()!!.isEmpty()) ""
                else response.message()
            error = ApiError(statusCode, message)
        }
        return error
    }

    fun parseError(response: Response<*>): ApiError {
        var error: ApiError
        try {
            error = if (response.errorBody() == null)
                ApiError(response.code(), response.message())
            else
                response.errorBody()!!.string().toResponseModel(ApiError::class.java)
        } catch (e: Exception) {
            val statusCode =
                if (response.code() == 0) StatusCode.DEFAULT_STATUS_CODE else response.code()
            val message =
                if (response.message() == null || response.message()!!.isEmpty()) ""
                else response.message()
            error = ApiError(statusCode, message)
        }
        return error
    }

    private fun <T> String.toResponseModel(classRef: Class<T>): T {
        return Gson().fromJson(this, classRef)
    }
}
