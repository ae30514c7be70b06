/*
 * Signs a user in through the SSO service and turns the reply into a session, a challenge or a
 * typed failure. login and the activate extension each send a request and pass the
 * RawLoginResponse to handleLoginResponse. There a challenge id short-circuits as an error.
 * Otherwise company ids are read from the identity token and looked up with getCompanies, and the
 * surviving id and label pairs are combined with the tokens in parseSession. Network work runs on
 * the IO scheduler, and the completion callback runs on the main thread or, when
 * shouldObserveOnMainThread is false, on that same IO scheduler. Failures from any step reach one
 * error handler that maps them to result classes.
 */
package com.soltador.skf_imx_8.network.enlight

import android.util.Base64
import com.soltador.skf_imx_8.dataModels.ConfigurationTemplate
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import retrofit2.HttpException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date

/**
 * When baseUrl is null, each call builds its own host for its service; a non-null value is used
 * for both the SSO and hierarchy calls.
 */
class EnlightAPI(
    val baseUrl: HttpUrl? = APIClient.serviceUrl,
    val shouldObserveOnMainThread : Boolean = true
) {

    sealed class EnlightTemplatesResult {
        class Success(val templates: List<ConfigurationTemplate>): EnlightTemplatesResult()
        class Failure(val error: EnlightException): EnlightTemplatesResult()
    }

    sealed class EnlightResetPasswordResult {
        object Success: EnlightResetPasswordResult()
        class Failure(val error: EnlightException): EnlightResetPasswordResult()
    }

    /**
     * LoginOK groups both outcomes that are not errors: a full session, or a challenge id of the
     * kind that activate accepts.
     */
    sealed class EnlightLoginResult {
        sealed class LoginOK: EnlightLoginResult() {
            class LoggedIn(val session: EnlightSession): LoginOK()
            class Challenge(val id: String): LoginOK()
        }
        class Failure(val error: EnlightException): EnlightLoginResult()
    }

    fun login(
        usernamePassword: UsernamePassword,
        existingRefreshToken: String? = null,
        completion: (EnlightLoginResult) -> Unit
    ) {
        // The local shadows the property, so the rest of the method sees a non-null URL.
        val baseUrl: HttpUrl = baseUrl ?: HttpUrl.Builder()
            .scheme("https")
            .host("sso-api.${APIClient.environment.enlightUrlComponent}users.enlight.soltador.com")
            .build()

        val api = APIClient.getClient(baseUrl).create(APIInterfaceSSO::class.java)
        val subscribeOnScheduler = Schedulers.io()
        // With the flag off, callbacks stay on the IO scheduler, so completion runs off the main
        // thread.
        val observeOnScheduler = if (shouldObserveOnMainThread) AndroidSchedulers.mainThread() else subscribeOnScheduler

        api.doLogin(usernamePassword)
            .handleLoginResponse(subscribeOnScheduler, observeOnScheduler, existingRefreshToken, completion)
    }

    ////////////////////////
    // Extension methods  //
    ////////////////////////

    fun Observable<RawLoginResponse>.handleLoginResponse(
        ioThread: Scheduler,
        observeOnThread: Scheduler,
        existingRefreshToken: String?,
        completion: (EnlightLoginResult) -> Unit
    ): Disposable {
        // flatMap with a result selector pairs each login response with the company list fetched
        // for it, so the subscriber receives both together.
        return flatMap({ loginResponse: RawLoginResponse ->
            loginResponse.challengeId?.let {
                // Thrown on purpose before any token is dereferenced; the error handler turns it
                // into LoginOK.Challenge rather than a failure.
                throw EnlightChallengeException(it)
            }
            // split always returns at least one element, so getCompanies never gets an empty list
            // to zip; an access value with no usable id gives only blank elements, which the next
            // check rejects before any request is made.
            val companyIds = parseCompanyIdsFromIdentityToken(loginResponse.identityToken!!)
            // no usable company id in the token
            if (companyIds.all { it.isBlank() }) {
                throw EnlightNotConnectedToCompanyException()
            }
            getCompanies(
                companyIds = companyIds,
                accessToken = loginResponse.accessToken!!
            )
        }, { loginResponse: RawLoginResponse, companyIdsNames: List<Pair<String, String>> ->
            loginResponse to companyIdsNames
        })
            .subscribeOn(ioThread)
            .observeOn(observeOnThread)
            .subscribe({ (loginResponse, companyIdsNames) ->
                if (companyIdsNames.isEmpty()) {
                    // Reached when getCompanies dropped every company, for example when all
                    // lookups failed or every node was tagged tier=free.
                    completion(EnlightLoginResult.Failure(EnlightNotConnectedToCompanyException()))
                } else {
                    // This runs in onNext, and RxJava's lambda observer passes anything thrown
                    // here to the error handler below, such as the no-account exception from
                    // parseSession or a failed non-null assertion. A reply without its own refresh
                    // token falls back to existingRefreshToken.
                    val session = parseSession(
                        loginResponse.refreshToken ?: existingRefreshToken!!,
                        loginResponse.identityToken!!,
                        loginResponse.accessToken!!,
                        companyIdsNames!!
                    )
                    completion(EnlightLoginResult.LoginOK.LoggedIn(session))
                }
            }, { e ->
                when {
                    // Order matters: network errors are tested first, then HTTP 400 and 401 as bad
                    // credentials, and any other HTTP code falls through to the unknown failure.
                    isNetworkError(e) -> {
                        completion(EnlightLoginResult.Failure(EnlightNetworkException()))
                    }
                    e is HttpException && e.code() in (400..401) -> {
                        print("failure: $e")
                        completion(EnlightLoginResult.Failure(EnlightLoginUnauthorizedException()))
                    }
                    e is EnlightNotConnectedToCompanyException ->
                        completion(EnlightLoginResult.Failure(e))
                    e is EnlightNoIMxManagerAccountException ->
                        completion(EnlightLoginResult.Failure(e))
                    // The challenge thrown in flatMap arrives here and is reported as a successful
                    // login step that carries its id.
                    e is EnlightChallengeException ->
                        completion(EnlightLoginResult.LoginOK.Challenge(e.challengeId))
                    else -> completion(EnlightLoginResult.Failure(EnlightUnknownException()))
                }
            })
    }

    /**
     * Looks up every id and emits one list of (id, label) pairs after each lookup has emitted
     * once.
     */
    private fun getCompanies(
        companyIds: List<String>,
        accessToken: String
    ): Observable<List<Pair<String, String>>> {
        val baseUrl: HttpUrl = baseUrl ?: HttpUrl.Builder()
            .scheme("https")
            .host("api.${APIClient.environment.enlightUrlComponent}hierarchy.enlight.soltador.com")
            .build()

        val api = APIClient.getClient(baseUrl).create(APIInterfaceHierarchy::class.java)

        // onErrorReturn keeps one failed lookup from failing the whole zip, and its sentinel is
        // filtered out afterwards. Example: ids [a, b, a] where b fails give two responses for a
        // and b's sentinel; the sentinel is dropped, and distinctBy leaves one (a, label) pair.
        return Observable.zip(
            companyIds.map { itemId ->
                api
                    .getCompany(companyId = itemId, accessToken = accessToken)
                    .onErrorReturn { RawCompanySuccessResponse.INVALID_COMPANY }
            }
        ) { array ->
            array
                .mapNotNull { it as? RawCompanySuccessResponse }
                .filterNot { it == RawCompanySuccessResponse.INVALID_COMPANY }
                .filterNot { it.node.tags?.contains("tier=free") ?: false }
                .filter { companyIds.contains(it.node.id) }
                .map { it.node.id to it.node.label }
                .distinctBy { it.first }
        }
    }

    ////////////////////////////
    // Raw response structure //
    ////////////////////////////

    @JsonClass(generateAdapter = true)
    data class RawIdentityToken(
        val enlightRoles: String,
        val enlightAccess: String,
        val enlightName: String,
        val enlightCompanyId: String,
        @Json(name = "cognito:username") val username: String,
        val iat: Long
    )

    ////////////////////////////
    // Session extraction     //
    ////////////////////////////

    companion object {

        /**
         * Groups the socket-level failures that login reports as EnlightNetworkException instead
         * of an unknown error.
         */
        fun isNetworkError(error: Throwable) =
            error is UnknownHostException ||
                error is NoRouteToHostException ||
                error is PortUnreachableException ||
                error is SocketException ||
                error is SocketTimeoutException ||
                error is ConnectException

        /**
         * This is Enlight-specific short JWT parser. It is not intended to be
         * used as a generic JWT/RFC7519 parser.
         *
         * @throws IllegalArgumentException
         */
        private fun decodeIdentityToken(jwt: String): RawIdentityToken {
            // Takes the segment between the first and second dots. A token without a dot fails on
            // the index, and bad Base64 throws IllegalArgumentException.
            val decodedJwt: String = jwt
                .split(".")
                .let { it[1] }
                // 8: URL-safe alphabet
                .let { Base64.decode(it, 8) }
                .let { String(it) }

            // The generated adapter requires all six fields to be non-null, so a missing claim
            // throws JsonDataException.
            val adapter = Moshi.Builder().build().adapter(RawIdentityToken::class.java)

            return adapter.fromJson(decodedJwt)!!
        }

        /**
         * Split the 'identityToken' value into three parts separated by dots, take the second
         * part and use this as a base64 encoded value. Decode that value and use the
         * 'enlightAccess' value to have an ordered list of organizations the user has access to.
         */
        fun parseCompanyIdsFromIdentityToken(identityToken: String): List<String> {
            // Order and duplicates are kept and entries are not trimmed, so empty segments come
            // back as blank strings.
            return decodeIdentityToken(identityToken).enlightAccess.split(",")
        }

        internal fun parseSession(
            refreshToken: String,
            identityToken: String,
            accessToken: String,
            companies: List<Pair<String, String>>
        ): EnlightSession {
            return decodeIdentityToken(identityToken).let { result ->
                val isEditor = result.enlightRoles.contains("imx_manager_editor")
                val isViewer = result.enlightRoles.contains("imx_manager_viewer")

                if (isEditor || isViewer) {
                    // Expiry example: iat 1000 seconds becomes 1,000,000 ms, plus 1,209,600,000
                    // gives 1,210,600,000 ms.
                    EnlightSession(
                        EnlightUser(
                            username = result.username,
                            name = result.enlightName,
                            belongsToCompanyId = result.enlightCompanyId,
                            companies = companies.toMap(),
                            isEditor = isEditor
                        ),
                        refreshToken = refreshToken,
                        identityToken = identityToken,
                        accessToken = accessToken,
                        // valid for two weeks (14 days) after the identity token was issued
                        expiryDate = Date(result.iat * 1000 + 1_209_600_000)
                    )
                } else {
                    // Thrown inside onNext of handleLoginResponse, so it reaches the error handler
                    // and is reported as its own failure.
                    throw EnlightNoIMxManagerAccountException()
                }
            }
        }
    }
}
