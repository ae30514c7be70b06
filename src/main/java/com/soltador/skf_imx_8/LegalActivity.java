/*
 * Shows a list of legal options, and each option opens its web page through an ACTION_VIEW intent,
 * handled by whatever app the system picks for that address. The toolbar's home button goes back.
 * The subclass LegalActivity_ assigns toolbar and the click handlers, then calls
 * afterViewsInjected once the views are found.
 */
package com.soltador.skf_imx_8;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;

/**
 * An activity showing a list of "Legal" options
 */
public class LegalActivity extends BaseActivity {

    Toolbar toolbar;

    void afterViewsInjected() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    void homeSelected() {
        onBackPressed();
    }

    void privacyView() {
        Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/group/footer/privacy-policy"));
        startActivity(internetIntent);
    }

    void termsandconditionsView() {
        Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/group/footer/terms-and-conditions"));
        startActivity(internetIntent);
    }

    void ownershipView() {
        Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/group/footer/site-ownership"));
        startActivity(internetIntent);
    }
}
