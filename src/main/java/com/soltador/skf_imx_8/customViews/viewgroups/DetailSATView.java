/*
 * Shows one channel's SAT readings in a detail card, extending SATChannelView with AC/DC labels,
 * comment text and a PT1000 info block. bind sets the card up for an analog or digital channel,
 * fills it with any stored values and leaves it invisible. reposition then slides it into place
 * relative to the active channel, so only the card for the matching channel is shown at rest.
 * Measurement and AC-mode events from the bus refresh the comment text and the AC unit label.
 * updatePT1000Info and setPT1000InfoVisibility replace the AC/DC content with the PT1000 block
 * when the analog channel's sensor is named PT1000.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.soltador.imx.communication.eventSystem.events.OnMeasurementReading;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.Sensor;
import com.soltador.skf_imx_8.dataModels.UnitValue;
import com.soltador.skf_imx_8.eventSystem.events.OnACEnabled;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;

public class DetailSATView extends SATChannelView {

    public DetailSATView(Context context) {
        super(context);
    }

    public DetailSATView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    TextView acLabel;

    TextView dcLabel;

    View commentLabel;

    View acGroup;

    View dcGroup;

    TextView pt1000DegreeUnitLabel;

    TextView pt1000DegreeValueLabel;

    TextView pt1000VoltageValueLabel;

    TextView acCommentView;

    TextView dcCommentView;

    View separator1;
    View satPT1000Info;

    @Override
    public void bind(Channel channel) {
        super.bind(channel);
        // Digital channels have no AC reading, so the AC group and comment label are hidden and
        // the DC slot is relabelled for a frequency in Hz.
        if (channelType == Channel.ChannelType.Digital) {
            acGroup.setVisibility(View.GONE);
            commentLabel.setVisibility(GONE);
            dcLabel.setText("Hz");
        }
        // The card starts hidden. reposition shows it at once only for the matching channel, and
        // for other channels only when animating.
        setVisibility(INVISIBLE);
        if (channel.getSatValues() != null) {
            setValues(channel.getSatValues());
            lastValuesReceived = channel.getSatValues();
            // dcComment and acComment are inherited fields. Only analog cards show them, both here
            // and after each reading.
            if (channelType == Channel.ChannelType.Analog) {
                dcCommentView.setText(dcComment);
                acCommentView.setText(acComment);
            }
        }
    }

    @Override
    public void onMeasurement(OnMeasurementReading event) {
        super.onMeasurement(event);
        if (channelType == Channel.ChannelType.Analog) {
            dcCommentView.setText(dcComment);
            acCommentView.setText(acComment);
        }
    }

    public void reposition(Channel activeChannel) {
        reposition(activeChannel, false);
    }

    public void reposition(Channel activeChannel, boolean animated) {
        // The result is negative when this card's channel comes after the active one, positive
        // when it comes before, and zero for the same channel. For example, active analog 2
        // against this analog 4 gives -1, so the card moves down by one height.
        int relation = getRelationToChannel(activeChannel);
        if (relation < 0) {
            if (animated) {
                setVisibility(VISIBLE);
                animate().translationY(getHeight()).start();
            } else {
                // Without animation the visibility is left alone, so an off-position card that
                // bind hid stays hidden.
                setTranslationY(getHeight());
            }
        } else if (relation > 0) {
            if (animated) {
                setVisibility(VISIBLE);
                // Cards that come before the active channel move up by twice their height.
                animate().translationY(-2 * getHeight()).start();
            } else {
                setTranslationY(-2 * getHeight());
            }
        } else {
            setVisibility(VISIBLE);
            if (animated) {
                animate().translationY(0).start();
            } else {
                setTranslationY(0);
            }
        }
    }

    /**
     * Within one type, channels are ordered by number. Across types, an active Digital channel
     * places this card after it; otherwise this card comes before the active one.
     */
    private int getRelationToChannel(Channel activeChannel) {
        if (activeChannel.getType() == channel.getType()) {
            if (activeChannel.getNumber() < channel.getNumber()) {
                return -1;
            } else if (activeChannel.getNumber() > channel.getNumber()) {
                return 1;
            } else {
                return 0;
            }
        } else if (activeChannel.getType() == Channel.ChannelType.Digital) {
            return -1;
        } else {
            return 1;
        }
    }

    public void updatePT1000Info(UnitValue.MeasurementSystem measurementSystem, Float pt1000Value) {
        // Converts 0 °C into the chosen measurement system and labels it with that system's
        // temperature unit.
        Double value = UnitValue.getValueInSystem(0.0, UnitValue.Unit.Celsius, measurementSystem);
        UnitValue.Unit unit = UnitValue.getUnitForMeasurementSystem(measurementSystem,
                MeasurementPoint.MeasurementType.Temperature, UnitValue.Unit.Celsius);
        UnitValue unitValue = new UnitValue(value);
        unitValue.setUnit(unit);

        pt1000DegreeUnitLabel.setText(unitValue.getUnitString());
        // The pattern "#" prints no decimals and by default rounds half-even.
        DecimalFormat decimalFormat = new DecimalFormat("#");
        pt1000DegreeValueLabel.setText(decimalFormat.format(unitValue.getValue()));

        // Scales the reading by 1000 and a fixed factor. For example, 0.5 gives about 495.098,
        // shown as "495". A null pt1000Value throws NullPointerException on unboxing.
        double newValue = pt1000Value * 1000 * 0.9901960784313726;
        pt1000VoltageValueLabel.setText(decimalFormat.format(newValue));
    }

    public void setPT1000InfoVisibility(MeasurementConfiguration configuration){
        // Looks up the configuration's analog channel list by this card's channelNumber, so the
        // number must be in range. A sensor not named PT1000 leaves every visibility unchanged.
        Sensor sensor = configuration.getAnalogChannels().get(this.channelNumber).getSensor();
        if(sensor != null && sensor.getName().equals("PT1000")) {
            satPT1000Info.setVisibility(VISIBLE);
            acGroup.setVisibility(GONE);
            dcCommentView.setVisibility(GONE);
            commentLabel.setVisibility(GONE);
            dcIcon.setVisibility(GONE);

        }
    }

    @Override
    @Subscribe
    public void setACEnabled(OnACEnabled event) {
        acEnabled = event.enabled;
        acValue.setText("");

        // frequencyValue may be absent from the layout, so it is null-checked. Digital cards never
        // toggle it.
        if (null != frequencyValue && this.channelType == Channel.ChannelType.Analog) {
            if (event.enabled) {
                frequencyValue.setVisibility(VISIBLE);
            } else {
                frequencyValue.setVisibility(INVISIBLE);
            }
        }

        // Enabled selects a peak label and disabled an RMS label for the AC value.
        if (event.enabled) {
            acLabel.setText("AC (mV pk)");
        } else {
            acLabel.setText("AC (mV rms)");
        }
    }

}
