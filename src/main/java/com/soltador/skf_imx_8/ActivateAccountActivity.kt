/*
 * Lets a user set a password to activate the account named by the email and challengeId extras.
 * The two typed passwords are checked locally first; only then is the activation request sent.
 * While it runs, showProgress swaps the form for a loading view. A LoggedIn result stores the
 * session, refreshes the cache and opens either the intro slides or the machine list, then
 * finishes this screen. Any other result shows a generic error. AndroidAnnotations injects the
 * extras and views before afterViewsInjected runs.
 */
package com.soltador.skf_imx_8

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout
import com.soltador.skf_imx_8.network.enlight.EnlightAPI
import com.soltador.skf_imx_8.network.enlight.activate

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.ViewById

@EActivity(R.layout.activity_activate_account)
open class ActivateAccountActivity : BaseActivity() {

    @Extra
    lateinit var email: String

    @Extra
    lateinit var challengeId: String

    @ViewById
    lateinit var loadingView : LinearLayout

    @ViewById
    lateinit var contentView : LinearLayout

    @ViewById
    lateinit var subtitleRow : TextView

    @ViewById
    lateinit var newPasswordField : TextInputLayout

    @ViewById
    lateinit var confirmPasswordField : TextInputLayout

    @AfterViews
    fun afterViewsInjected() {
        subtitleRow.text = email
    }

    @Click
    fun confirmButtonClicked() {
        // Clear errors from an earlier attempt so only the current problem is shown.
        newPasswordField.error = null
        confirmPasswordField.error = null
        val pwd1 = newPasswordField.editText!!.text.toString()
        val pwd2 = confirmPasswordField.editText!!.text.toString()
        // Mismatch is checked before length, so "abc" and "abd" get the mismatch message on both
        // fields, not the too-short one.
        if (pwd1 != pwd2) {
            newPasswordField.error = getString(R.string.passwords_do_not_match)
            confirmPasswordField.error = getString(R.string.passwords_do_not_match)
            return
        }
        // Only pwd1 is checked, since it now equals pwd2: 7 characters are rejected and 8 are
        // accepted.
        if (pwd1.length < 8) {
            newPasswordField.error = getString(R.string.password_too_short)
            return
        }

        showProgress(true)
        EnlightAPI().activate(
            email,
            challengeId,
            newPasswordField.editText!!.text.toString()
        ) { result ->
            if (result is EnlightAPI.EnlightLoginResult.LoginOK.LoggedIn) {
                dataHolder.setLastEnlightSession(this, result.session)
                loadMachineListActivity()
            } else {
                showSnackbar(resources.getString(R.string.enlight_unknown_error))
            }
            // This runs on both paths, so the form comes back after an error.
            showProgress(false)
        }
    }

    @Click
    fun goBack() {
        finish()
    }

    private fun loadMachineListActivity() {
        cacheManager.updateCache(this)
        if(dataHolder.shouldShowIntroSlides())
            IntroSlidesActivity_.intent(this).start()
        else
            MachineListActivity_.intent(this).start()
        // Finish so that pressing back from the next screen does not return to activation.
        finish()
    }

    private fun showProgress(show: Boolean) {
        if (show) {
            contentView.visibility = View.GONE
            loadingView.visibility = View.VISIBLE
        } else {
            loadingView.visibility = View.GONE
            contentView.visibility = View.VISIBLE
        }
    }
}
