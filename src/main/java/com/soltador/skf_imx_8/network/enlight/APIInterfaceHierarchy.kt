/*
 * Retrofit endpoint that reads a company's node record by its id. The caller's access token is
 * sent unchanged as the Authorization header, and the JSON reply is decoded into
 * RawCompanySuccessResponse.
 */
package com.soltador.skf_imx_8.network.enlight

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path

interface APIInterfaceHierarchy {

    @GET("/nodes/{companyId}/company")
    @Headers("Content-Type: application/json")
    fun getCompany(@Path("companyId") companyId: String, @Header("Authorization") accessToken: String):
            Observable<RawCompanySuccessResponse>
}
