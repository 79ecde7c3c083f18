package com.dranorex.fitness.data.retrofit

import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Builder to create the parts of a multipart API call; like ApiParams, empty values are left out.
 */
class MultipartParams(builder: Builder) {

    val map: HashMap<String, RequestBody> = builder.map

    class Builder {

        val map = HashMap<String, RequestBody>()

        fun add(key: String, value: Any?): Builder {
            if (value != null && value.toString().isNotEmpty()) {
                map[key] = RetrofitUtils.getRequestBodyFromString(value.toString())
            }
            return this
        }

        /**
         * The file name rides in the part's key, which is how Retrofit names a PartMap file.
         */
        fun addFile(key: String, file: File?): Builder {
            if (file != null) {
                map["$key\"; filename=\"${file.name}"] =
                    file.asRequestBody(RetrofitUtils.getMimeType(file).toMediaTypeOrNull())
            }
            return this
        }

        fun build(): MultipartParams {
            return MultipartParams(this)
        }
    }
}
