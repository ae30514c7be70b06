package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An SingleChoiceCard to display, as a row inside a card, a single choice option.
 */

public class SingleChoiceCard extends LinearLayout {

	TextView title;
	TextView rowText;
	TextView subtitle;
	View chevron;

	private OnRowClickedListener listener;

	/**
	 * Called with the card that was clicked.
	 */
	public interface OnRowClickedListener {
		public abstract void onRowClicked(SingleChoiceCard card);
	}

	// Called when the row is clicked
	void rowClicked() {
		// Clicks are dropped when no listener is set or the card is not clickable.
		// setClickable(false) therefore also silences the listener.
		if(listener != null && isClickable()) {
			listener.onRowClicked(this);
		}
	}

	public SingleChoiceCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Initializes the card.
	 *
	 * @param titleText		The text for the tile. Can be {@code null}, in which case no header will be shown.
	 * @param choiceText	The choice text.
	 */
	public void initialize(String titleText, String choiceText) {
		// Shows an empty subtitle and leaves the content description unchanged.
		initialize(titleText, choiceText, "", null);
	}

	/**
	 *Initializes the card.
	 *
	 * @param titleText The text for the tile. Can be {@code null}, in which case no header will be shown.
	 * @param choiceText The choice text.
	 * @param subtitleText The subtitle text for the row.
	 * @param chevronContentDescription A human-readable description of the card, for screen-reading accessibility.
	 *                                  No setting will be done for {@code null}.
	 */
	public void initialize(String titleText, String choiceText, String subtitleText, String chevronContentDescription) {

		//title
		if(titleText != null && !titleText.isEmpty()) {
			// An empty title is treated like null and hides the header.
			title.setText(titleText);
		} else {
			title.setVisibility(View.GONE);
		}

		rowText.setText(choiceText);

		subtitle.setText(subtitleText);

		// Goes through the overridden setClickable, so the chevron is shown as well.
		this.setClickable(true);
		if(chevronContentDescription != null) this.setContentDescription(chevronContentDescription);
	}

	public void setOnRowClickedListener(OnRowClickedListener listener) {
		this.listener = listener;
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		// Chevron visibility always follows clickability. chevron must already be bound when this
		// runs.
		if(clickable) {
			chevron.setVisibility(View.VISIBLE);
		} else {
			chevron.setVisibility(View.GONE);
		}
	}
}
