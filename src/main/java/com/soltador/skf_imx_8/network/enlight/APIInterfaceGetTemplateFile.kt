/*
 * Retrofit endpoint that fetches a template file as a raw response body, from a URL the caller
 * supplies per call.
 */
package com.soltador.skf_imx_8.network.enlight

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

interface APIInterfaceGetTemplateFile {
    @GET()
    fun doGetTemplateFile(@Url fileUrl: String): Observable<ResponseBody>
}
