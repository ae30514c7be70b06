/*
 * Fetches the sensor list and the firmware packages from a remote file service and passes each
 * outcome to a callback as a sealed Success or Failure. Each download builds a Retrofit client,
 * runs on the IO scheduler and delivers on the main thread unless shouldObserveOnMainThread is
 * false. The firmware download chains two stages: the firmware list, then one file request per
 * packageUrl, paired back with the list entries by index. Every error becomes either a network
 * exception or an unknown exception.
 */
package com.soltador.skf_imx_8.network.enlight

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.HttpUrl
import okhttp3.ResponseBody

class GlobalFilesAPI(
    val baseUrl: HttpUrl? = APIClient.serviceUrl,
    val shouldObserveOnMainThread: Boolean = true
) {
    fun downloadSensorList(completion: (GlobalFilesSensorsResult) -> Unit) {
        // A null baseUrl falls back to an https host built from the current environment's
        // globalFilesUrlComponent, worked out again on every call.
        val baseUrl = this.baseUrl ?: HttpUrl.Builder().scheme("https").host("${APIClient.environment.globalFilesUrlComponent}.execute-api.eu-west-1.amazonaws.com").build()
        val client = GlobalFilesAPIClient.getClient(baseUrl).create(GlobalFilesAPIInterface::class.java)

        client.doGetSensorList()
            .subscribeOn(Schedulers.io())
            .observeOn(if (shouldObserveOnMainThread) AndroidSchedulers.mainThread() else Schedulers.io())
            .subscribe(
                { result ->
                    completion(GlobalFilesSensorsResult.Success(result.map {
                        // Name and Type are copied unchanged; every numeric field arrives as a
                        // string and becomes a nullable float.
                        SensorResponse().apply {
                            Name = it.name
                            Type = it.type
                            AccSensitivity = parseRawResponseFloat(it.accSensitivity)
                            AccBiasMin = parseRawResponseFloat(it.accBiasMin)
                            AccBiasMax = parseRawResponseFloat(it.accBiasMax)
                            TempOffset = parseRawResponseFloat(it.tempOffset)
                            TempScale = parseRawResponseFloat(it.tempScale)
                            TempMin = parseRawResponseFloat(it.tempMin)
                            TempMax = parseRawResponseFloat(it.tempMax)
                            AccScale = parseRawResponseFloat(it.accScale)
                            TempBiasMin = parseRawResponseFloat(it.tempBiasMin)
                            TempBiasMax = parseRawResponseFloat(it.tempBiasMax)
                        }
                    }))
                },
                { error ->
                    if (isNetworkError(error))
                        completion(GlobalFilesSensorsResult.Failure(GlobalFilesNetworkException()))
                    else
                        completion(GlobalFilesSensorsResult.Failure(GlobalFilesUnknownException()))
                }
            )
    }

    /**
     * An empty string means the value is absent and gives null; anything else goes through
     * toFloat, so "0.25" gives 0.25f. Text that is not a number, such as " ", throws
     * NumberFormatException inside the success lambda. RxJava routes that to the error handler, so
     * the whole sensor list fails as unknown.
     */
    private fun parseRawResponseFloat(str: String) : Float? {
        return if (str.isEmpty()) {
            null
        } else {
            str.toFloat()
        }
    }

    /**
     * Only socket-level failures count; ConnectException, NoRouteToHostException and
     * PortUnreachableException already extend SocketException. An HTTP error status arrives as
     * Retrofit's HttpException, so it is reported as unknown.
     */
    private fun isNetworkError(error: Throwable): Boolean {
        return error is UnknownHostException || error is NoRouteToHostException || error is PortUnreachableException || error is SocketException || error is SocketTimeoutException || error is ConnectException
    }

    fun downloadFirmwares(completion: (GlobalFilesFirmwaresResult) -> Unit) {
        val baseUrl = this.baseUrl ?: HttpUrl.Builder().scheme("https").host("${APIClient.environment.globalFilesUrlComponent}.execute-api.eu-west-1.amazonaws.com").build()
        val client = GlobalFilesAPIClient.getClient(baseUrl).create(GlobalFilesAPIInterface::class.java)

        // The flatMap result selector keeps the firmware list next to the downloaded bodies. The
        // subscriber zips the two by index, so the first body belongs to the first firmware, and
        // reads each body fully with bytes().
        client.doListAllFirmwares()
            .flatMap(
                Function { responses: List<RawFirmwareResponse> -> getFileContents(responses.map { it.packageUrl }) },
                BiFunction { firmwares: List<RawFirmwareResponse>, contents: List<ResponseBody> -> firmwares to contents }
            )
            .subscribeOn(Schedulers.io())
            .observeOn(if (shouldObserveOnMainThread) AndroidSchedulers.mainThread() else Schedulers.io())
            .subscribe(
                { (firmwareResponses, responseBodies) ->
                    completion(GlobalFilesFirmwaresResult.Success(firmwareResponses.zip(responseBodies).map { FirmwareResponseWithData(it.first, it.second.bytes()) }))
                },
                { error ->
                    if (isNetworkError(error))
                        completion(GlobalFilesFirmwaresResult.Failure(GlobalFilesNetworkException()))
                    else
                        completion(GlobalFilesFirmwaresResult.Failure(GlobalFilesUnknownException()))
                }
            )
    }

    /**
     * An empty URL list is answered directly because Observable.zip over no sources completes
     * without emitting, and then completion would never be called. Otherwise it emits once, with
     * one body per URL in URL order, after every download has produced its body. A single failed
     * download fails the whole request.
     */
    private fun getFileContents(urls: List<String>) : Observable<List<ResponseBody>> {
        if (urls.isEmpty()) return Observable.just(emptyList())
        val client = DownloadFileContentsAPIClient.client.create(DownloadFileContentsAPIInterface::class.java)
        val fileObservables = urls.map { client.doDownloadFile(it) }
        return Observable.zip(fileObservables) { result -> result.filterIsInstance<ResponseBody>() }
    }

    /**
     * Result of downloadSensorList: the parsed sensors, or a GlobalFilesException that carries a
     * message resource id.
     */
    sealed class GlobalFilesSensorsResult {
        class Success(val sensorResponses: List<SensorResponse>) : GlobalFilesSensorsResult()
        class Failure(val error: GlobalFilesException) : GlobalFilesSensorsResult()
    }

    /**
     * Result of downloadFirmwares: each firmware entry paired with its package bytes, or a
     * failure.
     */
    sealed class GlobalFilesFirmwaresResult {
        class Success(val firmwareResponseWithData: List<FirmwareResponseWithData>) : GlobalFilesFirmwaresResult()
        class Failure(val error: GlobalFilesException) : GlobalFilesFirmwaresResult()
    }
}
