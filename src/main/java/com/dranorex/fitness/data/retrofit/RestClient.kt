/*
 * Creates and caches two Retrofit instances against Config's base URL, each with a lenient Gson
 * converter. The client behind getRetrofitBuilder adds the logging interceptor and keeps OkHttp's
 * default timeouts. The client behind getRetrofitBuilderWithIncreasedTimeOut has no logging but
 * uses 30-minute read and connect timeouts. Each instance is built on its first call and reused
 * after that, so the base URL is read only once per instance.
 */
package com.dranorex.fitness.data.retrofit

import com.google.gson.GsonBuilder
import com.dranorex.fitness.config.Config
import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RestClient {

    /**
     * Used with TimeUnit.MINUTES, so the long-timeout client waits up to 30 minutes to connect and
     * to read.
     */
    private val TIME_OUT = 30
    private var retrofit: Retrofit? = null
    private var retrofitWithIncreasedTimeout: Retrofit? = null

    private const val BKS_KEYSTORE_RAW_FILE_ID = 0

    private const val SSL_KEY_PASSWORD_STRING_ID = 0

    fun getRetrofitBuilder(): Retrofit {
        if (retrofit == null) {
            // Lenient Gson accepts slightly malformed JSON, such as unquoted names, in response
            // bodies.
            val gson = GsonBuilder()
                .setLenient()
                .create()
            retrofit = Retrofit.Builder()
                .baseUrl(Config.getApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient(true, false).build())
                .build()
        }
        return retrofit!!
    }

    fun getRetrofitBuilderWithIncreasedTimeOut(): Retrofit {
        if (retrofitWithIncreasedTimeout == null) {
            val gson = GsonBuilder()
                .setLenient()
                .create()
            retrofitWithIncreasedTimeout = Retrofit.Builder()
                .baseUrl(Config.getApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient(false, true).build())
                .build()
        }
        return retrofitWithIncreasedTimeout!!
    }

    private fun httpClient(
        isLogEnabled: Boolean,
        isIncreasedTimeOut: Boolean
    ): OkHttpClient.Builder {
        val okClient: OkHttpClient.Builder = OkHttpClient.Builder()
        if (isLogEnabled) {
            okClient.addInterceptor(loggingInterceptor)
        }
        // The write timeout stays at OkHttp's default in either case.
        if (isIncreasedTimeOut) {
            okClient.readTimeout(TIME_OUT.toLong(), TimeUnit.MINUTES)
            okClient.connectTimeout(TIME_OUT.toLong(), TimeUnit.MINUTES)
        }
        return okClient
    }

    /* Comment this block if you don't want to enable logging */
    private val loggingInterceptor: HttpLoggingInterceptor
        private get() {
            // A new interceptor is made on every read, and its logging level is not set here.
            val interceptor: HttpLoggingInterceptor = HttpLoggingInterceptor()
            return interceptor
        }

    /* To do, make restClient Secure */
    @Throws(
        KeyStoreException::class,
        CertificateException::class,
        NoSuchAlgorithmException::class,
        IOException::class,
        KeyManagementException::class
    )
    private fun secureConnection(): OkHttpClient.Builder? {
        return null
    }
}
