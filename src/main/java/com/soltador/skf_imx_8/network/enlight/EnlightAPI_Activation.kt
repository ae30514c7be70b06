/*
 * Answers a login challenge by sending the username, challenge id and new password to the
 * activation endpoint. The reply is handled exactly like a login through handleLoginResponse,
 * which is callable here because this extension's receiver is an EnlightAPI.
 */
package com.soltador.skf_imx_8.network.enlight

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl

/**
 * Activate, passing a username, a challengeId, and a new password.
 */
fun EnlightAPI.activate(
    username: String,
    challengeId: String,
    newPassword: String,
    completion: (EnlightAPI.EnlightLoginResult) -> Unit
) {
    val baseUrl = this.baseUrl ?: HttpUrl.Builder()
        .scheme("https")
        .host(
            "sso-api.${APIClient.environment.enlightUrlComponent}users.vendor.example"
        )
        .build()

    val sso = APIClient.getClient(baseUrl).create(APIInterfaceSSO::class.java)
    val subscribeScheduler = Schedulers.io()
    val observeScheduler =
        if (shouldObserveOnMainThread) AndroidSchedulers.mainThread() else subscribeScheduler

    val activationProperties =
        ActivationRequestBody.ActivationProperties(newPassword)
    val activationRequestBody =
        ActivationRequestBody(challengeId, activationProperties, username)
    val loginObservable = sso.doActivate(activationRequestBody)

    // No existing refresh token is passed, so the activation reply must carry its own; when
    // companies are found and it lacks one, the null assertion fails and completion gets an
    // unknown failure.
    loginObservable.handleLoginResponse(
        subscribeScheduler,
        observeScheduler,
        null,
        completion
    )
}
