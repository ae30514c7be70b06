/*
 * Lets the user choose a sensor for one channel and sends the choice back to the caller.
 * afterViewsInjected fills the list: analog channels get the data holder's sensors with built-in
 * custom entries in front, and every other channel type gets one default speed sensor. The adapter
 * reports a pick on the bus as OnSensorSelected. A single sensor is returned at once; a paired one
 * is returned only if doubleSensorAccepted is true and the user confirms the dialog. The result
 * intent carries the updated channel and, when present, the second sensor.
 */
package com.soltador.skf_imx_8;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.adapters.SensorAdapter;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.Sensor;
import com.soltador.skf_imx_8.dataModels.SensorContainer;
import com.soltador.skf_imx_8.dataModels.SensorParameter;
import com.soltador.skf_imx_8.eventSystem.events.OnSensorSelected;
import com.soltador.skf_imx_8.utils.PT1000SupportKt;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AddASensorActivity
extends BaseActivity
{

    /**
     * The view fields are assigned before afterViewsInjected runs and are used there without a
     * null check.
     */
    Toolbar toolbar;

    RecyclerView sensorList;

    /**
     * Must be set before afterViewsInjected, which reads its type and number; done() also writes
     * the chosen sensor into this same object.
     */
    Channel channel;

    /**
     * Stays false unless the caller sets it, in which case any paired sensor leads to the no-space
     * dialog.
     */
    boolean doubleSensorAccepted;

    SensorAdapter listAdapter;

    /**
     * Keeps the last pick between onSensorSelected and the OK button of the paired-sensor dialog.
     */
    private SensorContainer selectedSensorContainer;

    void afterViewsInjected()
    {
        // getSupportActionBar is not null right after setSupportActionBar with a toolbar, which
        // the next two calls rely on.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_cancel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        {
            // The new list is a copy, so the inserts below never change the data holder's own
            // list; a null list gives just the built-in entries.
            List<SensorContainer> sensorList = new ArrayList<>();
            List<SensorContainer> dataHolderSensorList = dataHolder.getSensorList();
            if(dataHolderSensorList != null) {
                sensorList.addAll(dataHolderSensorList);
            }

            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(RecyclerView.VERTICAL);

            this.sensorList.setLayoutManager(llm);

            // Each add(0, …) pushes the earlier entries down. The final order is therefore
            // accelerometer, temperature, PT1000 (when added), then the data holder's sensors.
            if(channel.getType() == Channel.ChannelType.Analog) {
                {
                    // PT1000 is offered only when the device has 16 analog channels and the
                    // channel number is 8 or above; for example, channel 9 on such a device gets
                    // it, and channel 7 does not.
                    if(dataHolder.getCurrentDevice().getDeviceType().analogueChannelAmount() == 16 && channel.getNumber() > 7) {
                        Sensor pt1000 = PT1000SupportKt.createPT1000Sensor();
                        sensorList.add(0, new SensorContainer(pt1000));
                    }
                }

                {
                    Sensor customTemperature = getCustomTemperatureSensor();
                    sensorList.add(0, new SensorContainer(customTemperature));
                }

                {
                    Sensor customAccelerometer = getCustomAccelerometerSensor();
                    sensorList.add(0, new SensorContainer(customAccelerometer));
                }

                listAdapter.setItems(sensorList);
            }
            else {
                // For non-analog channels the data holder's list is ignored entirely.
                List<SensorContainer> digitalSensorList = new ArrayList<>();
                Sensor digitalSensor = getDefaultDigitalSensor();
                digitalSensorList.add(new SensorContainer(digitalSensor));
                listAdapter.setItems(digitalSensorList);
            }

            // The adapter gets its items before it is attached to the RecyclerView.
            this.sensorList.setAdapter(listAdapter);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Subscribe
    public void onSensorSelected(OnSensorSelected event)
    {
        // Overwrites any earlier pick, including one whose paired dialog was cancelled.
        selectedSensorContainer = event.getSensorContainer();

        // A null second sensor marks a single-channel sensor, which needs no confirmation.
        if(selectedSensorContainer.getSensor2() == null){
            done();
        }
        else {
            if(doubleSensorAccepted) {
                displayPairedSensorDialog();
            }
            else {
                displayNoSpaceDialog();
            }
        }
    }

    private void done()
    {
        // Only the first sensor goes on the channel; a second sensor travels separately in the
        // result.
        channel.setSensor(selectedSensorContainer.getSensor1());

        Intent intent = new Intent();
        intent.putExtra("channel_tag", (Parcelable) channel);
        if(selectedSensorContainer.getSensor2() != null){
            intent.putExtra("paired_sensor_tag", (Parcelable) selectedSensorContainer.getSensor2());
        }

        // The result code passed here is ADD_SENSOR_REQUEST_CODE, so the caller has to test for
        // that value.
        setResult(ADD_SENSOR_REQUEST_CODE, intent);
        finish();
    }

    private void displayPairedSensorDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(getString(R.string.two_channel_sensor_title));
        builder.setMessage(R.string.two_channel_sensor_content);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Dismisses first, then returns the stored pair through done(), which finishes the
                // activity.
                done();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel returns nothing and leaves the screen open, so the user can choose again.
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private void displayNoSpaceDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(getString(R.string.cannot_add_sensor_title));
        builder.setMessage(R.string.cannot_add_sensor_content);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Only informs the user; the selection is dropped and the activity stays open.
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private Sensor getDefaultDigitalSensor()
    {
        List<SensorParameter> sensorParameterList = new ArrayList<>();
        {
            // One parameter, pulses per revolution, starting at 1.0.
            SensorParameter parameter = new SensorParameter(SensorParameter.Preset.PulsesRev, 1.0, true, true);
            sensorParameterList.add(parameter);
        }

        // Returns a sensor with a null first argument and the localized speed label as its name.
        return new Sensor(null, getString(R.string.speed), sensorParameterList, Sensor.SensorType.Speed);
    }

    /**
     * Builds six temperature parameters in a fixed order: offset 0, scale 10, min 2, max 120, bias
     * min −80, bias max 1300. Only the two bias entries pass false as the third argument.
     */
    private Sensor getCustomTemperatureSensor()
    {
        List<SensorParameter> sensorParameterList = new ArrayList<>();
        {
            SensorParameter parameter = new SensorParameter(SensorParameter.Preset.TempOffset, 0.0, true, true);
            sensorParameterList.add(parameter);
        }
        {
            SensorParameter parameter = new SensorParameter(SensorParameter.Preset.TempScale, 10.0, true, true);
            sensorParameterList.add(parameter);
        }
        {
            SensorParameter parameter = new SensorParameter(SensorParameter.Preset.TempMin, 2.0, true, true);
            sensorParameterList.add(parameter);
        }
        {
            SensorParameter parameter = new SensorParameter(SensorParameter.Preset.TempMax, 120.0, true, true);
            sensorParameterList.add(parameter);
        }
        {
            SensorParameter parameter = new SensorParameter(SensorParameter.Preset.TempBiasMin, -80.0, false, true);
            sensorParameterList.add(parameter);
        }
        {
            SensorParameter parameter = new SensorParameter(SensorParameter.Preset.TempBiasMax, 1300.0, false, true);
            sensorParameterList.add(parameter);
        }

        // The name is left empty.
        return new Sensor(null, "", sensorParameterList, Sensor.SensorType.CustomTemperature);
    }

    /**
     * Builds three parameters: sensitivity 100, bias min 7000 and bias max 15000, all with both
     * flags true.
     */
    private Sensor getCustomAccelerometerSensor()
    {
        List<SensorParameter> sensorParameterList = new ArrayList<>();
        {
            SensorParameter parameter = new SensorParameter(SensorParameter.Preset.AccSensitivity, 100.0, true, true);
            sensorParameterList.add(parameter);
        }
        {
            SensorParameter parameter = new SensorParameter(SensorParameter.Preset.AccBiasMin, 7000.0, true, true);
            sensorParameterList.add(parameter);
        }
        {
            SensorParameter parameter = new SensorParameter(SensorParameter.Preset.AccBiasMax, 15000.0, true, true);
            sensorParameterList.add(parameter);
        }

        return new Sensor(null, "", sensorParameterList, Sensor.SensorType.CustomAccelerometer);
    }
}
