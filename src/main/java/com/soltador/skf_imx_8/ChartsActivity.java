/*
 * Shows the charts for one channel and measurement point, keeps the screen on, and on each resume
 * rebinds ChartsView and asks MeasurementReader for fresh readings from the current device. Its
 * fields are filled by ChartsActivity_ before afterViewsInjected runs. Selecting a chart opens
 * LandscapeChartActivity with the same channel and point and a shared-element transition.
 */
package com.soltador.skf_imx_8;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.skf_imx_8.customViews.viewgroups.ChartsView;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.UnitValue;
import com.soltador.skf_imx_8.eventSystem.events.OnChartSelected;
import com.soltador.skf_imx_8.utils.MeasurementReader;
import com.squareup.otto.Subscribe;

public class ChartsActivity extends BaseActivity {

    Channel channel;

    MeasurementPoint measurementPoint;

    Toolbar toolbar;

    ChartsView chartsView;

    MeasurementReader measurementReader;

    /**
     * The title comes from the measurement point; if it is absent or the lookup throws a
     * NullPointerException, the title is left empty and the screen still opens.
     */
    void afterViewsInjected() {
        setLogoutActivity(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isMeasurementActivity = true;
        try {
            getSupportActionBar().setTitle(measurementPoint.getLocalizedType(this));
        } catch (NullPointerException ex) {
            getSupportActionBar().setTitle("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("SKF IMx-8", "Charts activity onResume called");
        // Rebinding on every resume refreshes the chart after returning from the landscape view or
        // another screen.
        chartsView.setData(channel, measurementPoint, false);
        requestReadings();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("SKF IMx-8", "Charts activity onPause called");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void requestReadings() {
        // Readings are requested only when a data holder, a current device and its raw device all
        // exist. Points whose dbid equals "0", compared ignoring case, are skipped. The unit
        // choice is passed to convertToList as a flag that is true only for Imperial.
        if (dataHolder != null && dataHolder.getCurrentDevice() != null) {
            if (dataHolder.getCurrentDevice().getRawDevice() != null) {
                IMxDevice rawDevice = dataHolder.getCurrentDevice().getRawDevice();
                boolean isImperial = dataHolder.getPreferredMeasurementSystem() == UnitValue.MeasurementSystem.Imperial;
                if (!measurementPoint.getDbid().equalsIgnoreCase("0")) {
                    measurementReader.requestMeasurements(rawDevice, measurementPoint.convertToList(false, isImperial), true);
                }
            }
        }
    }

    @Subscribe
    public void onChartSelected(OnChartSelected event) {
        // The extra keys match ChartsActivity_'s channel and measurement point keys, and sat mode
        // is always false from this screen.
        LandscapeChartActivity_.intent(this).extra("channel_tag", (Parcelable) channel)
                .extra("measurement_point_tag", (Parcelable) measurementPoint)
                .extra("chart_type_tag", event.chartType).extra("sat_mode_tag", false).
                withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(
                        this, getSharedElementsArray()).toBundle())
                .start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // ChartsView state is written before the base save and restored after the base restore, so
        // it survives recreation together with the view hierarchy.
        chartsView.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        chartsView.restoreInstanceState(savedInstanceState);
    }

}
