package com.soltador.skf_imx_8;

import android.view.WindowManager;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.skf_imx_8.customViews.viewgroups.ChartCard;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.UnitValue;
import com.soltador.skf_imx_8.utils.MeasurementReader;

/**
 * One chart of one measurement point, full width in landscape. The card subscribes to the
 * readings itself; this screen only sets it up and keeps the reader requesting.
 */
public class LandscapeChartActivity extends BaseActivity {

    Channel channel;

    MeasurementPoint measurementPoint;

    ChartCard.ChartType chartType;

    boolean satMode;

    ChartCard chartCard;

    MeasurementReader measurementReader;

    void afterViewsInjected() {
        setLogoutActivity(false);
        // Keeps the screen on while the chart is displayed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isMeasurementActivity = true;
        // setHorizontal reads the chart type, so the type is set first.
        chartCard.setMeasurementType(measurementPoint, chartType, satMode, true);
        chartCard.setHorizontal();
    }

    @Override
    public void onResume() {
        super.onResume();
        requestReadings();
    }

    /**
     * Sends nothing when no current device or raw device exists. Points whose dbid equals "0"
     * (case ignored) are not requested.
     */
    private void requestReadings() {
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

}
