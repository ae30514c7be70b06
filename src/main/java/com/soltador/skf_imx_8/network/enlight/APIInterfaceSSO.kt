/*
 * Retrofit endpoints for sign-in and password recovery, each posting a JSON body. Login and token
 * refresh post to the same initiate path and get the same response type, differing only in their
 * body. Forgot-password initiation reports only success or error, while its completion hands back
 * the raw Response.
 */
package com.soltador.skf_imx_8.network.enlight

import io.reactivex.Completable
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface APIInterfaceSSO {
    @POST("/sign-in/initiate")
    fun doLogin(@Body usernamePassword: UsernamePassword): Observable<RawLoginResponse>

    @POST("/sign-in/initiate")
    fun doRefresh(@Body refreshToken: CredentialsRefreshToken): Observable<RawLoginResponse>

    @POST("/sign-in/complete")
    fun doActivate(@Body body: ActivationRequestBody): Observable<RawLoginResponse>

    @POST("/forgot-password/initiate")
    fun doInitiateForgotPassword(@Body body: InitiateForgotPasswordRequestBody): Completable

    @POST("/forgot-password/complete")
    fun doCompleteForgotPassword(@Body body: CompleteForgotPasswordRequestBody): Observable<Response<String>>
}
