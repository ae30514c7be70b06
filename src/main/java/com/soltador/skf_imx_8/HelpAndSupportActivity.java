/*
 * Shows a help and support screen: once views are bound it gives the toolbar an up arrow and may
 * hide the manuals entry, and its click handlers open a support e-mail or web page, the user
 * manuals screen with a scene transition, or the video page.
 */
package com.soltador.skf_imx_8;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.soltador.skf_imx_8.utils.Branding;

public class HelpAndSupportActivity extends BaseActivity {


    Toolbar toolbar;
    RelativeLayout manualsView;

    /**
     * Runs only after the views are bound, since toolbar and manualsView must be non-null here.
     */
    void afterViewsInjected() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Hide manuals if branding says so

        if(Branding.Companion.getShouldHideUserManuals())
        {
            manualsView.setVisibility(View.GONE);
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Builds one of two intents by branding flag and starts it: an ACTION_SEND with recipient and
     * subject filled in, or an ACTION_VIEW of a fixed web page.
     */
    void supportView() {

        Intent intent;

        // Partner branding: compose a support e-mail
        if(Branding.Companion.getShouldShowSteerpropHelpAndSupport()){


            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("application/txt");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"cm@partner.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Partner Care Manager Support");
        }
        else {
             intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/cm/tsg"));
        }

        startActivity(intent);
    }


    void manualsView() {
        UserManualsActivity_.intent(this).withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle()).start();
    }

    void videosView() {
        VideoPageActivity_.intent(this).start();
    }
}
