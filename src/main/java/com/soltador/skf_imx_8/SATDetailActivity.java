/*
 * Shows SAT details for each channel of the current device. initialize binds every digital and
 * analog DetailSATView to the matching channel of measurementConfiguration, applies any SAT values
 * and the AC flag, then asks measurementReader for readings of the measurement points. One channel
 * is current at a time: the buttons and vertical swipes step through the digital channels first
 * and then the analog ones, and setUIForCurrentChannel updates the title, button visibility and
 * view positions. Channel edits arriving on the bus are written back into
 * measurementConfiguration, which is returned to the caller on back, and each edit re-checks
 * whether every channel has a SAT validation.
 */
package com.soltador.skf_imx_8;

import android.content.Intent;
import android.os.Parcelable;
import android.transition.Transition;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.dataModels.IMxMeasurementPoint;
import com.soltador.skf_imx_8.customViews.viewgroups.DetailSATView;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.SATChannelValues;
import com.soltador.skf_imx_8.eventSystem.events.OnACEnabled;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelModified;
import com.soltador.skf_imx_8.utils.MeasurementReader;
import com.soltador.skf_imx_8.utils.OnSwipeTouchListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SATDetailActivity extends BaseActivity {
    private static final String TAG = "SATDetailActivity";

    Toolbar toolbar;

    DetailSATView dig3, dig4;

    DetailSATView ana9, ana10, ana11, ana12, ana13, ana14, ana15, ana16;

    DetailSATView dig1, dig2, ana1, ana2, ana3, ana4, ana5, ana6, ana7, ana8;

    View nextChannelButton, prevChannelButton;

    TextView currentChannelName;

    /**
     * List index equals channel number: initialize binds by index and places values by
     * getChannelNumber, so the order in which views are added matters.
     */
    List<DetailSATView> analogueChannelViews = new ArrayList<>();
    List<DetailSATView> digitalChannelViews = new ArrayList<>();
    View.OnTouchListener touchListener;

    View generateSATReport;

    Channel channel;

    MeasurementConfiguration measurementConfiguration;

    /**
     * Passed to the analog views of channels 9 to 16 to decide whether their PT1000 info shows.
     */
    MeasurementConfiguration regularConfiguration;

    ArrayList<IMxMeasurementPoint> measurementPoints;

    ArrayList<SATChannelValues> analogValues;

    ArrayList<SATChannelValues> digitalValues;

    /**
     * True only when every digital and analog channel in measurementConfiguration has a SAT
     * validation; recomputed by checkEvaluation after each channel edit.
     */
    boolean evaluationReady;

    Device device;

    boolean satEnableAcHz;

    MeasurementReader measurementReader;

    /**
     * Expects the view fields, measurementConfiguration and measurementPoints to be set first. The
     * configuration needs at least as many channels of each type as there are views added, or get
     * throws.
     */
    void initialize() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle(getString(R.string.sat_mode));

        isMeasurementActivity = true;
        device = dataHolder.getCurrentDevice();

        // region Fill Views
        digitalChannelViews.add(dig1);
        digitalChannelViews.add(dig2);
        analogueChannelViews.add(ana1);
        analogueChannelViews.add(ana2);
        analogueChannelViews.add(ana3);
        analogueChannelViews.add(ana4);
        analogueChannelViews.add(ana5);
        analogueChannelViews.add(ana6);
        analogueChannelViews.add(ana7);
        analogueChannelViews.add(ana8);


        // A device with 16 analog channels uses 4 digital and 16 analog views; any other count
        // keeps 2 and 8 and hides the rest, so the lists hold only the visible views.
        if (device.getDeviceType().analogueChannelAmount() == 16) {
            digitalChannelViews.add(dig3);
            digitalChannelViews.add(dig4);

            analogueChannelViews.add(ana9);
            analogueChannelViews.add(ana10);
            analogueChannelViews.add(ana11);
            analogueChannelViews.add(ana12);
            analogueChannelViews.add(ana13);
            analogueChannelViews.add(ana14);
            analogueChannelViews.add(ana15);
            analogueChannelViews.add(ana16);
        } else {
            dig3.setVisibility(View.GONE);
            dig4.setVisibility(View.GONE);

            ana9.setVisibility(View.GONE);
            ana10.setVisibility(View.GONE);
            ana11.setVisibility(View.GONE);
            ana12.setVisibility(View.GONE);
            ana13.setVisibility(View.GONE);
            ana14.setVisibility(View.GONE);
            ana15.setVisibility(View.GONE);
            ana16.setVisibility(View.GONE);
        }
        // endregion

        // region Fill values
        int digIndex = 0, anaIndex;

        // Fill digital channels
        for (digIndex = 0; digIndex < digitalChannelViews.size(); digIndex++)
            digitalChannelViews.get(digIndex).bind(measurementConfiguration.getDigitalChannels().get(digIndex));

        // Fill digital values
        if (digitalValues != null)
            for (SATChannelValues value : digitalValues)
                digitalChannelViews.get(value.getChannelNumber()).setSATValues(value);

        // Each analog view gets its channel and the AC flag. Values are placed by
        // getChannelNumber, which must be below the list size: on an 8-channel device a value for
        // channel 9 would be out of range.
        for (anaIndex = 0; anaIndex < analogueChannelViews.size(); anaIndex++) {
            analogueChannelViews.get(anaIndex).bind(measurementConfiguration.getAnalogChannels().get(anaIndex));
            analogueChannelViews.get(anaIndex).setACEnabled(new OnACEnabled(satEnableAcHz));

            // Only indexes 8 to 15 of a 16-channel device show PT1000 info, with the current read
            // at the same index: ana12 is index 11 and uses getCurrents()[11], so the array needs
            // 16 entries.
            if (device.getDeviceType().analogueChannelAmount() == 16 && anaIndex > 7) {
                Float current = device.getRawDevice().getCurrents()[anaIndex];
                analogueChannelViews.get(anaIndex).updatePT1000Info(dataHolder.getPreferredMeasurementSystem(), current);
                analogueChannelViews.get(anaIndex).setPT1000InfoVisibility(regularConfiguration);
            }
        }

        // Fill Analog Values
        if (analogValues != null)
            for (SATChannelValues value : analogValues)
                analogueChannelViews.get(value.getChannelNumber()).setSATValues(value);

        // endregion

        touchListener = new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeTop() {
                nextChannelButtonClicked();
            }

            @Override
            public void onSwipeBottom() {
                prevChannelButtonClicked();
            }
        };

        // A single swipe listener is shared by all views: a swipe up steps to the next channel and
        // a swipe down to the previous one.
        for (DetailSATView view : digitalChannelViews)
            view.setOnTouchListener(touchListener);

        for (DetailSATView view : analogueChannelViews)
            view.setOnTouchListener(touchListener);

        // The first positioning waits until the shared-element enter transition ends, and then
        // runs animated.
        getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                setUIForCurrentChannel(true);
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });

        // Readings are requested as soon as initialize finishes, without waiting for the
        // transition.
        requestReadings();
    }

    private void requestReadings() {
        IMxDevice device = dataHolder.getCurrentDevice().getRawDevice();

        // Points whose databaseID equals "0", ignoring case, are left out of the request;
        // measurementPoints must be non-null here.
        ArrayList<IMxMeasurementPoint> validPoints = new ArrayList<>();
        for (IMxMeasurementPoint point : measurementPoints)
            if (!point.databaseID.equalsIgnoreCase("0"))
                validPoints.add(point);

        measurementReader.requestMeasurements(device, validPoints, true);
    }

    private void setUIForCurrentChannel(boolean animate) {
        // Channels run from digital 0 to the last digital, then from analog 0 to the last analog;
        // the previous button hides at the first channel and the next button at the last.
        if (channel.getType() == Channel.ChannelType.Digital && channel.getNumber() == 0)
            prevChannelButton.setVisibility(View.GONE);
        else
            prevChannelButton.setVisibility(View.VISIBLE);

        if (channel.getType() == Channel.ChannelType.Analog && channel.getNumber() == measurementConfiguration.getAnalogChannels().size() - 1)
            nextChannelButton.setVisibility(View.GONE);
        else
            nextChannelButton.setVisibility(View.VISIBLE);

        String channelTypeName = channel.getLocalizedType(this);
        // Channel numbers are zero-based, so number 2 is shown as 3, after the localized type and
        // the channel word.
        String name = channelTypeName + " " + getString(R.string.channel) + " " + (channel.getNumber() + 1);
        currentChannelName.setText(name);
        getSupportActionBar().setTitle(name);

        // Every view is repositioned around the current channel, and reposition receives the
        // inverse of animate as its second argument.
        for (DetailSATView digitalChannel : digitalChannelViews)
            digitalChannel.reposition(channel, !animate);
        for (DetailSATView analogueChannel : analogueChannelViews)
            analogueChannel.reposition(channel, !animate);
    }

    // region OnBack
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returns the possibly edited configuration under the same key that SATChartsActivity_
        // uses for MEASUREMENT_CONFIGURATION_EXTRA, with result code 10002, before the parent
        // handles the back navigation.
        intent.putExtra("measurement_configuration_tag", (Parcelable) measurementConfiguration);
        setResult(10002, intent);
        super.onBackPressed();
    }
    //endregion

    void prevChannelButtonClicked() {
        // Digital 0 is the start, so nothing happens there. Going back from analog 0 crosses to
        // the last digital channel: with 4 digital channels it lands on digital 3.
        if (channel.getType() == Channel.ChannelType.Digital && channel.getNumber() == 0)
            return;
        else if (channel.getType() == Channel.ChannelType.Analog && channel.getNumber() == 0) {
            List<Channel> digitalChannels = measurementConfiguration.getDigitalChannels();
            channel = digitalChannels.get(digitalChannels.size() - 1);
        } else if (channel.getType() == Channel.ChannelType.Analog)
            channel = measurementConfiguration.getAnalogChannels().get(channel.getNumber() - 1);
        else
            channel = measurementConfiguration.getDigitalChannels().get(channel.getNumber() - 1);

        setUIForCurrentChannel(false);
    }

    void nextChannelButtonClicked() {
        // Stops at the last analog view, index 7 or 15. From the last digital channel, for example
        // digital 1 of 2, it moves on to analog 0.
        if (channel.getType() == Channel.ChannelType.Analog && channel.getNumber() == analogueChannelViews.size() - 1)
            return;
        else if (channel.getType() == Channel.ChannelType.Digital && channel.getNumber() == measurementConfiguration.getDigitalChannels().size() - 1)
            channel = measurementConfiguration.getAnalogChannels().get(0);
        else if (channel.getType() == Channel.ChannelType.Analog)
            channel = measurementConfiguration.getAnalogChannels().get(channel.getNumber() + 1);
        else
            channel = measurementConfiguration.getDigitalChannels().get(channel.getNumber() + 1);

        setUIForCurrentChannel(false);
    }

    @Subscribe
    public void onChannelModified(OnChannelModified event) {
        // Replaces the stored channel at its number in the list for its type, so that number must
        // already exist in the list; readiness is then recomputed.
        if (event.channel.getType() == Channel.ChannelType.Digital )
            measurementConfiguration.getDigitalChannels().set(event.channel.getNumber(), event.channel);
        else
            measurementConfiguration.getAnalogChannels().set(event.channel.getNumber(), event.channel);

        checkEvaluation();
    }

    private void checkEvaluation(){
        // Starts true and turns false at the first channel with a null SAT validation; once it is
        // false, the second loop breaks on its first item. Empty channel lists leave it true.
        evaluationReady = true;
        for(Channel channel : measurementConfiguration.getDigitalChannels()){
            evaluationReady = evaluationReady && channel.getSatValidation() != null;
            if(!evaluationReady) break;
        }

        for(Channel channel : measurementConfiguration.getAnalogChannels()){
            evaluationReady = evaluationReady && channel.getSatValidation() != null;
            if(!evaluationReady) break;
        }
    }
}
