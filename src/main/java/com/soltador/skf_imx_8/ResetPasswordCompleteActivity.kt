/*
 * Completes a password reset for the username passed in as an extra. It reads a verification code
 * and a new password typed twice, checks them locally, then sends all three to
 * EnlightAPI.completeForgotPassword while a loading view replaces the form. On success the
 * navigation stack is cleared and login opens with a message. On failure a snackbar shows the
 * error's string resource and the form returns. Pressing back also goes to login with the stack
 * cleared.
 */
package com.soltador.skf_imx_8

import android.view.View
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import com.soltador.skf_imx_8.network.enlight.EnlightAPI
import com.soltador.skf_imx_8.network.enlight.completeForgotPassword
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.ViewById

@EActivity(R.layout.activity_reset_password_complete)
open class ResetPasswordCompleteActivity : BaseActivity() {

    @ViewById
    lateinit var contentView: LinearLayout

    @ViewById
    lateinit var loadingView: LinearLayout

    @ViewById
    lateinit var verificationCodeField: TextInputLayout

    @ViewById
    lateinit var newPasswordField: TextInputLayout

    @ViewById
    lateinit var confirmPasswordField: TextInputLayout

    @Extra
    lateinit var username: String

    @Click(R.id.updatePasswordButton)
    fun updatePasswordButtonClicked() {
        // Clears errors left from an earlier attempt, so only the current problem is shown.
        newPasswordField.error = null
        confirmPasswordField.error = null
        val verificationCode = verificationCodeField.editText!!.text.toString()
        val newPassword = newPasswordField.editText!!.text.toString()
        val confirmPassword = confirmPasswordField.editText!!.text.toString()
        // Mismatch is checked before length, so "abc" against "abcd" marks both fields as not
        // matching and shows no length error.
        if (newPassword != confirmPassword) {
            newPasswordField.error = getString(R.string.passwords_do_not_match)
            confirmPasswordField.error = getString(R.string.passwords_do_not_match)
            return
        }
        // Only the new password's length is checked, since both fields are equal by this point;
        // seven characters fail and eight pass.
        if (newPassword.length < 8) {
            newPasswordField.error = getString(R.string.password_too_short)
            return
        }
        showProgress(true)
        val api = EnlightAPI()
        val username = this.username
        api.completeForgotPassword(username, newPassword, verificationCode) { result ->
            run {
                when (result) {
                    is EnlightAPI.EnlightResetPasswordResult.Success -> {
                        clearNavigationStackAndGoToLogin(getString(R.string.reset_password_updated_successfully))
                    }
                    is EnlightAPI.EnlightResetPasswordResult.Failure -> showSnackbar(getResources().getString(result.error.errorMessageId))
                }
                // Runs after either outcome to bring the form back; on success it runs after
                // navigation to login has already started.
                showProgress(false)
            }
        }
    }

    override fun onBackPressed() {
        clearNavigationStackAndGoToLogin(null)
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
