/*
 * Shows a channel's measurement points in a vertical list, with two radio buttons that switch them
 * between automatic threshold settings and manual thresholds. setData loads the adapter and takes
 * the starting mode from the channel; the click handlers and setManualMode keep the adapter's
 * mode, the explanation text and the checked button in step. Nothing here assigns the fields:
 * ChannelAlarmView_ injects the adapter and data holder and binds the views, and that must happen
 * before setData or a click. The getters read the adapter's validation and points and the checked
 * mode back out.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.adapters.MeasurementPointAdapter;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.utils.Validation;

import java.util.List;

public class ChannelAlarmView extends ScrollView {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    MeasurementPointAdapter adapter;

    DataHolder dataholder;

    RecyclerView measurementPointListView;

    TextView explanationText;

    RadioButton automaticThresholds;

    RadioButton manualThresholds;

    View switchesView;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructor">
    public ChannelAlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Data mapping">
    public void setData(MeasurementConfiguration configuration, Channel channel) {
        // On a device that is already configured the mode switches are hidden, so the user cannot
        // change the mode chosen below.
        if (dataholder.getCurrentDevice().isConfigured())
            switchesView.setVisibility(GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        measurementPointListView.setLayoutManager(layoutManager);
        measurementPointListView.setAdapter(adapter);
        adapter.setPreviewMode(false);
        adapter.setDefaultMeasurementPoints(configuration.getDefaultMeasurementPoints());
        // Manual mode is the opposite of the channel's uses-threshold-settings flag. It reaches
        // the adapter before setItems, and setManualMode below applies it again while also setting
        // the text and the buttons.
        adapter.setManualMode(!channel.isUsesThresholdSettings());
        adapter.setItems(channel.getMeasurementPoints());
        setManualMode(!channel.isUsesThresholdSettings());
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Interactions">
    void automaticThresholdsClicked() {
        setManualMode(false);
    }

    void manualThresholdsClicked() {
        setManualMode(true);
    }

    private void setManualMode(boolean isManualMode) {
        adapter.setManualMode(isManualMode);
        if (isManualMode)
            explanationText.setText(getContext().getString(R.string.channel_alarms_explanation_2));
        else
            explanationText.setText(getContext().getString(R.string.channel_alarms_explanation_1));
        automaticThresholds.setChecked(!isManualMode);
        manualThresholds.setChecked(isManualMode);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Getters">
    public Validation getValidation() {
        return adapter.getValidation();
    }

    /**
     * The checked button reports the mode; setManualMode is the only method here that sets both
     * buttons and the adapter together.
     */
    public boolean isManualMode() {
        return manualThresholds.isChecked();
    }

    public List<MeasurementPoint> getMeasurementPoints() {
        return adapter.getMeasurementPoints();
    }
    // </editor-fold>
}
