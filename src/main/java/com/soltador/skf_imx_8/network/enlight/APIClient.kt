package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.Date

class APIClient {

    /**
     * Each environment gives an Enlight host component and a global-files component; PRODUCTION's
     * Enlight component is empty, so it adds nothing.
     */
    enum class Environment(val enlightUrlComponent: String, val globalFilesUrlComponent: String) {
        SANDBOX("sandbox.", "1gp9u7kmhb"), TEST("test.", "g5sjb8e1v0"), STAGING("staging.", "7tidb18ile"),
        PRODUCTION("", "qm2evekjm3")
    }

    companion object {
        val environment = Environment.PRODUCTION

        /**
         * The one setting that points the cloud clients elsewhere: the system property
         * "cloud.url" (e.g. http://127.0.0.1:8080/) becomes the base URL of every EnlightAPI and
         * GlobalFilesAPI whose caller passes none. Unset, each call builds its own host.
         */
        val serviceUrl: HttpUrl?
            get() = System.getProperty("cloud.url")?.toHttpUrlOrNull()

        fun getClient(baseUrl: HttpUrl): Retrofit {
            val interceptor = HttpLoggingInterceptor()
            // BASIC logs only request and response lines, not headers or bodies.
            interceptor.level = HttpLoggingInterceptor.Level.BASIC

            val client = OkHttpClient.Builder().addInterceptor(interceptor).build()
            // Date fields are read and written as RFC 3339 strings.
            val moshi = Moshi.Builder().add(Date::class.java, Rfc3339DateJsonAdapter()).build()

            // The RxJava2 adapter lets interface methods return Observable or Completable; each
            // call builds a new OkHttp client.
            return Retrofit.Builder().baseUrl(baseUrl)
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(client).build()
        }
    }
}
