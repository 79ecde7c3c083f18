/*
 * Builds a Retrofit client that uses Gson conversion and the configured base URL, then creates the
 * API interface from it. Both are made lazily the first time apiInterface is read, and the same
 * instances are reused after that.
 */
package com.mia.mvvvmcarchitecture.common.dependencyInjection

import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.retrofit.ApiCallInterface
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CompositionRoot {
    private val mRetrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(Config.getApiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val mApiInterface by lazy {
        mRetrofit.create(ApiCallInterface::class.java)
    }


    val apiInterface: ApiCallInterface
        get() = mApiInterface
}
