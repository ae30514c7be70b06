/*
 * A screen with a toolbar and two buttons, each opening a fixed web page with an ACTION_VIEW
 * intent. Annotations declare the layout, the toolbar binding and the click handlers, and the
 * runtime subclass wires them.
 */
package com.soltador.skf_imx_8;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_skfoffices_and_distributors)
public class SKFOfficesAndDistributorsActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;

    @AfterViews
    void afterViewsInjected() {
        // The toolbar must be installed as the action bar before getSupportActionBar returns it
        // for the up-arrow setting.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Click(R.id.skf_offices)
    void skf_offices() {
        // startActivity throws ActivityNotFoundException when no installed app can view the URL.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.manufacturer.example/group/support/locations"));
        startActivity(browserIntent);
    }

    @Click(R.id.distributors)
    void distributors() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.manufacturer.example/group/support/find-a-distributor"));
        startActivity(browserIntent);
    }
}
