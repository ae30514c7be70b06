/*
 * Declares the two GET endpoints; their leading slash makes Retrofit resolve them from the root of
 * the base URL and drop any base path.
 */
package com.soltador.skf_imx_8.network.enlight

import io.reactivex.Observable

import retrofit2.http.GET

interface GlobalFilesAPIInterface {
    @GET("/default/imx-getSensorList")
    fun doGetSensorList() : Observable<List<RawSensorResponse>>

    @GET("/default/imx-listAllFirmwares")
    fun doListAllFirmwares() : Observable<List<RawFirmwareResponse>>
}
