/*
 * Opens the configured device's Configuration tab, asks for its report from the menu, and waits
 * until the preview has loaded its HTML. It then shares the report and checks that the text pulled
 * from the PDF holds the device's own details. The app's singletons are dropped both before and
 * after each test. sharedText is also used by SATTest's report test.
 */
package com.soltador.skf_imx_8;

import static com.soltador.skf_imx_8.Phone.tap;
import static com.soltador.skf_imx_8.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Devices;

/** The device PDF report, drawn for real, with the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void setUp() throws Exception {
        // The reset comes first so singletons left by an earlier test cannot carry over into this
        // one.
        Phone.reset();
        Devices.inRange();
    }

    /** The reading stops, the devices go, and so does the app's process, signed in as it is. */
    @After
    public void tearDown() throws Exception {
        // Phone.reset stops the measurement reader and waits up to ten seconds for the read under
        // way, so reading is over before the devices go.
        Phone.reset();
        Devices.stop();
    }

    @Test
    public void theDeviceReportIsMadeFromTheDeviceShownAndSharedAsAPdf() throws Exception {
        ConfiguredDeviceActivity_ screen = ConfiguredDeviceTest.openLive();
        tap(screen, "Configuration");
        shadowOf(screen).clickMenuItem(R.id.generate_imx_report);
        PreviewPDFActivity_ preview = Phone.follow(screen, PreviewPDFActivity_.class);
        WebView page = preview.findViewById(R.id.webViewPDF);
        // getLastLoadDataWithBaseURL stays null until the page is given its HTML, and the check
        // also waits until no dialog shows.
        waitUntil("the report shown", 30, () -> Phone.dialog() == null && shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The HTML must carry its image inline as base64 PNG data, not as a file link.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<img src='data:image/png;base64,"));

        String report = sharedText(preview);
        // Each failure message carries the whole extracted text, so a missing value can be told
        // from a layout change.
        for (String own : new String[]{"Pump station 7", "21002", "00:1A:2B:00:10:02", "7.3.1", "Standalone", "192.168.1.27"}) {
            assertTrue(own + " in " + report, report.contains(own));
        }
    }

    /** Shares the previewed report, as the user does from its menu, and returns the text of the PDF sent. */
    static String sharedText(PreviewPDFActivity_ preview) throws Exception {
        // The share intent is read off the queue of started intents rather than followed, because
        // another app would receive it.
        shadowOf(preview).clickMenuItem(R.id.sharePDF);
        Intent share = Phone.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must come from the app's file provider; the bytes read from it are parsed by
        // PDFBox and stripped to plain text.
        assertEquals("com.soltador.skf_imx_8.fileprovider", file.getAuthority());
        return new PDFTextStripper().getText(Loader.loadPDF(ConfiguredDeviceTest.read(file)));
    }
}
