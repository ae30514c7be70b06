/*
 * Shows the measurement-point thresholds of one channel of a MeasurementConfiguration in a
 * read-only list, plus a second list for the neighbouring channel it is paired with.
 * getSelectedChannel picks the channel from the digital or analog list by type and position, and
 * getPairedChannel finds its partner in the same list. afterViewsInjected uses both to fill the
 * toolbar, the titles and the lists. The configuration, the type, the position, the views and both
 * adapters must already be set when afterViewsInjected runs.
 */
package com.soltador.skf_imx_8;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.adapters.MeasurementPointAdapter;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;

import java.util.List;

public class ThresholdPreviewActivity extends BaseActivity {

    Toolbar toolbar;

    RecyclerView mainChannelThresholdList;

    RecyclerView pairedChannelThresholdList;

    TextView mainChannelTitle;

    TextView pairedChannelTitle;

    TextView emptyMeasurementPointsView;

    MeasurementPointAdapter mainChannelAdapter;

    MeasurementPointAdapter pairedChannelAdapter;

    MeasurementConfiguration measurementConfiguration;

    /**
     * Any value other than Digital, null included, selects the analog list in getSelectedChannel.
     */
    Channel.ChannelType selectedChannelType;

    /**
     * Zero-based index into the chosen list; it is not range-checked before use.
     */
    int selectedChannelPosition;

    private Channel mainChannel;
    private Channel pairedChannel;

    void afterViewsInjected(){
        mainChannel = getSelectedChannel();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is the localized channel type followed by the channel name, and the subtitle
        // is the sensor's localized type.
        getSupportActionBar().setTitle(mainChannel.getLocalizedType(this) + " " + mainChannel.getName());
        getSupportActionBar().setSubtitle(mainChannel.getSensor().getLocalizedType(this));
        // With null or empty measurement points, the main list is never given a layout manager or
        // an adapter; only the empty view is shown.
        if(mainChannel.getMeasurementPoints() != null && !mainChannel.getMeasurementPoints().isEmpty()){
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            mainChannelThresholdList.setLayoutManager(layoutManager);
            mainChannelThresholdList.setAdapter(mainChannelAdapter);
            mainChannelAdapter.setPreviewMode(true);
            mainChannelAdapter.setItems(mainChannel.getMeasurementPoints());
        }else{
            emptyMeasurementPointsView.setVisibility(View.VISIBLE);
        }

        pairedChannel = getPairedChannel(mainChannel);
        // The paired block needs only non-null points, so an empty list still shows the titles and
        // an empty second list.
        if(pairedChannel != null && pairedChannel.getMeasurementPoints() != null){
            mainChannelTitle.setText(getString(R.string.channel)
                    + " " + (mainChannel.getNumber()+1));
            mainChannelTitle.setVisibility(View.VISIBLE);
            pairedChannelTitle.setText(getString(R.string.paired_with)
                    + " " + getString(R.string.channel) + " " + (pairedChannel.getNumber() + 1));
            pairedChannelTitle.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            pairedChannelThresholdList.setLayoutManager(layoutManager);
            pairedChannelThresholdList.setAdapter(pairedChannelAdapter);
            pairedChannelAdapter.setPreviewMode(true);
            pairedChannelAdapter.setItems(pairedChannel.getMeasurementPoints());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private Channel getSelectedChannel(){
        List<Channel> channels;
        if(selectedChannelType == Channel.ChannelType.Digital){
            channels = measurementConfiguration.getDigitalChannels();
        }else{
            channels = measurementConfiguration.getAnalogChannels();
        }
        // Throws when selectedChannelPosition is outside the chosen list.
        return channels.get(selectedChannelPosition);
    }

    // A channel may be paired with its neighbour in the same channel list
    private Channel getPairedChannel(Channel mainChannel){
        List<Channel> channels;
        Channel pairedChannel = null;
        if(mainChannel.getType() == Channel.ChannelType.Digital){
            channels = measurementConfiguration.getDigitalChannels();
        }else{
            channels = measurementConfiguration.getAnalogChannels();
        }
        // Pairing with the next channel is checked first. getNumber is used directly as the list
        // index, so this relies on the numbers matching the list positions: number 2 paired with
        // next reads index 3, and paired with previous reads index 1.
        if(mainChannel.isPairedWithNext()){
            pairedChannel = channels.get(mainChannel.getNumber()+1);
        }else if(mainChannel.isPairedWithPrev()){
            pairedChannel = channels.get(mainChannel.getNumber()-1);
        }
        return pairedChannel;
    }

}
