/*
 * Runs the login screen. Once the views exist, branding flags show or hide the links, a remembered
 * email is filled in and an optional snackbar message from the intent is shown. signInButton
 * stores the credentials, validates them and calls authenticate on a background thread.
 * authenticate calls EnlightAPI.login and sends the result on: a session leads to intro slides or
 * the machine list, a challenge opens account activation, and a failure shows a snackbar or, after
 * repeated unauthorized results, a reset-password alert. checkIfLoginNeeded applies the intent's
 * flag keys and then skips the form while the stored session is unexpired. showProgress swaps the
 * form for the loading view.
 */
package com.soltador.skf_imx_8;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.soltador.skf_imx_8.network.enlight.EnlightAPI;
import com.soltador.skf_imx_8.network.enlight.EnlightException;
import com.soltador.skf_imx_8.network.enlight.EnlightLoginUnauthorizedException;
import com.soltador.skf_imx_8.network.enlight.EnlightSession;
import com.soltador.skf_imx_8.network.enlight.EnlightUser;
import com.soltador.skf_imx_8.network.enlight.UsernamePassword;
import com.soltador.skf_imx_8.utils.Branding;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

public class LoginActivity extends BaseActivity {

    /**
     * Counts unauthorized results in a row. It is reset to 0 by LoggedIn or Challenge, while other
     * failures leave it unchanged.
     */
    private int numberOfUnauthorizedAttempts = 0;
    /**
     * The count must exceed 2, so the first and second unauthorized results show a snackbar and
     * the third one in a row shows the alert.
     */
    private final int NUMBER_OF_FAILED_LOGINS_TO_SHOW_ALERT = 2;

    @ViewById
    LinearLayout contentView, loadingView;
    @ViewById
    TextView subtitleRow, requestAccount, passwordReset, loginText;
    @ViewById
    TextInputLayout emailField, passwordField;
    @ViewById
    CheckBox rememberCredentialsCheckbox;
    @ViewById
    Button fakeSignInButton;
    
    @Extra
    String snackbarMessage;

    /**
     * The flag keys in the intent are handled before the stored session is read.
     */
    void checkIfLoginNeeded() {
        executeCommandLineArgs();
        EnlightSession lastEnlightSession = dataHolder.getLastEnlightSession();
        if (lastEnlightSession != null) {
            // The comparison is strict, so a session expiring at the current millisecond counts as
            // expired. With no session, the login form stays up.
            if ((lastEnlightSession.getExpiryDate().getTime()) > System.currentTimeMillis()) {
                loadMachineListActivity();
            }
        }
    }

