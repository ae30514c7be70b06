/*
 * Displays one channel row, or two rows in one item, each with a name, a sensor type or relay
 * triggers, a location and a status icon, and keeps the icons in step with readings. bind records
 * the channels and, per row, a map from measurement point database ID to reading status, with all
 * entries starting at Good. While attached to a window the view listens on both buses. Each
 * completed reading updates its point's entry if tracked and redraws the icons from the maps.
 * Tapping a row posts OnChannelRowSelected with that row's channel on the app bus.
 */
package com.soltador.skf_imx_8.adapters;

import static com.soltador.imx.communication.dataModels.IMxMeasurement.ReadingStatus.Good;
import static com.soltador.imx.communication.dataModels.IMxMeasurement.ReadingStatus.SystemFault;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltador.imx.communication.dataModels.IMxMeasurement;
import com.soltador.imx.communication.dataModels.IMxMeasurement.ReadingStatus;
import com.soltador.imx.communication.dataModels.IMxMeasurement.Status;
import com.soltador.imx.communication.dataModels.IMxMeasurementSpeedProcess;
import com.soltador.imx.communication.dataModels.IMxMeasurementVibration;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus;
import com.soltador.imx.communication.eventSystem.events.OnMeasurementReading;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.TrendComponent;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelRowSelected;
import com.squareup.otto.Subscribe;

import java.util.TreeMap;

public class ChannelView extends RelativeLayout
{
    OttoBus bus;

    IMxCommunicationBus communicationBus;

    View rowLayout;
    TextView channelName;
    TextView channelType;
    TextView channelLocation;
    ImageView statusIcon;
    TextView notInUse;
    View separator;
    View rowLayout2;
    TextView channelName2;
    TextView channelType2;
    TextView channelLocation2;
    ImageView statusIcon2;
    TextView notInUse2;
    TextView addASensorText;
    TextView addASensorText2;
    View chevron;
    View chevron2;

    private Channel channel1;
    private Channel channel2;
    /**
     * Copied in bind before the rows are filled, because bindChannel1 and bindChannel2 read this
     * field rather than a parameter.
     */
    private boolean liveMode = false;

    /**
     * Keys are the database IDs of channel1's points. Points without an ID are not tracked, so
     * their readings never change an entry. measurementPointStatuses2 does the same for channel2
     * and is only read while channel2 is set.
     */
    TreeMap<String, ReadingStatus> measurementPointStatuses1;
    TreeMap<String, ReadingStatus> measurementPointStatuses2;

