/*
 * Shows a fixed remote page in a WebView with JavaScript enabled. The WebViewClient stops in-page
 * navigation and watches resource loads. When a load is a YouTube video-info request, it takes the
 * video id from the query and playYoutubeVideo hands it to an external player. The page is
 * reloaded on every resume.
 */
package com.soltador.skf_imx_8;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_video_page)
public class VideoPageActivity extends BaseActivity {

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @ViewById(R.id.webview)
    WebView webview;

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView on the loaded page: link taps are consumed and
            // nothing navigates.
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
           // Only resource URLs with the YouTube video-info prefix trigger playback, and a request
           // without a non-empty video_id parameter is ignored.
           if(url.startsWith("https://www.youtube.com/get_video_info?")) {
                // String videoId is the ID of your YouTube video
               String videoId = Uri.parse(url).getQueryParameter("video_id");
               if (videoId != null && !videoId.isEmpty()) {
                   playYoutubeVideo(videoId);
               }
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    void afterViewsInjected()
    {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webview.getSettings();
        // JavaScript is enabled before loadUrl so the page's scripts run on the first load.
        webview.getSettings().setJavaScriptEnabled(true);
         webview.loadUrl("https://docs.example:444/assets/help/help_android.html");
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setScrollbarFadingEnabled(false);
        // Overview mode combined with a wide viewport zooms out so the full page width fits the
        // screen.
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.setWebViewClient(webViewClient);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    void playYoutubeVideo(String videoID) {

        // The vnd.youtube scheme plus the id, e.g. vnd.youtube:abc123, is resolved by whatever
        // installed app claims that scheme.
        Intent t = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoID));
        //intent to play videos in full screen
        t.putExtra("VIDEO_ID", videoID);
        t.putExtra("force_fullscreen", true);
        try {
            startActivity(t);
        } catch (ActivityNotFoundException e) {
            // No installed app handles the vnd.youtube scheme; stay on the page.
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the activity returns to the foreground, including the first resume
        // right after the load in afterViewsInjected.
        webview.reload();
    }
}
