package com.soltador.skf_imx_8.network.enlight

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class DownloadFileContentsAPIClient {
    companion object {
        /**
         * This is a getter, so every access builds a new OkHttpClient and Retrofit instance.
         */
        val client: Retrofit
            get() {
                val interceptor = HttpLoggingInterceptor()
                // BASIC logs only request and response lines, not headers or bodies.
                interceptor.level = HttpLoggingInterceptor.Level.BASIC

                val client = OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .build()

                val builder = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    //Use a bogus baseUrl as it is never used because the URL in the GET call is typically absolute.
                    .baseUrl("https://not-used")
                    .client(client)

                return builder.build()
            }
    }
}
