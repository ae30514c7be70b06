/*
 * Shows a device's digital and analog channels in two vertical lists and reacts to an AC switch.
 * setData fills both adapters from a measurement configuration and attaches them to the lists with
 * new vertical layout managers. The list views, labels, adapters and bus must already be assigned
 * before it runs; SATMeterModeView_ assigns them at construction and inflation.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.skf_imx_8.adapters.MeterModeAdapter;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnACEnabled;

public class SATMeterModeView extends RelativeLayout {

    RecyclerView digitalChannelList;
    MeterModeAdapter digitalChannelAdapter;
    RecyclerView analogChannelList;
    MeterModeAdapter analogChannelAdapter;

    View acLabel;
    View frequencyLabel;

    OttoBus bus;

    public SATMeterModeView(Context context) {
        super(context);
    }

    public SATMeterModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null configuration is replaced by a new one built for deviceType, so both lists always get
     * their items from some configuration. Each call creates new layout managers and reattaches
     * the adapters.
     */
    public void setData(MeasurementConfiguration configuration, IMxDevice.DeviceType deviceType) {

        if (configuration == null) {
            configuration = new MeasurementConfiguration(deviceType);
        }

        digitalChannelAdapter.setItems(configuration.getDigitalChannels());
        analogChannelAdapter.setItems(configuration.getAnalogChannels());

        LinearLayoutManager digitalLayoutManager = new LinearLayoutManager(getContext());
        digitalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        digitalChannelList.setLayoutManager(digitalLayoutManager);
        digitalChannelList.setAdapter(digitalChannelAdapter);

        LinearLayoutManager analogLayoutManager = new LinearLayoutManager(getContext());
        analogLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        analogChannelList.setLayoutManager(analogLayoutManager);
        analogChannelList.setAdapter(analogChannelAdapter);
    }

    /**
     * Posts OnACEnabled with the new state before updating the labels. INVISIBLE rather than GONE
     * keeps the labels' space, so the layout does not shift when AC is turned off.
     */
    void acSwitchCheckedChanged(CompoundButton button, boolean checked) {
        bus.post(new OnACEnabled(checked));
        if (checked) {
            acLabel.setVisibility(VISIBLE);
            frequencyLabel.setVisibility(VISIBLE);
        } else {
            acLabel.setVisibility(INVISIBLE);
            frequencyLabel.setVisibility(INVISIBLE);
        }
    }
}
