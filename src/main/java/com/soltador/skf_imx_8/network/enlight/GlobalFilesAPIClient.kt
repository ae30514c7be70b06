/*
 * Builds a new Retrofit instance for the given base URL on every call. It uses Moshi for JSON,
 * RxJava 2 call adapters so that interface methods can return Observable, and an OkHttp client
 * that logs request and response lines at BASIC level.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.Moshi

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

class GlobalFilesAPIClient {
    companion object {
        fun getClient(baseUrl: HttpUrl) : Retrofit {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

            val okHttpClientBuilder = OkHttpClient.Builder().addInterceptor(loggingInterceptor)

            val moshi = Moshi.Builder().build()
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClientBuilder.build())
                .build()
        }
    }
}
