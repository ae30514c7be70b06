/*
 * Sends the two steps of a password reset to the sign-on service and reports each outcome through
 * a callback. initiateForgotPassword posts only the username, while completeForgotPassword posts
 * username, new password and code and turns the server's error message into a specific exception.
 * Both pick a base URL, create the service interface via APIClient.getClient, run the request on
 * the IO scheduler and call back on the main thread or IO depending on shouldObserveOnMainThread.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.Moshi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl

fun EnlightAPI.initiateForgotPassword(username: String, completion: (Result<Unit>) -> Unit) {
    // A non-null baseUrl replaces the environment-derived auth host entirely.
    val ssoBaseURL = baseUrl ?: HttpUrl.Builder().scheme("https").host("auth." + APIClient.environment.enlightUrlComponent + "service.example").build()

    val ssoInterface = APIClient.getClient(ssoBaseURL).create(APIInterfaceSSO::class.java)
    // Only the callback thread changes; the request itself always runs on Schedulers.io().
    val scheduler = if (shouldObserveOnMainThread) AndroidSchedulers.mainThread() else Schedulers.io()
    ssoInterface.doInitiateForgotPassword(InitiateForgotPasswordRequestBody(username))
        .subscribeOn(Schedulers.io())
        .observeOn(scheduler)
        .subscribe({
            // Any emitted value counts as success and is not inspected; every error, network or
            // not, becomes EnlightUnknownException.
            completion(Result.success(Unit))
        }, { throwable ->
            completion(Result.failure(EnlightUnknownException()))
        })
}

fun EnlightAPI.completeForgotPassword(username: String, password: String, code: String, completion: (EnlightAPI.EnlightResetPasswordResult) -> Unit) {
    val ssoBaseURL = baseUrl ?: HttpUrl.Builder().scheme("https").host("auth." + APIClient.environment.enlightUrlComponent + "service.example").build()

    val ssoInterface = APIClient.getClient(ssoBaseURL).create(APIInterfaceSSO::class.java)
    val scheduler = if (shouldObserveOnMainThread) AndroidSchedulers.mainThread() else Schedulers.io()

    ssoInterface.doCompleteForgotPassword(CompleteForgotPasswordRequestBody(username, password, code))
        .subscribeOn(Schedulers.io())
        .observeOn(scheduler)
        .subscribe({ response ->
            if (response.errorBody() == null) {
                // A response without an error body counts as success.
                completion(EnlightAPI.EnlightResetPasswordResult.Success)
            } else {
                // The not-null assertion relies on the check above; the body is read as a string
                // only once.
                val errorJson = response.errorBody()!!.string()
                val adapter = Moshi.Builder().build().adapter(RawForgotPasswordErrorMessage::class.java)
                // Expects JSON with an error object holding a message field.
                val errorMessage = adapter.fromJson(errorJson)!!.error.message

                // Matching is exact, so "expired verification code" maps to the expired-code
                // error, while any other text, even with different casing, maps to unknown.
                val enlightError: EnlightException = when (errorMessage) {
                    "invalid new password" -> EnlightResetPasswordInvalidNewPasswordException()
                    "expired verification code" -> EnlightResetPasswordExpiredCodeException()
                    "incorrect verification code" -> EnlightResetPasswordIncorrectCodeException()
                    else -> {
                        EnlightUnknownException()
                    }
                }

                completion(EnlightAPI.EnlightResetPasswordResult.Failure(enlightError))
            }
        }, {
            // Stream errors are split by isNetworkError into network and unknown failures.
            if (EnlightAPI.isNetworkError(it)) {
                completion(EnlightAPI.EnlightResetPasswordResult.Failure(EnlightNetworkException()))
            } else {
                completion(EnlightAPI.EnlightResetPasswordResult.Failure(EnlightUnknownException()))
            }
        })
}
