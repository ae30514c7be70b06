/*
 * Downloads configuration templates for the session's user from every company's listing in the
 * Enlight API, keeping only files whose extension matches one of the requested template types. The
 * listings are fetched in parallel and merged, then getContents fetches each matching file's
 * content, and each entry is paired with its bytes to build a ConfigurationTemplate. The result,
 * or an error mapped to an Enlight exception, goes to completion on the main thread or the io
 * scheduler, depending on shouldObserveOnMainThread. A 401 triggers one refreshLogin and a single
 * retry with the new session.
 */
package com.soltador.skf_imx_8.network.enlight

import com.soltador.skf_imx_8.dataModels.ConfigurationTemplate
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import okhttp3.ResponseBody
import retrofit2.HttpException

fun EnlightAPI.downloadTemplates(
    session: EnlightSession,
    types: List<TemplateType>,
    isSecondTry: Boolean = false,
    completion: (EnlightAPI.EnlightTemplatesResult) -> Unit
) {
    // When the API has no baseUrl set, the host is built from the current environment's URL
    // component.
    val baseUrl = baseUrl ?: HttpUrl.Builder()
        .scheme("https")
        .host("api.${APIClient.environment.enlightUrlComponent}upload-thing.api-host.example")
        .build()

    val service = APIClient.getClient(baseUrl).create(APIInterfaceUploadThing::class.java)
    val ioScheduler = Schedulers.io()
    val observeScheduler = if (shouldObserveOnMainThread) AndroidSchedulers.mainThread() else ioScheduler
    // One listing request is made per company key, and zip emits only after all of them succeed.
    // With no companies, zip emits nothing, so defaultIfEmpty supplies an empty list.
    Observable.zip(session.user.companies.keys.map { service.doGetThings(it, session.accessToken) }) {
        // The zip combiner receives untyped values, hence filterIsInstance. The matching step
        // lowercases the file's extension before comparing, so "Plan.CFG" is checked as ".cfg",
        // and files with no dot never match.
        it.filterIsInstance<RawThings>()
            .filter { it.things != null }
            .flatMap { it.things!! }
            .filter { types.map { it.filenameExtension }.contains(it.metadata.fileName.filenameExtension()?.toLowerCase())  }
    }
        .defaultIfEmpty(emptyList())
        .flatMap(Function<List<RawThings.RawThing>, ObservableSource<List<ResponseBody>>> { getContents(it) },
            BiFunction<List<RawThings.RawThing>, List<ResponseBody>, List<ConfigurationTemplate>> { meta, data ->
                meta.zip(data).mapNotNull { (meta, data) ->
                    val template = ConfigurationTemplate(meta.fileId, meta.metadata.fileName, meta.nodeId, data.bytes(), meta.lastModified )
                    // meta.zip(data) pairs each listing entry with the body at the same index,
                    // which relies on getContents keeping request order. data.bytes() reads the
                    // whole body into memory.
                    val configuration = template.measurementConfiguration
                    // Machine templates without a measurement configuration are dropped
                    if (template.type is TemplateType.MachineTemplate && (configuration == null || configuration.isEmpty())) null else template
                }
            })
        .subscribeOn(ioScheduler)
        .observeOn(observeScheduler)
        .subscribe({ result ->
            completion(EnlightAPI.EnlightTemplatesResult.Success(result))
        }, { error ->
            if (EnlightAPI.isNetworkError(error)) {
                // Network errors are checked before HTTP status, so they are always reported as
                // EnlightNetworkException.
                return@subscribe completion(EnlightAPI.EnlightTemplatesResult.Failure(EnlightNetworkException()))
            }

            if (error is HttpException) {
                when (error.code()) {
                    in 500..599 -> {
                        return@subscribe completion(EnlightAPI.EnlightTemplatesResult.Failure(EnlightServerException()))
                    }
                    401 -> {
                        // The retry runs with isSecondTry = true, so a second 401 ends here
                        // instead of refreshing again in a loop.
                        if (isSecondTry) {
                            return@subscribe completion(EnlightAPI.EnlightTemplatesResult.Failure(EnlightUnknownException()))
                        }

                        // On LoggedIn the whole download restarts with the refreshed session, and
                        // any other login result is reported as unauthorized.
                        refreshLogin(session.refreshToken) { loginResult ->
                            when (loginResult) {
                                is EnlightAPI.EnlightLoginResult.LoginOK.LoggedIn -> {
                                    downloadTemplates(
                                        session = loginResult.session,
                                        types = types,
                                        isSecondTry = true,
                                        completion = completion)
                                }
                                else -> {
                                    completion(EnlightAPI.EnlightTemplatesResult.Failure(EnlightLoginUnauthorizedException()))
                                }
                            }
                        }

                        // Completion is not called here; it is called later from the refreshLogin
                        // callback, either by the retry or with the failure.
                        return@subscribe
                    }
                    else -> {
                        return@subscribe completion(EnlightAPI.EnlightTemplatesResult.Failure(EnlightUnknownException()))
                    }
                }
            } else {
                // Errors that are neither network errors nor HTTP errors fall through to
                // EnlightUnknownException.
                return@subscribe completion(EnlightAPI.EnlightTemplatesResult.Failure(EnlightUnknownException()))
            }
        })
}

/**
 * Exchanges a refresh token for a new login at the SSO host. handleLoginResponse receives the
 * schedulers and the original refresh token and delivers the result to completion.
 */
fun EnlightAPI.refreshLogin(refreshToken: String, completion: (EnlightAPI.EnlightLoginResult) -> Unit) {
    val refreshParam = CredentialsRefreshToken(refreshToken = refreshToken)
    val baseUrl = baseUrl ?: HttpUrl.Builder()
        .scheme("https")
        .host("sso-api.${APIClient.environment.enlightUrlComponent}users.api-host.example")
        .build()

    val service = APIClient.getClient(baseUrl).create(APIInterfaceSSO::class.java)
    val ioScheduler = Schedulers.io()
    val observeScheduler = if (shouldObserveOnMainThread) AndroidSchedulers.mainThread() else ioScheduler

    service.doRefresh(refreshParam).handleLoginResponse(ioScheduler, observeScheduler, refreshToken) { completion(it) }
}

private fun EnlightAPI.getContents(templates: List<RawThings.RawThing>): Observable<List<ResponseBody>> {
    // Without this, zip over no sources would emit nothing, the flatMap above would produce
    // nothing, and completion would never be called; the empty list yields a Success with no
    // templates instead.
    if (templates.isEmpty()) return Observable.just(emptyList())

    val baseUrl = baseUrl ?: HttpUrl.Builder()
        .scheme("https")
        .host("api.${APIClient.environment.enlightUrlComponent}hierarchy.api-host.example")
        .build()

    val service = APIClient.getClient(baseUrl).create(APIInterfaceGetTemplateFile::class.java)
    // One request is made per contentUrl, and the bodies come back in the same order as templates.
    // If any request fails, the whole download fails.
    return Observable.zip(templates.map { service.doGetTemplateFile(it.contentUrl) }) { it.filterIsInstance<ResponseBody>() }
}

// Takes the last element when splitting on "." and returns it prefixed with a ".". So, "my.config.txt" -> ".txt" and "MyConfig" -> null.
fun String.filenameExtension(): String? {
    val components = this.split(".")
    // Only the text after the last dot counts, so ".hidden" gives ".hidden" and "name." gives ".".
    return if (components.size > 1) return ".${components.last()}" else null
}
