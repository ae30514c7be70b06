/*
 * Starts a password reset. The text of the email field is sent to
 * EnlightAPI.initiateForgotPassword while a loading view hides the form. When the callback runs,
 * the form is restored and the completion screen opens with that same text as its username extra.
 * The callback's argument is not read.
 */
package com.soltador.skf_imx_8

import android.view.View
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import com.soltador.skf_imx_8.network.enlight.EnlightAPI
import com.soltador.skf_imx_8.network.enlight.initiateForgotPassword
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.ViewById

@EActivity(R.layout.activity_reset_password_initiate)
open class ResetPasswordInitiateActivity : BaseActivity() {

    @ViewById
    lateinit var contentView: LinearLayout

    @ViewById
    lateinit var loadingView: LinearLayout

    @ViewById
    lateinit var emailField: TextInputLayout

    @Click(R.id.sendResetButton)
    fun sendResetButtonClicked() {
        val email = emailField.editText!!.text.toString()
        showProgress(true)
        val api = EnlightAPI()
        api.initiateForgotPassword(email) {
            // The key must be "username" to fill the @Extra field of
            // ResetPasswordCompleteActivity.
            val intent = ResetPasswordCompleteActivity_.intent(this).extra("username", email)
            showProgress(false)
            intent.start()
        }
    }

    @Click(R.id.backToLogin)
    fun goBack() {
        // Finishing removes this screen and returns to the activity that launched it.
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
