/*
 * Shows a report, either SAT or device configuration as chosen by the reportType extra, as an
 * image inside a WebView. After the views are bound it asks GeneratePDFReports to build the report
 * and shows a progress dialog that only the back key can close. The result arrives on the Otto bus
 * in onPDFGenerated: a null bitmap shows an error, and otherwise the bitmap becomes a base64 PNG
 * data URI inside a small HTML page, after which the dialog is closed. The share menu items branch
 * on the same reportType when calling GeneratePDFReports.
 */
package com.soltador.skf_imx_8;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.webkit.WebView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;

import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.eventSystem.events.OnPDFgenerated;
import com.soltador.skf_imx_8.utils.GeneratePDFReports;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import java.io.ByteArrayOutputStream;

@EActivity(R.layout.activity_webview)
public class PreviewPDFActivity extends BaseActivity {
    @ViewById(R.id.webViewPDF)
    WebView webViewPDF;
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Must be non-null: any value equal to "SAT" ignoring case selects the SAT report, and every
     * other value selects the device report.
     */
    @Extra
    @InstanceState
    String reportType;
    /**
     * Passed only to generateSATPDF; device reports ignore it.
     */
    @Extra
    @InstanceState
    Boolean satEnabledAC;
    @InstanceState
    Device device;
    @Bean
    GeneratePDFReports generatePDFReports;
    Context context;
    private ShareActionProvider mShareActionProvider;
    ProgressDialog connectDialog;

    @AfterViews
    void afterViewsInjected() {

        // Read from dataHolder each time the views are bound, which replaces any value restored
        // from instance state.
        device = dataHolder.getCurrentDevice();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        webViewPDF.getSettings().setSupportZoom(true);
        webViewPDF.getSettings().setBuiltInZoomControls(true);

        if (reportType.equalsIgnoreCase("SAT")) {
            getSupportActionBar().setTitle(R.string.imx_sat_report);
            // The bitmap comes back through the onPDFGenerated event, not as a return value.
            generatePDFReports.generateSATPDF(device, dataHolder, PreviewPDFActivity.this, satEnabledAC);

        } else {
            getSupportActionBar().setTitle(R.string.imx_configuration_report);
            generatePDFReports.generateDevicePDF(device, dataHolder,PreviewPDFActivity.this);
        }

        connectDialog = new ProgressDialog(this);

        connectDialog.setMessage(getString(R.string.generating_report));
        connectDialog.setCancelable(false);
        connectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                onBackPressed();
            }
        });

        // Returning true consumes every key. The back key therefore only calls cancel(), which
        // runs the cancel listener above and leaves the screen, while setCancelable(false) still
        // blocks touches outside the dialog.
        connectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }
                return true;
            }
        });
        connectDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pdf_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe
    public void onPDFGenerated(final OnPDFgenerated event) {
        // A null bitmap means generation failed: an error is shown and the dialog closed, leaving
        // the WebView empty.
        if (event.getPdf() == null) {
            showSnackbar(getString(R.string.error_generating_report));
            dismissDialog();
        } else {
            bitmapInWebView(event.getPdf());
        }
    }

    @OptionsItem(R.id.sharebutton)
    void sharebutton() {
        sharePDF();
    }

    @OptionsItem(R.id.menu_item_share)
    void menu_item_share() {
        if (reportType.equalsIgnoreCase("SAT")) {
            generatePDFReports.shareChooserSAT(PreviewPDFActivity.this);
        } else {
            generatePDFReports.shareChooserDevice(PreviewPDFActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void sharePDF() {
        if (reportType.equalsIgnoreCase("SAT")) {
            generatePDFReports.shareDocumentSAT(PreviewPDFActivity.this);
        } else {
            generatePDFReports.shareDocumentDevice(PreviewPDFActivity.this);
        }

    }

    public void bitmapInWebView(final Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect; the base64 text gets a
        // data-URI prefix so the img tag can load it directly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        final String encodedImage = "data:image/png;base64," + Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        uploadImageToWebView(encodedImage);
        dismissDialog();
    }

    void uploadImageToWebView(String encodedImage) {
        String myHTML = "<html><body><img src='{IMAGE_PLACEHOLDER}' /></body></html>";
        // The CSS caps the image at the page width and keeps its aspect ratio; the asset base URL
        // lets relative references resolve to app assets.
        String imageData = "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + myHTML.replace("{IMAGE_PLACEHOLDER}", encodedImage);
        webViewPDF.loadDataWithBaseURL("file:///android_asset/", imageData, "text/html", "utf-8", "");

        webViewPDF.getSettings().setJavaScriptEnabled(true);
        // Overview mode with a wide viewport opens the page zoomed out to fit, and pinch zoom
        // stays on while the on-screen zoom buttons are hidden.
        webViewPDF.getSettings().setLoadWithOverviewMode(true);
        webViewPDF.getSettings().setUseWideViewPort(true);
        webViewPDF.getSettings().setBuiltInZoomControls(true);
        webViewPDF.getSettings().setDisplayZoomControls(false);
    }

    public void dismissDialog() {
        // The guard lets this run before the dialog exists or after it has already closed.
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
    }

}
