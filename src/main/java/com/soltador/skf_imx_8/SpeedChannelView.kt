/*
 * A card holding one radio button that shows a channel's name and its checked state; the adapter
 * sets that state and attaches the listener.
 */
package com.soltador.skf_imx_8

import android.content.Context
import android.widget.RadioButton
import androidx.cardview.widget.CardView
import com.soltador.skf_imx_8.dataModels.Channel
import org.androidannotations.annotations.EViewGroup
import org.androidannotations.annotations.ViewById

@EViewGroup(R.layout.view_speed_channel)
open class SpeedChannelView(context: Context) : CardView(context) {

	@ViewById
	lateinit var radioButton: RadioButton

	fun bind(channel: Channel, isChecked: Boolean) {
		radioButton.text = channel.name
		radioButton.isChecked = isChecked
	}
}