    public ChannelView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes on attach and unsubscribes on detach, so a detached view gets no bus events.
        bus.register(this);
        this.communicationBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bus.unregister(this);
        this.communicationBus.unregister(this);
    }

    public void bind(Channel channel1, boolean previewMode, boolean liveMode, MeasurementPoint.Relay relay, boolean fromTemplate, Device.MonitoringSetup monitoringSetup) {
        // A single channel is bound as a pair with a null second channel, which hides the second
        // row and the separator.
        this.bind(channel1, null, previewMode, liveMode, relay, fromTemplate, monitoringSetup);
    }

    public void bind(Channel channel1, Channel channel2, boolean previewMode, boolean liveMode, MeasurementPoint.Relay relay, boolean fromTemplate, Device.MonitoringSetup monitoringSetup) {
        this.liveMode = liveMode;
        bindChannel1(channel1, previewMode, relay, fromTemplate, monitoringSetup);
        if (channel2 != null)
        {
            bindChannel2(channel2, previewMode, relay, fromTemplate, monitoringSetup);
        }
        else {
            // Clearing channel2 also switches onMeasurementReading to its single-row handling.
            this.channel2 = null;
            rowLayout2.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }
    }

    void rowLayoutClicked() {
        // channel1 is posted here, and the second row posts channel2 the same way.
        bus.post(new OnChannelRowSelected(channel1));
    }

    void rowLayout2Clicked() {
        bus.post(new OnChannelRowSelected(channel2));
    }

    @Subscribe
    public void onMeasurementReading(OnMeasurementReading event)
    {
        // With no tracked points there is nothing to update. With two channels, handling ends
        // only when both maps are empty.
        if (measurementPointStatuses1.isEmpty() && channel2 == null) return;
        if (channel2 != null && measurementPointStatuses2.isEmpty() && measurementPointStatuses1.isEmpty()) return;
        // Readings that did not complete OK change nothing.
        if (event.measurement.status != Status.CompletedOK) return;
        // Only points already tracked are updated, but a reading for any other point still redraws
        // the icons from the current maps.
        if (measurementPointStatuses1.containsKey(event.measurement.point.databaseID)) {
            measurementPointStatuses1.put(event.measurement.point.databaseID, getStatus(event.measurement));
        }
        if (channel2 != null) {
            if (measurementPointStatuses2.containsKey(event.measurement.point.databaseID)) {
                measurementPointStatuses2.put(event.measurement.point.databaseID, getStatus(event.measurement));
            }
        }

        try {
            // Starts at Good and keeps the converted status with the highest ordinal, stopping
            // once SystemFault is reached. For example, entries converting to Good and Warning
            // give ic_status_alert when Warning is ordered after Good.
            ReadingStatus status = Good;
            for (ReadingStatus readingStatus : measurementPointStatuses1.values()) {
                if (status.ordinal() < readingStatus.convertToChannelStatus().ordinal()) {
                    status = readingStatus.convertToChannelStatus();
                }
                if (status == SystemFault)
                    break;
            }
            // Made visible here, so an icon hidden by live mode reappears with the first completed
            // reading.
            statusIcon.setVisibility(View.VISIBLE);
            switch (status) {
                case SystemFault:
                    statusIcon.setImageResource(R.drawable.ic_status_system_fault);
                    break;
                case Alarm:
                    statusIcon.setImageResource(R.drawable.ic_status_danger);
                    break;
                case Warning:
                    statusIcon.setImageResource(R.drawable.ic_status_alert);
                    break;
                case Good:
                    statusIcon.setImageResource(R.drawable.ic_status_good);
                    break;
                // Any other converted status leaves the previous image in place.
                default:
                    break;
            }

            // Single channel, or a second channel with no tracked points: the second icon is left
            // alone.
            if (channel2 == null || measurementPointStatuses2.isEmpty()) return;
            // The same reduction runs over the second row's map.
            status = Good;
            for (ReadingStatus readingStatus : measurementPointStatuses2.values()) {
                if (status.ordinal() < readingStatus.convertToChannelStatus().ordinal()) {
                    status = readingStatus.convertToChannelStatus();
                }
                if (status == SystemFault)
                    break;
            }
            statusIcon2.setVisibility(View.VISIBLE);
            switch (status) {
                case SystemFault:
                    statusIcon2.setImageResource(R.drawable.ic_status_system_fault);
                    break;
                case Alarm:
                    statusIcon2.setImageResource(R.drawable.ic_status_danger);
                    break;
                case Warning:
                    statusIcon2.setImageResource(R.drawable.ic_status_alert);
                    break;
                case Good:
                    statusIcon2.setImageResource(R.drawable.ic_status_good);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // An exception while redrawing is printed and the rest of the event is dropped; map
            // updates made above stay.
            e.printStackTrace();
        }
    }

    /**
     * Speed and process readings report a single status, and vibration readings report the status
     * of their overall trend component. Any other measurement type counts as SystemFault.
     */
    public ReadingStatus getStatus(IMxMeasurement measurement) {
        if (measurement instanceof IMxMeasurementSpeedProcess) {
            return ((IMxMeasurementSpeedProcess) measurement).getReadingStatus();
        }
        else if (measurement instanceof IMxMeasurementVibration) {
            return ((IMxMeasurementVibration) measurement).getReadingStatus(TrendComponent.TrendComponentType.Overall.getIMxIndex());
        }
        return SystemFault;
    }

    private void bindChannel1(Channel channel1, boolean previewMode, MeasurementPoint.Relay relay, boolean fromTemplate, Device.MonitoringSetup monitoringSetup) {
        
        this.channel1 = channel1;

        // A fresh map on each bind, so statuses from a previously bound channel do not carry over
        // and every tracked point restarts at Good.
        measurementPointStatuses1 = new TreeMap<>();
        for (MeasurementPoint point : channel1.getMeasurementPoints()) {
            if (point.getDbid() != null) {
                measurementPointStatuses1.put(point.getDbid(), Good);
            }
        }

        channelName.setText(channel1.getName());
        // The spoken description pairs the raw type with the name.
        channelName.setContentDescription(channel1.getRawType() + " " + channel1.getName());

        this.rowLayout.setVisibility(View.VISIBLE);
        // With no sensor, template rows are hidden, preview rows show a not-in-use label and other
        // rows show the add-a-sensor prompt. In the last two cases the type, icon and location are
        // hidden.
        if (channel1.getSensor() == null) {
            if (fromTemplate) {
                this.rowLayout.setVisibility(View.GONE);
            }
            else if (previewMode) {
                notInUse.setVisibility(View.VISIBLE);
                // In live mode the label keeps whatever text it already has.
                if (!liveMode) notInUse.setText(R.string.not_specified);
                chevron.setVisibility(View.INVISIBLE);
                addASensorText.setVisibility(View.GONE);
                channelType.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                channelLocation.setVisibility(View.GONE);
            }
            else {
                addASensorText.setVisibility(View.VISIBLE);
                channelType.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                channelLocation.setVisibility(View.GONE);
            }
        }
        else {

            addASensorText.setVisibility(View.GONE);
            notInUse.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            channelType.setVisibility(View.VISIBLE);

            if (relay != MeasurementPoint.Relay.None) {
                // With a relay, the type line lists the points that trigger it instead of the
                // sensor type.
                channelType.setText(getMeasurementPointsRelaysText(channel1, relay));
            }
            else {
                channelType.setText(channel1.getSensor().getShortLocalizedType(getContext()));
            }

            String channelName = channel1.getSensor().getChannelName();
            if (channelName != null) {
                channelLocation.setText(channelName);
            }
            else {
                channelLocation.setText(getContext().getString(R.string.not_specified));
            }
            channelLocation.setVisibility(View.VISIBLE);

            if (relay != MeasurementPoint.Relay.None) {
                if (previewMode)
                    chevron.setVisibility(View.INVISIBLE);
            }

            // Live mode hides the icon until a reading arrives. Otherwise the icon shows the
            // dynamic image for accelerometer, velometer and displacement sensors, the digital
            // image for Speed and the process image for every other type.
            if (liveMode) {
                statusIcon.setVisibility(View.INVISIBLE);
            } else {
                switch (channel1.getSensor().getType()) {
                    case Accelerometer:
                    case Velometer:
                    case Displacement:
                    case CustomAccelerometer:
                        statusIcon.setImageResource(R.drawable.ic_dynamic_blue);
                        break;
                    case Speed:
                        statusIcon.setImageResource(R.drawable.digital_blue);
                        break;
                    default:
                        statusIcon.setImageResource(R.drawable.ic_process_blue);
                        break;
                }
                
            }
                                    
        }
                
    }

    private void bindChannel2(Channel channel2, boolean previewMode, MeasurementPoint.Relay relay, boolean fromTemplate, Device.MonitoringSetup monitoringSetup) {

        this.channel2 = channel2;

        measurementPointStatuses2 = new TreeMap<>();
        for (MeasurementPoint point : channel2.getMeasurementPoints()) {
            if (point.getDbid() != null) {
                measurementPointStatuses2.put(point.getDbid(), Good);
            }
        }

        rowLayout2.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
        channelName2.setText(channel2.getName());
        channelName2.setContentDescription(channel2.getRawType() + " " + channel2.getName());

        // Unlike the first row, a second row without a sensor always shows the add-a-sensor
        // prompt, whatever the template or preview flags are.
        if (channel2.getSensor() == null) {
            addASensorText2.setVisibility(View.VISIBLE);
            channelType2.setVisibility(View.GONE);
            statusIcon2.setVisibility(View.GONE);
        } else {
            addASensorText2.setVisibility(View.GONE);
            statusIcon2.setVisibility(View.VISIBLE);
            channelType2.setVisibility(View.VISIBLE);

            if (relay != MeasurementPoint.Relay.None) {
                channelType2.setText(getMeasurementPointsRelaysText(channel2, relay));
            }
            else {
                channelType2.setText(channel2.getSensor().getShortLocalizedType(getContext()));
            }

            String channelName = channel2.getSensor().getChannelName();

            // Location shows for a standalone setup outside templates. A standalone template row
            // outside preview keeps its previous visibility, while a standalone template row in
            // preview and any other setup hide it.
            if (monitoringSetup == Device.MonitoringSetup.Standalone && !fromTemplate) {
                if (channelName != null) {
                    channelLocation2.setText(channel2.getSensor().getChannelName());
                }
                else {
                    channelLocation2.setText(getContext().getString(R.string.not_specified));
                }
                channelLocation2.setVisibility(View.VISIBLE);
            }
            else if (monitoringSetup == Device.MonitoringSetup.Standalone && !previewMode) {
                // do nothing, the location visibility is left unchanged
            }
            else {
                channelLocation2.setVisibility(View.GONE);
            }


            if (relay != MeasurementPoint.Relay.None) {
                if (previewMode)
                    chevron2.setVisibility(View.INVISIBLE);
            }

            if (liveMode) {
                statusIcon2.setVisibility(View.INVISIBLE);
            } else {
                switch (channel2.getSensor().getType()) {
                    case Accelerometer:
                    case Velometer:
                    case Displacement:
                    case CustomAccelerometer:
                        statusIcon2.setImageResource(R.drawable.ic_dynamic_blue);
                        break;
                    case Speed:
                        statusIcon2.setImageResource(R.drawable.digital_blue);
                        break;
                    default:
                        statusIcon2.setImageResource(R.drawable.ic_process_blue);
                        break;
                }
            }
        }

    }
    
    private String getMeasurementPointsRelaysText(Channel channel, MeasurementPoint.Relay relay) {
        // Collects the short type of every point whose alert or danger trigger uses this relay,
        // one per line; trim removes the trailing newline. For example, two matching points give
        // the two types on separate lines, and no match gives an empty string.
        String measurementPointsRelaysText = "";
        for (MeasurementPoint point : channel.getMeasurementPoints()) {
            if (point.getAlertTriggersRelay() == relay || point.getDangerTriggersRelay() == relay) {
                measurementPointsRelaysText += point.getShortLocalizedType(getContext()) + "\n";
            }
        }
        return measurementPointsRelaysText.trim();
    }
    
}
