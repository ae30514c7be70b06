/*
 * Sends a GET to whatever URL is passed as @Url and emits the raw response body.
 */
package com.soltador.skf_imx_8.network.enlight

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

interface DownloadFileContentsAPIInterface {
    @GET
    fun doDownloadFile(@Url fileUrl: String): Observable<ResponseBody>
}
