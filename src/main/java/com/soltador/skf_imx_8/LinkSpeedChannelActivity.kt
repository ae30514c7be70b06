/*
 * Lets the user pick a speed channel from the channels passed in as an extra, with a leading
 * "None" entry, and returns the choice when leaving via back. After views are injected, the list
 * is built as noneChannel followed by the channels whose sensor type is Speed, and the adapter's
 * selection is set from originalSelectedChannelNumber. Taps update that selection through
 * onPositionClicked. onBackPressed maps the selected index to a channel number, -1 for None, and
 * sets it as the result under CHANNEL_NUMBER_TAG.
 */
package com.soltador.skf_imx_8

import android.annotation.SuppressLint
import android.content.Intent

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soltador.skf_imx_8.dataModels.Channel
import com.soltador.skf_imx_8.dataModels.Sensor

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.ViewById

@SuppressLint("Registered")
@EActivity(R.layout.activity_speed_channel_list)
open class LinkSpeedChannelActivity : BaseActivity(), ClickListener {
    @ViewById
    lateinit var speedChannelList: RecyclerView

    @Extra
    lateinit var channels: ArrayList<Channel>


    @JvmField
    var originalSelectedChannelNumber: Int = -1

    @Bean
    lateinit var adapter: SpeedChannelAdapter

    @ViewById
    lateinit var toolbar: Toolbar
    private lateinit var speedChannelsIncludingNone: List<Channel>
    private val noneChannel = Channel()
    @AfterViews
    fun afterViewsInjected() {
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Named here because the list shows it as the first row.
        noneChannel.name = "None"

        speedChannelsIncludingNone = setupSpeedChannelsIncludingNone()
        adapter.setItems(speedChannelsIncludingNone)
        // Must run after speedChannelsIncludingNone is assigned, since the lookup searches that
        // list.
        adapter.selectedIndex = selectedIndexFromChannelNumber(originalSelectedChannelNumber)
        adapter.listener = this

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL

        speedChannelList.layoutManager = layoutManager
        speedChannelList.adapter = adapter
    }

    private fun setupSpeedChannelsIncludingNone(): List<Channel> {
        val speedChannels = filterSpeedChannels(channels)
        // None always sits at index 0, so the speed channel at filtered index i appears at
        // position i+1.
        return arrayListOf(noneChannel) + speedChannels
    }

    // Falls back to the "None" entry when no channel has the given number
    private fun selectedIndexFromChannelNumber(channelNumber: Int): Int {
        val speedChannelIndexOrNull = speedChannelsIncludingNone.indexOfFirst { channel -> channel.number == channelNumber }
        return if (speedChannelIndexOrNull == -1) {
            0
        } else {
            speedChannelIndexOrNull
        }
    }

    override fun onBackPressed() {
        val selectedChannelNumber = getChannelNumberFromSelected(adapter.selectedIndex)

        val returnIntent = Intent().putExtra(CHANNEL_NUMBER_TAG, selectedChannelNumber)
        // The request-code constant is passed as the result code, so the caller has to compare
        // resultCode against it.
        setResult(BaseActivity.SPEED_INPUT_REQUEST_CODE, returnIntent)
        this.finish()
    }

    override fun onPositionClicked(position: Int) {
        adapter.selectedIndex = position
    }

    private fun filterSpeedChannels(digitalChannels: List<Channel>): List<Channel> {
        // Channels with no sensor are dropped, because a null type never equals Speed.
        return digitalChannels.filter { channel -> channel.sensor?.type == Sensor.SensorType.Speed }
    }

    private fun getChannelNumberFromSelected(selectedPosition: Int): Int {
        // Position 0 is None and maps to -1. For example, position 2 returns the number of the
        // second speed channel.
        if (selectedPosition == 0) {
            return -1
        }
        return speedChannelsIncludingNone[selectedPosition].number
    }
}
