/*
 * Shows one analog or digital measurement channel as a row with live bias (DC), AC and frequency
 * or pulse-rate readings, ICP state and an acceptance evaluation. bind loads a Channel. After
 * that, measurement events from the communication bus and value sets passed to setSATValues update
 * a working SATChannelValues, and setValues draws the text and status icons, unless the row is
 * locked by an evaluation or by stored results. Events on the app bus switch ICP edit mode, AC
 * mode and SAT mode, and evaluation clicks write to the Channel and post OnChannelModified. Both
 * buses deliver events only between onAttachedToWindow and onDetachedFromWindow.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltador.imx.communication.dataModels.IMxMeasurementSpectra;
import com.soltador.imx.communication.dataModels.IMxMeasurementSpeedProcess;
import com.soltador.imx.communication.dataModels.IMxMeasurementVibration;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus;
import com.soltador.imx.communication.eventSystem.events.OnMeasurementReading;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.customViews.AnimatedCheckBox;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.SATChannelValues;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnACEnabled;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelModified;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelRowSelected;
import com.soltador.skf_imx_8.eventSystem.events.OnEditICPModeSet;
import com.soltador.skf_imx_8.eventSystem.events.OnEnableICP;
import com.soltador.skf_imx_8.eventSystem.events.OnICPCheckboxCheckedChanged;
import com.soltador.skf_imx_8.eventSystem.events.OnSetSATMode;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.text.DecimalFormat;
import java.text.NumberFormat;

@EViewGroup(R.layout.item_sat_channel)
public class SATChannelView extends RelativeLayout {
    @ViewById(R.id.channelName)
    TextView channelName;
    @ViewById(R.id.dcValue)
    TextView dcValue;
    @ViewById(R.id.acValue)
    TextView acValue;
    @ViewById(R.id.frequencyValue)
    TextView frequencyValue;

    @ViewById(R.id.icpIcon)
    ImageView icpIcon;
    @ViewById(R.id.dcIcon)
    ImageView dcIcon;
    @ViewById(R.id.acIcon)
    ImageView acIcon;

    @ViewById(R.id.chevron)
    ImageView chevron;
    @ViewById(R.id.icpCheckBox)
    AnimatedCheckBox icpCheckBox;


    @ViewById(R.id.separator)
    View separator;
    @ViewById(R.id.satGroup)
    LinearLayout satGroup;

    @ViewById(R.id.acceptButton)
    CheckBox acceptButton;
    @ViewById(R.id.rejectButton)
    CheckBox rejectButton;
    @ViewById(R.id.notInUseButton)
    CheckBox notInUseButton;

    @Bean
    OttoBus bus;
    @Bean
    IMxCommunicationBus communicationBus;

    /**
     * Chooses the AC source in onMeasurement: true takes the spectrum FFT maximum, false takes the
     * overall vibration magnitude.
     */
    protected boolean acEnabled = true;
    /**
     * Committed ICP state, from the channel or from a saved edit; the check box may differ from it
     * while edit mode is open.
     */
    boolean icpEnabled = false;
    /**
     * When true, incoming readings still update values but are neither shown nor copied to
     * lastValuesReceived, so the stored or evaluated values on screen stay put.
     */
    boolean locked;
    Channel channel;
    /**
     * Database ID of the channel's first measurement point; onMeasurement ignores readings for any
     * other point, comparing case-insensitively.
     */
    String dbid = "";
    /**
     * Last value set shown from a live reading; onChannelEvaluated snapshots it, and evaluation
     * clicks before any reading do nothing.
     */
    SATChannelValues lastValuesReceived;
    String dcComment;
    String acComment;

    int channelNumber;
    Channel.ChannelType channelType;
    /**
     * Working set that onMeasurement fills in place; setValues swaps in a fresh copy, so
     * lastValuesReceived keeps the older object unchanged.
     */
    SATChannelValues values;
    private OnSelectionChangedListener listener;

    public SATChannelView(Context context) {
        super(context);
    }

    public SATChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null-safe; hiding uses GONE, so the chevron takes no layout space.
     */
    public void showChevron(boolean showChevron) {
        if (chevron == null)
            return;
        if (showChevron)
            chevron.setVisibility(View.VISIBLE);
        else
            chevron.setVisibility(View.GONE);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }


    /**
     * Must run after the views are found, because setButtons and the lock check use the three
     * evaluation check boxes without null checks. Digital channels hide the ICP and frequency
     * views and get a digital value set.
     */
    public void bind(Channel channel) {
        this.channel = channel;

        if (channel.getMeasurementPoints() != null && channel.getMeasurementPoints().isEmpty() == false)
            dbid = channel.getMeasurementPoints().get(0).getDbid();

        if (channel.getType() == Channel.ChannelType.Digital) {
            if (icpIcon != null)
                icpIcon.setVisibility(View.INVISIBLE);
            if (frequencyValue != null)
                frequencyValue.setVisibility(View.GONE);
            if (icpCheckBox != null)
                icpCheckBox.setVisibility(View.INVISIBLE);

            values = new SATChannelValues(Channel.ChannelType.Digital, channel.getNumber());
        } else
            values = new SATChannelValues(Channel.ChannelType.Analog, channel.getNumber());


        String type = "";
        switch (channel.getType()) {
            case Digital:
                type = "D";
                break;
            case Analog:
                type = "A";
                break;
        }

        this.channelType = channel.getType();
        this.channelNumber = channel.getNumber();

        // Channel numbers are zero-based in the data, so analog channel 0 is labelled A1 and
        // digital channel 3 is labelled D4.
        if (channelName != null)
            channelName.setText(type + (channel.getNumber() + 1));

        // A null manual ICP flag counts as off.
        this.icpEnabled = channel.isManualICP()!=null && channel.isManualICP();

        if (icpEnabled && icpIcon != null)
            icpIcon.setImageResource(R.drawable.ic_icp_on);
        else if (icpIcon != null)
            icpIcon.setImageResource(R.drawable.ic_icp_off);

        if (icpCheckBox != null)
            icpCheckBox.setChecked(icpEnabled);


        if (channel.getType() == Channel.ChannelType.Digital)
            showChevron(false);
        // Tells the owner the initial ICP state for this channel number.
        if (listener != null)
            listener.onSelectionChanged(channelNumber, icpEnabled);

        setButtons();
        // An evaluated channel keeps its stored values instead of live readings
        this.locked = notInUseButton.isChecked() || acceptButton.isChecked() || rejectButton.isChecked();

        // Stored results are shown only when they are present and not invalidated; invalidated
        // ones are logged, and the row waits for live readings.
        if (channel.getSatValues() != null && channel.getSatValues().isInvalidated() == false)
            setValues(channel.getSatValues());
        else if (channel.getSatValues() != null && channel.getSatValues().isInvalidated() == true)
            Log.d("SATChannelView", "Channel " + channelNumber + " values not applied because they were invalidated");
    }


    /**
     * Only analog rows take part in ICP editing. Opening edit swaps the ICP icon for a check box
     * preset to the committed state. Closing with save copies the box into icpEnabled and the
     * channel and posts OnChannelModified; closing without save resets the box to icpEnabled.
     */
    @Subscribe
    public void setEditMode(OnEditICPModeSet event) {
        if (channelType == Channel.ChannelType.Analog) {
            if (event.enabled) {
                if (icpIcon != null)
                    icpIcon.setVisibility(View.GONE);
                if (icpCheckBox != null) {
                    icpCheckBox.setChecked(icpEnabled);
                    icpCheckBox.setVisibility(View.VISIBLE);
                }

                showChevron(false);
            } else {
                if (event.save == true) {
                    this.icpEnabled = (icpCheckBox.isChecked());
                    channel.setManualICP(icpEnabled);
                    bus.post(new OnChannelModified(channel));

                }

                if (icpEnabled && icpIcon != null)
                    icpIcon.setImageResource(R.drawable.ic_icp_on);
                else if (icpIcon != null)
                    icpIcon.setImageResource(R.drawable.ic_icp_off);

                // The owner hears the committed state on every close, saved or not.
                if (icpCheckBox != null) {
                    icpCheckBox.setChecked(icpEnabled);
                    if (listener != null)
                        listener.onSelectionChanged(channelNumber, icpEnabled);
                }

                if (icpIcon != null)
                    icpIcon.setVisibility(View.VISIBLE);
                if (icpCheckBox != null)
                    icpCheckBox.setVisibility(View.INVISIBLE);
                showChevron(true);
            }
        } else {
            // Non-analog channels keep the chevron hidden while editing
            if (chevron != null && event.enabled)
                chevron.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Applies a bulk ICP choice to the check box only; icpEnabled and the channel change later,
     * when edit mode closes with save. OnICPCheckboxCheckedChanged is posted only when a listener
     * is set.
     */
    @Subscribe
    public void onEnableICP(OnEnableICP event) {
        if (icpCheckBox != null) {
            icpCheckBox.setChecked(event.enable);
            if (listener != null) {
                listener.onSelectionChanged(channelNumber, event.enable);
                bus.post(new OnICPCheckboxCheckedChanged(event.enable));
            }


        }
    }


    /**
     * Any AC mode change clears the AC text and marks the working values invalidated, because they
     * were taken with the other AC source. Frequency is shown only on analog rows with AC enabled,
     * and INVISIBLE keeps its space.
     */
    @Subscribe
    public void setACEnabled(OnACEnabled event) {
        this.acEnabled = event.enabled;
        acValue.setText("");
        if (values != null)
            values.setInvalidated(true);

        if (frequencyValue != null && channelType == Channel.ChannelType.Analog) {
            if (event.enabled)
                frequencyValue.setVisibility(View.VISIBLE);
            else
                frequencyValue.setVisibility(View.INVISIBLE);
        }


    }


    /**
     * Accepts a value set only for this row's channel type and number, and only while unlocked; it
     * is stored as lastValuesReceived before display. It is ignored until bind has run.
     */
    public void setSATValues(SATChannelValues values) {
        if (channel == null)
            return;
        if (locked == false && channelType != null && values.getChannelType() == channelType && values.getChannelNumber() == channelNumber) {
            lastValuesReceived = values;
            setValues(lastValuesReceived);
        }
    }

    /**
     * Merges one reading into values. Speed/process readings feed digital rows as pulses per
     * minute. Vibration readings feed analog rows with bias and, when AC is disabled, the overall
     * magnitude. Spectra readings set AC when it is enabled, plus frequency. The casts truncate,
     * so a value of 59.9 becomes 59.
     */
    @Subscribe
    public void onMeasurement(OnMeasurementReading event) {
        if (event.measurement.point.databaseID.equalsIgnoreCase(dbid) == false)
            return;
        if (event.measurement instanceof IMxMeasurementSpeedProcess && channel.getType() == Channel.ChannelType.Analog)
            return;

        if (event.measurement instanceof IMxMeasurementVibration && channel.getType() == Channel.ChannelType.Digital)
            return;

        if (event.measurement instanceof IMxMeasurementSpeedProcess) {
            IMxMeasurementSpeedProcess m = (IMxMeasurementSpeedProcess) event.measurement;
            values.setPulsesPerMinute((int) m.value);
        } else if (event.measurement instanceof IMxMeasurementVibration) {
            IMxMeasurementVibration m = (IMxMeasurementVibration) event.measurement;
            values.setDc((int) m.biasVoltage);

            if (this.acEnabled == false)
                values.setAc(m.components[IMxMeasurementVibration.VIB_COMPONENT_OVERALL].magnitude);
        } else if (event.measurement instanceof IMxMeasurementSpectra) {
            IMxMeasurementSpectra m = (IMxMeasurementSpectra) event.measurement;
            if (this.acEnabled)
                values.setAc(m.timeWaveformFFTMax.value);
            values.setFrequency(m.timeWaveformFFTMax.frequency);
        }

        // The type and number check holds after bind, because values is built for this channel;
        // the lock decides whether the reading is shown.
        if (locked == false && channelType != null && values.getChannelType() == channelType && values.getChannelNumber() == channelNumber) {
            lastValuesReceived = values;
            setValues(lastValuesReceived);
        }


    }

    /**
     * Entering SAT mode shows the evaluation controls and, if the channel already holds stored
     * values, locks the row on them. Leaving unlocks the row so live readings show again, and
     * hides the chevron on digital rows.
     */
    @Subscribe
    public void setSATMode(OnSetSATMode event) {
        if (separator == null)
            return;

        if (event.enabled) {
            separator.setVisibility(View.VISIBLE);
            satGroup.setVisibility(View.VISIBLE);

            if (channel.getSatValues() != null) {
                locked = true;
                setValues(channel.getSatValues());
            }
            showChevron(true);
        } else {
            locked = false;
            separator.setVisibility(View.GONE);
            satGroup.setVisibility(View.GONE);

            if (channel.getType() == Channel.ChannelType.Digital)
                showChevron(false);

        }
    }

    /**
     * Copies val into a new set tagged with this row's type and number, so later channel checks
     * match and the caller's object is not kept as the working set. Digital rows show only the
     * speed text, with a good icon.
     */
    public void setValues(SATChannelValues val) {
        final SATChannelValues values = new SATChannelValues(channelType, channelNumber);
        values.setDc(val.getDc());
        values.setAc(val.getAc());
        values.setPulsesPerMinute(val.getPulsesPerMinute());
        values.setFrequency(val.getFrequency());

        if (channelType == Channel.ChannelType.Digital) {
            dcValue.setText(values.getSpeedValueHzText());
            dcIcon.setImageResource(R.drawable.ic_status_good_sat);
        } else {
            float dcValueExtracted = values.getDc();
            float acValueExtracted = values.getAc();
            double frequencyValueExtracted = values.getFrequency();


            // With ICP the bias level tells whether a probe is connected
            if (icpEnabled) {
                // ICP bias bands: 12000 shows probe detected, 25000 shows probe not detected, and
                // 18000 or 3000 fall in neither band and show probe not OK.
                if (dcValueExtracted > 4000 && dcValueExtracted < 17000) {
                    dcComment = this.getContext().getString(R.string.sat_channel_summary_statusComment_probeDetected);
                    dcIcon.setImageResource(R.drawable.ic_status_good_sat);
                } else if (dcValueExtracted > 20000) {
                    dcComment = this.getContext().getString(R.string.sat_channel_summary_statusComment_probeNotDetected);
                    dcIcon.setImageResource(R.drawable.ic_status_alert_sat);
                } else {
                    dcComment = this.getContext().getString(R.string.sat_channel_summary_statusComment_probeNotOk);
                    dcIcon.setImageResource(R.drawable.ic_status_alert_sat);
                }
            } else {
                // Without ICP, any bias strictly between -200 and 200 counts as no DC: 150 gives
                // no DC, while 250 or -250 gives DC detected.
                if (dcValueExtracted < 200 && dcValueExtracted > -200) {
                    dcComment = this.getContext().getString(R.string.sat_channel_summary_statusComment_noDC);
                    dcIcon.setImageResource(R.drawable.ic_status_alert_sat);
                } else {
                    dcComment = this.getContext().getString(R.string.sat_channel_summary_statusComment_dcDetected);
                    dcIcon.setImageResource(R.drawable.ic_status_good_sat);
                }
            }

            // An AC value of 99.9 reports no signal, and 100 reports signal detected.
            if (acValueExtracted < 100) {
                acComment = this.getContext().getString(R.string.sat_channel_summary_statusComment_noSignal);
                acIcon.setImageResource(R.drawable.ic_status_alert_sat);
            } else {
                acComment = this.getContext().getString(R.string.sat_channel_summary_statusComment_signalDetected);
                acIcon.setImageResource(R.drawable.ic_status_good_sat);
            }

            // The ## pattern prints no decimals and rounds half to even: 12345.6 prints 12346 and
            // 2.5 prints 2.
            NumberFormat formatter = new DecimalFormat("##");

            try {
                dcValue.setText(formatter.format(dcValueExtracted));
                acValue.setText(formatter.format(acValueExtracted));
                if (frequencyValue != null)
                    frequencyValue.setText(formatter.format(frequencyValueExtracted));
            } catch (Exception e) {

            }


        }

        this.values = values;
    }


    public SATChannelValues getSATChannelValues() {
        return values;
    }

    /**
     * While the ICP check box is visible on an analog row, a tap toggles it, tells the listener
     * and posts the new state. Otherwise a tap opens the channel through OnChannelRowSelected, but
     * only if the chevron is visible.
     */
    @Click(R.id.card)
    void cardClicked() {

        if (icpCheckBox != null && icpCheckBox.getVisibility() == View.VISIBLE && channelType == Channel.ChannelType.Analog) {
            icpCheckBox.setChecked(!icpCheckBox.isChecked());
            if (listener != null) {
                listener.onSelectionChanged(channelNumber, icpCheckBox.isChecked());

            }
            bus.post(new OnICPCheckboxCheckedChanged(icpCheckBox.isChecked()));
        } else if (chevron.getVisibility() == View.VISIBLE) {
            bus.post(new OnChannelRowSelected(channel));
        }
    }

    /**
     * The three check boxes act as one optional choice. Checking one stores that validation with a
     * snapshot of the last shown readings and unchecks the other two; unchecking clears both the
     * validation and the stored values.
     */
    @Click({R.id.acceptButton, R.id.rejectButton, R.id.notInUseButton})
    void onChannelEvaluated(View v) {
        if (lastValuesReceived == null)
            return;

        // Copy of the last readings, stored with the evaluation
        SATChannelValues values = new SATChannelValues(channelType, channelNumber);
        values.setDc(lastValuesReceived.getDc());
        values.setAc(lastValuesReceived.getAc());
        values.setPulsesPerMinute(lastValuesReceived.getPulsesPerMinute());
        values.setFrequency(lastValuesReceived.getFrequency());


        switch (v.getId()) {
            case R.id.acceptButton:
                if (acceptButton.isChecked()) {
                    channel.setSatValidation(Channel.SATValidation.Accepted);
                    channel.setSatValues(values);

                    notInUseButton.setChecked(false);
                    rejectButton.setChecked(false);
                } else {
                    channel.setSatValidation(null);
                    channel.setSatValues(null);
                }
                break;
            case R.id.rejectButton:
                if (rejectButton.isChecked()) {
                    channel.setSatValidation(Channel.SATValidation.Rejected);
                    channel.setSatValues(values);
                    acceptButton.setChecked(false);
                    notInUseButton.setChecked(false);
                } else {
                    channel.setSatValidation(null);
                    channel.setSatValues(null);
                }
                break;
            case R.id.notInUseButton:
                if (notInUseButton.isChecked()) {
                    channel.setSatValidation(Channel.SATValidation.Not_int_use);
                    channel.setSatValues(values);
                    acceptButton.setChecked(false);
                    rejectButton.setChecked(false);
                } else {
                    channel.setSatValidation(null);
                    channel.setSatValues(null);
                }
                break;
        }

        // The row stays locked while any evaluation is chosen. The post also reaches this view's
        // own onChannelChanged, which re-syncs the boxes from the channel.
        locked = notInUseButton.isChecked() || acceptButton.isChecked() || rejectButton.isChecked();
        bus.post(new OnChannelModified(channel));

    }

    /**
     * Clears all three boxes first so that at most one ends up checked, matching the channel's
     * validation; a null validation leaves all of them clear.
     */
    public void setButtons() {
        notInUseButton.setChecked(false);
        acceptButton.setChecked(false);
        rejectButton.setChecked(false);

        if (channel.getSatValidation() != null) {
            switch (channel.getSatValidation()) {
                case Not_int_use:
                    notInUseButton.setChecked(true);
                    break;
                case Accepted:
                    acceptButton.setChecked(true);
                    break;
                case Rejected:
                    rejectButton.setChecked(true);
                    break;
            }
        }
    }


    /**
     * Matches on both number and type, so another row's change is ignored; the matching row adopts
     * the posted Channel object.
     */
    @Subscribe
    public void onChannelChanged(OnChannelModified event) {
        if (event.channel != null && channel != null && event.channel.getNumber() == channel.getNumber() && event.channel.getType() == channel.getType()) {
            channel = event.channel;
            setButtons();
        }
    }

    /**
     * Subscriptions on both buses exist only while the view is attached, so detached rows get no
     * events.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        bus.register(this);
        communicationBus.register(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        bus.unregister(this);
        communicationBus.unregister(this);
    }


    /**
     * Reads the check box directly, which during edit mode can differ from the committed
     * icpEnabled.
     */
    public boolean isICPCheckboxChecked() {
        return icpCheckBox.isChecked();
    }

    /**
     * Receives a channel number and its ICP state whenever the row reports one.
     */
    public interface OnSelectionChangedListener {
        public void onSelectionChanged(int channelNumber, boolean enabled);
    }
}
