/*
 * Shows and edits one channel's sensor setup: sensor name, channel name, speed link, and the
 * parameter lists of the channel's sensor and of its paired sensor if there is one. setData
 * chooses the channel and its pair from the configuration, fills two SensorDataView children and
 * wires row clicks back to the ChannelActivity. The getters read the results back. getValidation
 * picks which child's result to report, and the updated-sensor methods set the entered channel
 * name on the sensors the children hold. setData must run before the getters.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.soltador.skf_imx_8.ChannelActivity;
import com.soltador.skf_imx_8.EditSensorValuesActivity_;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.Sensor;
import com.soltador.skf_imx_8.utils.Validation;

public class SensorInfoView extends ScrollView {

    SingleChoiceCard nameRow;
    SingleChoiceCard speedLinkRow;

    SensorDataView firstSensorInfo;
    SensorDataView secondSensorInfo;
    EditText channelName;
    View secondSensorInfoSeparator;

    private MeasurementConfiguration measurementConfiguration;

    public SensorInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * position indexes the digital or analog list chosen by type. A channel paired with its next
     * neighbour takes position + 1 as its pair; otherwise a channel paired with its previous
     * neighbour takes position - 1. With neither flag set, channelPair stays null. The channel
     * needs at least one measurement point, which is read below.
     */
    public void setData(final ChannelActivity activity, MeasurementConfiguration measurementConfiguration, Channel.ChannelType type, int position) {

        this.measurementConfiguration = measurementConfiguration;
        Channel channel;
        Channel channelPair = null;
        if (type == Channel.ChannelType.Digital) {
            channel = measurementConfiguration.getDigitalChannels().get(position);
            if (channel.isPairedWithNext()) {
                channelPair = measurementConfiguration.getDigitalChannels().get(position + 1);
            } else if (channel.isPairedWithPrev()) {
                channelPair = measurementConfiguration.getDigitalChannels().get(position - 1);
            }
        } else {
            channel = measurementConfiguration.getAnalogChannels().get(position);
            if (channel.isPairedWithNext()) {
                channelPair = measurementConfiguration.getAnalogChannels().get(position + 1);
            } else if (channel.isPairedWithPrev()) {
                channelPair = measurementConfiguration.getAnalogChannels().get(position - 1);
            }
        }

        String sensorName = channel.getSensor().getName();
        Sensor.SensorType sensorType = channel.getSensor().getType();

        // A null or empty name falls back to the custom-sensor string for the two custom types;
        // all other types keep an empty name.
        if (sensorName == null || sensorName.equals("")) {
            if (sensorType == Sensor.SensorType.CustomAccelerometer ||
                    sensorType == Sensor.SensorType.CustomTemperature) {
                sensorName = getContext().getString(R.string.custom_sensor);
            } else {
                sensorName = "";
            }
        }

        nameRow.initialize(null, getContext().getString(R.string.sensor), sensorName, null);
        // Tapping the name row opens the sensor values screen for the channel's sensor, and the
        // result comes back to the activity under SENSOR_VALUES_REQUEST_CODE.
        nameRow.setOnRowClickedListener(target -> EditSensorValuesActivity_.intent(activity).sensor(channel.getSensor()).startForResult(ChannelActivity.SENSOR_VALUES_REQUEST_CODE));
        channelName.setText(channel.getSensor().getChannelName());

        // make sure the selection cursor is always at the end when focused
        channelName.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if(channelName.getSelectionStart() == 0) {
                    // Only a cursor at position 0 is moved. Posting defers the selection until the
                    // current focus event has been handled.
                    channelName.post(() -> {
                        channelName.setSelection(channelName.getText().length());
                    });
                }
            }
        });

        activity.hideKeyboardOnDone(channelName);
        speedLinkRow.setOnRowClickedListener(target -> activity.selectSpeedInput());

        // The first child hides its title when there is no pair. The second child always shows a
        // title, which names the pair.
        firstSensorInfo.setData(channel.getName(), channel.getSensor(), channelPair != null);
        if (channelPair != null) {
            secondSensorInfo.setData(getContext().getString(R.string.paired_with) + " " + channelPair.getName(), channelPair.getSensor(), true);
        } else {
            secondSensorInfo.setVisibility(GONE);
            secondSensorInfoSeparator.setVisibility(GONE);
        }

        // The speed row is made visible only here; in other cases its visibility is left as the
        // layout sets it. Without a linked channel, its text is "None".
        if (channel.getMeasurementPoints().get(0).canHaveTrendComponents()) {
            //Show fields only if it's possible to select a speed measurement point
            speedLinkRow.setVisibility(VISIBLE);

            Channel linkedSpeedChannel = getLinkedSpeedChannel(channel);
            String text = "None";
            if (linkedSpeedChannel != null) {
                text = linkedSpeedChannel.getName();
            }
            speedLinkRow.initialize("Speed Input", "Speed Channel", text, null);

        }
    }

    /**
     * Follows the first measurement point's linked point and returns the first digital channel
     * that has a measurement point with the same name. Returns null when there is no linked point
     * or no name matches.
     */
    private Channel getLinkedSpeedChannel(final Channel channel) {

        MeasurementPoint mp = channel.getMeasurementPoints().get(0).getLinkedMeasurementPoint();
        if (mp == null) {
            //No measurement point set
            return null;
        }

        String mpName = mp.getName();

        for (Channel linkedSpeedChannel : measurementConfiguration.getDigitalChannels()) {
            //Only digital channels are searched for the linked speed point
            for (MeasurementPoint speedPoint : linkedSpeedChannel.getMeasurementPoints()) {
                if (speedPoint.getName().equals(mpName)) {
                    return linkedSpeedChannel;
                }
            }
        }
        return null;
    }

    /**
     * Both children validate, which also writes their valid edits into their sensors. The second
     * result is returned only when that child is visible and invalid; in every other case the
     * first result is returned, even if it is invalid.
     */
    public Validation getValidation() {
        Validation v1 = firstSensorInfo.getValidation();
        Validation v2 = secondSensorInfo.getValidation();

        if (secondSensorInfo.getVisibility() != GONE && !v2.isValid()) {
            return v2;
        }
        return v1;
    }

    public String getChannelName() {

        if (channelName.getText().toString().isEmpty()) {
            return null;
        }

        return channelName.getText().toString();
    }

    public Sensor getUpdatedFirstSensor() {
        Sensor sensor = firstSensorInfo.getUpdatedSensor();
        sensor.setChannelName(getChannelName());
        return sensor;
    }

    /**
     * A hidden second child means there is no pair, so null is returned. Otherwise both sensors
     * get the same channel name, and an empty field gives null.
     */
    public Sensor getUpdatedSecondSensor() {
        if (secondSensorInfo.getVisibility() == GONE) {
            return null;
        }
        Sensor sensor = secondSensorInfo.getUpdatedSensor();
        sensor.setChannelName(getChannelName());
        return sensor;
    }
}
