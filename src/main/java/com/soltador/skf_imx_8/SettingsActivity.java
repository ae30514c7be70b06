/*
 * Shows the settings screen: the signed-in user, the remaining session time, the unit system
 * choice, the app version, and links to other screens, mail feedback, a web account page and
 * logout. Once views are bound, afterViewsInjected fills the session, unit and visibility state
 * from dataHolder, and then init fills the version text; the subclass calls them in that order.
 * While the screen is open the unit choice lives only in the two radio buttons, and onBackPressed
 * writes it back to dataHolder. The version and versionCode that init sets are reused later by
 * feedbackView.
 */
package com.soltador.skf_imx_8;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.soltador.skf_imx_8.dataModels.UnitValue;
import com.soltador.skf_imx_8.network.enlight.APIClient;
import com.soltador.skf_imx_8.utils.Branding;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.Date;
import java.util.TimeZone;

@SuppressLint("Registered")
@EActivity(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {

    @ViewById
    TextView textViewYouAreUsing;
    @ViewById
    RadioButton radioButtonMetric;
    @ViewById
    RadioButton radioButtonImperial;
    @ViewById
    TextView textViewEmailAdress;
    @ViewById
    TextView textViewTime;
    @ViewById
    RelativeLayout IMxAssetsView;
    @ViewById
    RelativeLayout officesAndDistributors;
    @ViewById
    RelativeLayout legalInformationView;
    @ViewById
    RelativeLayout myAccountView;
    @ViewById
    Toolbar toolbar;
    @ViewById
    View IMxAssetsSeparator;

    /**
     * Filled by init from the package info; read again only when the feedback mail is composed.
     */
    String version;
    int versionCode;

    @AfterViews
    void afterViewsInjected() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Relies on a last session with a user being present; the email label here and the editor
        // check below both read it.
        String currentUserEmail = dataHolder.getLastEnlightSession().getUser().getUsername();
        textViewEmailAdress.setText(currentUserEmail);
        long expireTimeInMilliseconds  = dataHolder.getLastEnlightSession().getExpiryDate().getTime();
        long currentTime = System.currentTimeMillis();
        Date currentDate = new Date(currentTime);
        Date expireDate = new Date(expireTimeInMilliseconds);
        Date currentDateWithTimeZone = new Date(currentDate.getTime()+TimeZone.getDefault().getRawOffset());
        Date expireDateWithTimeZone = new Date(expireDate.getTime()+TimeZone.getDefault().getRawOffset());
        // A countdown is shown only when expiry lies in the future. An expiry equal to or before
        // now shows the expired text instead. Both dates get the same offset, so the gap passed to
        // timeDiff equals the raw gap.
        if(currentDateWithTimeZone.before(expireDateWithTimeZone))
            textViewTime.setText(timeDiff(currentDateWithTimeZone, expireDateWithTimeZone));
        else
            textViewTime.setText(getResources().getString(R.string.session_time_expired));
        // Calls the click handlers directly, so the same mutual-exclusion logic sets the starting
        // radio state. Any stored value other than Imperial shows Metric.
        if (dataHolder.getPreferredMeasurementSystem() == UnitValue.MeasurementSystem.Imperial)
            radioButtonImperial();
        else
            radioButtonMetric();

        // The assets row is reachable only for editors. Its separator is hidden as well, so no
        // stray divider is left.
        if(dataHolder.getLastEnlightSession().getUser().isEditor() == false){
            this.IMxAssetsSeparator.setVisibility(View.GONE);
            this.IMxAssetsView.setVisibility(View.GONE);
        }

        // A branding flag hides three rows together: offices and distributors, legal information
        // and my account.
        if (Branding.Companion.getShouldHideSKFSettings()) {
            this.officesAndDistributors.setVisibility(View.GONE);
            this.legalInformationView.setVisibility(View.GONE);
            this.myAccountView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // Reads the checked state at the moment of leaving, so whatever button is checked then is
        // persisted. The toolbar home arrow also reaches this method through the subclass's
        // options handler.
        if (radioButtonMetric.isChecked())
            dataHolder.setPreferredMeasurementSystem(UnitValue.MeasurementSystem.Metric);
        else
            dataHolder.setPreferredMeasurementSystem(UnitValue.MeasurementSystem.Imperial);
        // The preference is stored before the screen finishes.
        super.onBackPressed();
    }


    @AfterViews
    protected void init() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = pInfo.versionName;
        versionCode = pInfo.versionCode;
        // With versionName 2.3 and versionCode 45, the label reads as the localized prefix
        // followed by "2.3 (45)".
        textViewYouAreUsing.setText(getResources().getString(R.string.you_are_using_version) + " " + version + " (" + versionCode + ")");
    }

    /**
     * The two buttons are kept exclusive by hand: each handler checks its own button and clears
     * the other.
     */
    @Click
    void radioButtonMetric() {
        radioButtonImperial.setChecked(false);
        radioButtonMetric.setChecked(true);
    }

    @Click
    void radioButtonImperial() {
        radioButtonImperial.setChecked(true);
        radioButtonMetric.setChecked(false);
    }

    @Click
    void supportView() {
        // Each navigation handler starts its target screen with a scene transition built from the
        // shared elements supplied by getSharedElementsArray.
        HelpAndSupportActivity_.intent(this).withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle()).start();
    }


    @Click
    void officesAndDistributors() {
        SKFOfficesAndDistributorsActivity_.intent(this).withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle()).start();
    }


    @Click
    void feedbackView() {
        // ACTION_SENDTO with a bare mailto: URI offers only apps that handle mail. The body adds
        // the SDK level and the app version so the sender's build is included.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "IMx Manager App Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n-- Support Info --\nDevice: Android\nAndroid: " + Build.VERSION.SDK_INT + "\nVersion: " + version + " (" + versionCode + ")");

        startActivity(Intent.createChooser(emailIntent, "Feedback"));
    }

    @Click
    void legalInformationView() {
        LegalActivity_.intent(this).withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle()).start();
    }

    @Click
    void IMxAssetsView() {
        IMxAssetsActivity_.intent(this).withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle()).start();
    }









    //AUTH

    @Click
    void MyCompaniesView() {
        MyCompaniesActivity_.intent(this).withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle()).start();
    }

    @Click
    void myAccountView() {
        // The host comes from the current API environment's URL component, joined to a fixed path,
        // so the opened page follows the selected backend environment.
        String url =  APIClient.Companion.getEnvironment().getEnlightUrlComponent();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"+ url + "account-portal.example/account"));
        startActivity(browserIntent);
    }

    @Click
    void logoutView() {
        logout();
    }

    /**
     * Splits date2 minus date1 into whole days, hours and minutes, and drops seconds. For example,
     * 90,061,000 ms gives 90,061,000/86,400,000 = 1 day, (90,061,000/3,600,000) % 24 = 25 % 24 = 1
     * hour, and (90,061,000/60,000) % 60 = 1501 % 60 = 1 minute, which yields "1 days 1 hours 1
     * minutes". A negative gap would give negative parts, but the caller only passes a later
     * date2.
     */
    public String timeDiff(Date date1, Date date2) {

        long diffInMillisec = date2.getTime() - date1.getTime();

        long days = diffInMillisec / (24 * 60 * 60 * 1000);

        long hours = (diffInMillisec / (60 * 60 * 1000) % 24);

        long minutes = (diffInMillisec / (60 * 1000) % 60);

        return days + " days " + hours + " hours " + minutes + " minutes";
    }
    //END AUTH
}
