/*
 * Shows when the sensor list, firmware and machine template caches were last updated and lets the
 * user refresh all three. afterViewsInjected fills each row from cacheManager, buttonUpdate starts
 * a cache update and turns every row into a spinner, and each of the three bus update events
 * writes its new time on success and turns its own row back to text. The rows are matched to
 * spinners only through the type numbers 1, 2 and 3 passed to showProgress.
 */
package com.soltador.skf_imx_8;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.soltador.skf_imx_8.eventSystem.events.OnFirmwareListUpdated;
import com.soltador.skf_imx_8.eventSystem.events.OnMachineTemplateListUpdated;
import com.soltador.skf_imx_8.eventSystem.events.OnSensorListUpdated;
import com.squareup.otto.Subscribe;

public class IMxAssetsActivity extends BaseActivity {


    Toolbar toolbar;

    ProgressBar progressBarSensorList;
    ProgressBar progressBarFirmware;
    ProgressBar progressBarMachineTemplate;

    TextView textViewUpdatedDateTimeSensorList;
    TextView textViewUpdatedDateTimeFirmware;
    TextView textViewUpdatedDateTimeMachineTemplate;
    View buttonUpdate;

    void afterViewsInjected() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each row reads as the updated string, a space, then whatever time value the cache
        // manager returns.
        textViewUpdatedDateTimeSensorList.setText(getString(R.string.updated) + " " + cacheManager.getlastSensorListUpdate());
        textViewUpdatedDateTimeFirmware.setText(getString(R.string.updated) + " " + cacheManager.getlastFirmwareUpdate());
        textViewUpdatedDateTimeMachineTemplate.setText(getString(R.string.updated) + " " + cacheManager.getLastMachineTemplateUpdate());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    void homeSelected() {
        onBackPressed();
    }


    void buttonUpdate() {
        cacheManager.updateCache(getApplicationContext());

        // All three rows switch to spinners at once; each stays until its own update event
        // arrives, so a row whose event never comes keeps spinning.
        showProgress(true, 1);
        showProgress(true, 2);
        showProgress(true, 3);
    }


    @Subscribe
    public void onSensorListUpdated(OnSensorListUpdated event) {
        // On error the old time stays in place, but the spinner is still hidden so the row shows
        // text again.
        if (!event.hasError()) {
            textViewUpdatedDateTimeSensorList.setText(getString(R.string.updated) + " " + event.getWhen());
        }
        showProgress(false, 1);
    }


    @Subscribe
    public void onFirmwareListUpdated(OnFirmwareListUpdated event) {
        if (!event.hasError()) {
            textViewUpdatedDateTimeFirmware.setText(getString(R.string.updated) + " " + event.getWhen());
        }
        showProgress(false, 2);
    }


    @Subscribe
    public void onMachineTemplateListUpdated(OnMachineTemplateListUpdated event) {
        if (!event.hasError()) {
            textViewUpdatedDateTimeMachineTemplate.setText(getString(R.string.updated) + " " + event.getWhen());
        }
        showProgress(false, 3);
    }


    // type: 1 = sensor list, 2 = firmware, 3 = machine template
    void showProgress(boolean show, int type) {

        // Shows the spinner and hides the time text, or the reverse; INVISIBLE keeps the hidden
        // view's space in the layout. A type other than 1 to 3 matches no case and changes
        // nothing.
        switch (type) {
            case 1:
                if (show) {
                    progressBarSensorList.setVisibility(View.VISIBLE);
                    textViewUpdatedDateTimeSensorList.setVisibility(View.INVISIBLE);
                } else {
                    progressBarSensorList.setVisibility(View.INVISIBLE);
                    textViewUpdatedDateTimeSensorList.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (show) {
                    progressBarFirmware.setVisibility(View.VISIBLE);
                    textViewUpdatedDateTimeFirmware.setVisibility(View.INVISIBLE);
                } else {
                    progressBarFirmware.setVisibility(View.INVISIBLE);
                    textViewUpdatedDateTimeFirmware.setVisibility(View.VISIBLE);
                }break;
            case 3:
                if (show) {
                    progressBarMachineTemplate.setVisibility(View.VISIBLE);
                    textViewUpdatedDateTimeMachineTemplate.setVisibility(View.INVISIBLE);
                } else {
                    progressBarMachineTemplate.setVisibility(View.INVISIBLE);
                    textViewUpdatedDateTimeMachineTemplate.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
