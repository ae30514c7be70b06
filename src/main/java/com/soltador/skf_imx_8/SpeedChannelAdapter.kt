/*
 * Lists channels as single-choice radio cards. Each created view is kept in views so that checking
 * one card can uncheck all the others, and selectedIndex decides which row is bound as checked.
 */
package com.soltador.skf_imx_8

import android.content.Context
import android.view.ViewGroup
import com.soltador.skf_imx_8.adapters.RecyclerViewAdapterBase
import com.soltador.skf_imx_8.adapters.ViewWrapper
import com.soltador.skf_imx_8.dataModels.Channel

open class SpeedChannelAdapter : RecyclerViewAdapterBase<Channel, SpeedChannelView>() {

	private var views = ArrayList<SpeedChannelView>()

	lateinit var context: Context

	var listener: ClickListener? = null
	var selectedIndex = 0

	override fun onCreateItemView(parent: ViewGroup, viewType: Int): SpeedChannelView {
		val view = SpeedChannelView_.build(context)
		views.add(view)
		return view
	}

	override fun onBindViewHolder(holder: ViewWrapper<SpeedChannelView>, position: Int) {
		val item = items[position]
		// The listener is detached before bind, so setting isChecked on a recycled view does not
		// fire the callback left from its previous row.
		holder.view.radioButton.setOnCheckedChangeListener(null)
		holder.view.bind(item, selectedIndex == position)
		holder.view.radioButton.setOnCheckedChangeListener { buttonView, isChecked ->
			if (isChecked) {
				// The radio buttons sit in separate views, so uncheck the others by hand
				for (view in views) {
					if (view.radioButton != buttonView) {
						view.radioButton.isChecked = false
					}
				}
				// Reports the position captured when this row was bound.
				listener?.onPositionClicked(position)
			}
		}
	}
}