    @AfterViews
    void initialization() {
        logoutActivity = false;

        if (Branding.Companion.getShouldShowRequestAccount()) {
            requestAccount.setVisibility(View.VISIBLE);
        }
        if (Branding.Companion.getShouldHideSubtitleOnLoginScreen()) {
            subtitleRow.setVisibility(View.GONE);
        }

        // The keyboard's Done action on the password field takes the same path as the button, and
        // returning false lets the default handling run as well.
        passwordField.getEditText().setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                signInButton();
            }
            return false;
        });

        initializeFields();

        if (snackbarMessage != null) {
            showSnackbar(snackbarMessage);
        }
    }

    @UiThread
    void initializeFields() {
        showProgress(false);
        // Only the email is restored, and the password field stays empty.
        if (dataHolder.getSavedCredentials()) {
            if (dataHolder.getEmail() != null) {
                emailField.getEditText().setText(dataHolder.getEmail());
            }
            rememberCredentialsCheckbox.setChecked(true);
        }
    }

    @Click
    void passwordReset() {
        // A branding flag chooses between writing an email through ACTION_SEND and the in-app
        // reset flow.
        if (Branding.Companion.getShouldEmailSteerpropForResetPassword()) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("plain/text");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"care@vendor.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Marinex Care - Forgot Password");
            i.putExtra(Intent.EXTRA_TEXT, "I’m requesting my password that has been forgotten.\n\nPlease specify Your name, Company and vessel Name so that we can retrieve your password.");
            startActivity(i);
        }
        else {
            ResetPasswordInitiateActivity_.intent(this).start();
        }
    }

    @Click
    void requestAccount() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"care@vendor.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "Marinex Care - Account Request");
        i.putExtra(Intent.EXTRA_TEXT, "Please specify Your Name, Company, and vessel Name.");
        startActivity(i);
    }

    @Click
    void fakeSignInButton() {
        Map<String, String> domains = new HashMap<>();
        domains.put("-1", "Acme");
        domains.put("-2", "SpaceY");

        EnlightUser user = new EnlightUser("demo.user@mail.example", "Estación Demo", "-1", domains, true);
        Date expiryDate = new Date(new Date().getTime() + 1209600000L);
        EnlightSession session = new EnlightSession(user, "", "", "", expiryDate);
        dataHolder.setLastEnlightSession(LoginActivity.this, session);
        loadMachineListActivity();
    }
    
    @Click
    void signInButton() {
        emailField.setError(null);
        passwordField.setError(null);

        String email = getEmailFieldText();
        String password = passwordField.getEditText().getText().toString();
        boolean rememberCheck = rememberCredentialsCheckbox.isChecked();
        // The credentials and the remember flag are passed to dataHolder on every press, before
        // any checks run.
        dataHolder.setCredentials(email, password, rememberCheck);

        // first validation - if we have a password
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
        }
        else if (!isPasswordValid(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
        }

        // second validation - if we have an email
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
        }
        else if (!isEmailValid(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
        }

        // data is valid, send authentication request
        if (isPasswordValid(password) && isEmailValid(email)) {
            hideKeyboard(LoginActivity.this);
            // Clears the ticket id before the new login attempt.
            dataHolder.setTicketId("");

            authenticate();
            // authenticate returns right away because it runs in the background, so this text
            // appears while the request is still pending.
            loginText.setText(getText(R.string.logging_in));
        }

    }

    private boolean isEmailValid(String email) {
        // The only rule is containing '@', so "@" on its own passes and "" fails.
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        // More than four characters are needed, so an empty password fails here too.
        return password.length() > 4;
    }

    @Background
    void authenticate() {
        // showProgress is @UiThread, so calling it from this background method still changes the
        // views on the UI thread.
        showProgress(true);
        EnlightAPI api = new EnlightAPI();
        api.login(new UsernamePassword(getEmailFieldText(), passwordField.getEditText().getText().toString()), null, enlightLoginResult -> {
            if (enlightLoginResult instanceof EnlightAPI.EnlightLoginResult.LoginOK.LoggedIn) {
                // The session is stored before navigating so the next screens can read it, and
                // loadMachineListActivity finishes this activity.
                dataHolder.setLastEnlightSession(this, ((EnlightAPI.EnlightLoginResult.LoginOK.LoggedIn) enlightLoginResult).getSession());
                loadMachineListActivity();
                numberOfUnauthorizedAttempts = 0;
            } else if (enlightLoginResult instanceof EnlightAPI.EnlightLoginResult.LoginOK.Challenge) {
                // Passes the lowercased email and the challenge id. This activity stays open and
                // the form shows again behind it.
                loadActivateAccountActivity(((EnlightAPI.EnlightLoginResult.LoginOK.Challenge) enlightLoginResult).getId());
                numberOfUnauthorizedAttempts = 0;
                showProgress(false);
            } else {
                // Every result other than LoggedIn or Challenge is treated as a Failure, and its
                // exception picks the message.
                EnlightException e = ((EnlightAPI.EnlightLoginResult.Failure) enlightLoginResult).getError();
                if ((e instanceof EnlightLoginUnauthorizedException)) {
                    numberOfUnauthorizedAttempts += 1;
                    if (numberOfUnauthorizedAttempts > NUMBER_OF_FAILED_LOGINS_TO_SHOW_ALERT) {
                        showResetPasswordSuggestionAlert();
                    }
                    else {
                        showSnackbar(getResources().getString(e.getErrorMessageId()));
                    }
                }
                else {
                    showSnackbar(getResources().getString(e.getErrorMessageId()));
                }
                showProgress(false);
            }
            return Unit.INSTANCE;
        });
    }

    private void showResetPasswordSuggestionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        // The exception is built only to fetch its message id, so the alert opens with the same
        // text as the unauthorized snackbar.
        EnlightLoginUnauthorizedException dummyException = new EnlightLoginUnauthorizedException();
        String message = getString(dummyException.getErrorMessageId());

        builder
                .setTitle(R.string.login_failed)
                .setMessage(message + "\n\n" + "You might have to reset your password.")
                .setPositiveButton(R.string.reset_password, (dialog, which) -> {
                    // Reuses passwordReset, so the same branding choice between email and the
                    // in-app flow applies.
                    passwordReset();
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    // User cancelled the dialog
                });
        builder.create().show();
    }

    @UiThread
    void loadMachineListActivity() {
        // The cache is updated before leaving. Intro slides show only when dataHolder asks for
        // them and branding doesn't hide them, and finish takes login off the back stack.
        cacheManager.updateCache(this);
        if (dataHolder.shouldShowIntroSlides() && !Branding.Companion.getShouldHideIntroSlides()) {
            IntroSlidesActivity_.intent(this).start();
        } else {
            MachineListActivity_.intent(this).start();
        }
        finish();
    }

    void loadActivateAccountActivity(String id) {
        ActivateAccountActivity_.intent(this)
                .extra("email", getEmailFieldText())
                .extra("challengeId", id)
                .start();
    }

    @UiThread
    void showProgress(boolean show) {
        if (show) {
            contentView.setVisibility(View.GONE);
            passwordReset.setVisibility(View.GONE);
            requestAccount.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        else {
            contentView.setVisibility(View.VISIBLE);
            passwordReset.setVisibility(View.VISIBLE);
            requestAccount.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    private String getEmailFieldText() {
        return emailField.getEditText().getText().toString().toLowerCase();
    }

    private void executeCommandLineArgs() {
        // The reset flag is applied before the intro-slides flag.
        resetIfNeeded();
        noSplashScreenIfNeeded();
    }

    private void resetIfNeeded() {
        if (getIntent().getExtras() != null) {
            // RESET CACHE
            if (getIntent().getExtras().keySet().contains("-reset")) {
                Log.i("COMMANDLINE ARGUMENT", "RESET");
                cacheManager.removeCaches(this.getApplicationContext());

                // REMOVE SESSIONS AND CREDENTIALS
                dataHolder.onLogout(this.getApplicationContext());
            }
        }
    }

    private void noSplashScreenIfNeeded() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().keySet().contains("-no-whatsnew")) {
                Log.i("COMMANDLINE ARGUMENT", "NO WHATS NEW");
                // Marks the intro slides as shown when the launch carries this flag key.
                dataHolder.setHasShownIntroSlides();
            }
        }
    }

}
