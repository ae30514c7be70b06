/*
 * Retrofit endpoint listing a company's things, with the caller's access token sent unchanged as
 * the Authorization header.
 */
package com.soltador.skf_imx_8.network.enlight

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface APIInterfaceUploadThing {

    @GET("/thing/{companyId}")
    fun doGetThings(@Path("companyId") companyId: String, @Header("Authorization") accessToken: String):
            Observable<RawThings>
}
