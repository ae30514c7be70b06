/*
 * Row view summarizing one device. bind shows its name, MAC address and signal strength icon, and
 * for configured devices a status icon picked from the raw device's fault and alarm flags. For
 * configured devices it also rebuilds a map from each measurement point dbid to a Clear status.
 * Tapping the row posts the bound Device on the IMxCommunicationBus. Both buses hold the view only
 * while it is attached, and setEditor must be called before bind for unconfigured devices to pick
 * the right layout.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltador.imx.communication.eventSystem.IMxCommunicationBus;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementPointDataUpdate;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.util.TreeMap;

@EViewGroup(R.layout.item_imx_overview)
public class IMxDeviceView extends RelativeLayout {

    @ViewById
    TextView imxName;
    @ViewById
    TextView imxMac;
    @ViewById
    TextView setupText;
    @ViewById
    ImageView imxProximity;
    @ViewById
    ImageView chevron;
    @ViewById
    ImageView statusIcon;

    @Bean
    IMxCommunicationBus bus;
    @Bean
    OttoBus ottoBus;

    /**
     * Set by bind and posted by rowLayout; null until the first bind.
     */
    Device device;

    /**
     * Keyed by measurement point dbid, so a dbid shared by two points keeps a single entry;
     * rebuilt from scratch on each bind.
     */
    TreeMap<String, OnMeasurementPointDataUpdate.Status> measurementPointStatuses;
    /**
     * Set through setEditor and read only in the unconfigured branch of bind.
     */
    private boolean isEditor;

    public IMxDeviceView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ottoBus.register(this);
        bus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ottoBus.unregister(this);
        bus.unregister(this);
    }

    public void bind(Device device) {
        // A NullPointerException anywhere below is caught and ignored, so binding stops at that
        // point and the views not yet set keep values from the previous bind of this row.
        try {
            this.device = device;

            measurementPointStatuses = new TreeMap<>();
            // Only configured devices with a measurement configuration get entries, and every
            // digital and analog point starts as Clear.
            if (device.isConfigured()) {
                if (device.getMeasurementConfiguration() != null) {
                    for (Channel channel : device.getMeasurementConfiguration().getDigitalChannels()) {
                        for (MeasurementPoint measurementPoint : channel.getMeasurementPoints()) {
                            measurementPointStatuses.put(measurementPoint.getDbid(), OnMeasurementPointDataUpdate.Status.Clear);
                        }
                    }

                    for (Channel channel : device.getMeasurementConfiguration().getAnalogChannels()) {
                        for (MeasurementPoint measurementPoint : channel.getMeasurementPoints()) {
                            measurementPointStatuses.put(measurementPoint.getDbid(), OnMeasurementPointDataUpdate.Status.Clear);
                        }
                    }
                }
            }

            imxName.setText(device.getName());
            final String macText = getContext().getString(R.string.macadress) + " " + device.getMacAddress();
            imxMac.setText(macText);
            imxMac.setContentDescription(macText);

            // A proximity value without a case leaves the previous image in place.
            switch (device.getProximity()) {
                case Five:
                    imxProximity.setImageResource(R.drawable.ic_bt_signal_strength_five);
                    break;
                case Four:
                    imxProximity.setImageResource(R.drawable.ic_bt_signal_strength_four);
                    break;
                case Three:
                    imxProximity.setImageResource(R.drawable.ic_bt_signal_strength_three);
                    break;
                case Two:
                    imxProximity.setImageResource(R.drawable.ic_bt_signal_strength_two);
                    break;
                case One:
                    imxProximity.setImageResource(R.drawable.ic_bt_signal_strength_one);
                    break;
                case LostTrack:
                    imxProximity.setImageResource(R.drawable.ic_bt_signal_strength_lost_track);
                    break;
            }

            if(device.isConfigured()) {
                setupText.setVisibility(GONE);
                chevron.setVisibility(VISIBLE);

                // Checks run in severity order: system fault wins over alarm, alarm over warning,
                // and only a device with none of the three flags gets the good icon. For example,
                // a device with both alarm and warning set shows the danger icon.
                if(device.getRawDevice().isSystemFault()) {
                    statusIcon.setImageResource(R.drawable.ic_status_system_fault);
                } else if(device.getRawDevice().isMeasurementAlarm()) {
                    statusIcon.setImageResource(R.drawable.ic_status_danger);
                } else if(device.getRawDevice().isMeasurementWarning()) {
                    statusIcon.setImageResource(R.drawable.ic_status_alert);
                } else {
                    statusIcon.setImageResource(R.drawable.ic_status_good);
                }

                statusIcon.setVisibility(VISIBLE);
            } else {
                // Unconfigured devices show the setup hint and make this view clickable only in
                // editor mode, and their name is replaced by the new-device string.
                setupText.setVisibility(isEditor ? VISIBLE : GONE);
                setClickable(isEditor);
                chevron.setVisibility(GONE);
                statusIcon.setVisibility(GONE);
                imxName.setText(getContext().getString(R.string.new_imx));
            }
        } catch (NullPointerException ignored) {

        }
    }

    @Click
    void rowLayout() {
        bus.post(device);
    }

    public void setEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }
}
