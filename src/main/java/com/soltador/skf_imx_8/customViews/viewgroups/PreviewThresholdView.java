/*
 * Row that previews one threshold of a measurement point. bind fills in the value, unit, severity
 * icon and label, and the relay the threshold triggers. It can also show a trend subtype and the
 * input channel. Value and unit are shown in the measurement system preferred by the data holder.
 * The child view fields and the data holder are assigned from outside this class, so none of them
 * may be null when bind runs.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.Threshold;
import com.soltador.skf_imx_8.dataModels.TrendComponent;
import com.soltador.skf_imx_8.dataModels.UnitValue;
import com.soltador.skf_imx_8.dataholder.DataHolder;

import java.text.DecimalFormat;

public class PreviewThresholdView extends LinearLayout {
	TextView subtype;
	TextView thresholdCategory;
	TextView valueText;
	TextView unitText;
	TextView relayText;
	TextView usingInputFromChannelTextView;

	ImageView icon;

	DataHolder dataHolder;

	public PreviewThresholdView(Context context) {
		super(context);
	}

	public PreviewThresholdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreviewThresholdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * threshold, measurementPoint and trendComponent must be non-null. relayText, the subtype text
	 * and the input-channel line are written only in some branches; otherwise they keep what they
	 * showed before.
	 */
	public void bind (MeasurementPoint measurementPoint, TrendComponent trendComponent, Threshold threshold, boolean reverseBearingList, boolean reverseAnalogChannelList) {
        if (threshold.getValue() == null || threshold.getValue().getValue() == null) {
            valueText.setText("none");
            valueText.setTextColor(getContext().getResources().getColor(R.color.grey_disabled));
        } else {
            // Rounds to at most one decimal with DecimalFormat's default half-even rounding, e.g.
            // 12.34 gives "12.3" and 12.0 gives "12".
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            String valueStr = decimalFormat.format(threshold.getValue().getValueInSystem(dataHolder.getPreferredMeasurementSystem()));
            // A small negative value such as -0.04 formats as "-0", which is shown as "0" instead.
            if (valueStr.equalsIgnoreCase("-0")) {
                valueStr = "0";
            }
            valueText.setText(valueStr);
        }

		MeasurementPoint.MeasurementType measurementType = measurementPoint.getMeasurementType();
        // Unit and scale factor are null when the threshold has no value; the unit is then not
        // converted and the null pair is passed on to build the label.
        UnitValue.Unit unit = threshold.getValue() != null ? threshold.getValue().getUnit() : null;
        UnitValue.ScaleFactor scaleFactor = threshold.getValue() != null ? threshold.getValue().getScaleFactor() : null;
        UnitValue.Unit correctUnit = unit != null ? UnitValue.getUnitForMeasurementSystem(dataHolder.getPreferredMeasurementSystem(), measurementType, unit) : null;
		String unitStr = UnitValue.getUnitAndScaleFactorString(correctUnit, scaleFactor);
		// Any trend subtype other than None blanks the unit label.
		if (trendComponent.getSubtype() != TrendComponent.TrendComponentSubtype.None) {
			unitStr = "";
		}
		unitText.setText(unitStr);

		// A threshold type outside these four leaves the icon and category untouched; a null type
		// throws NullPointerException from the switch.
		switch (threshold.getType()) {
			case HighAlert:
				icon.setImageResource(R.drawable.ic_status_alert_outlined);
				thresholdCategory.setText(getContext().getString(R.string.high));
				thresholdCategory.setTextColor(getResources().getColor(R.color.skf_amber));
				break;
			case HighDanger:
				icon.setImageResource(R.drawable.ic_status_danger_outlined);
				thresholdCategory.setText(getContext().getString(R.string.high));
				thresholdCategory.setTextColor(getResources().getColor(R.color.skf_red));
				break;
			case LowAlert:
				icon.setImageResource(R.drawable.ic_status_alert_outlined);
				thresholdCategory.setText(getContext().getString(R.string.low));
				thresholdCategory.setTextColor(getResources().getColor(R.color.skf_amber));
				break;
			case LowDanger:
				icon.setImageResource(R.drawable.ic_status_danger_outlined);
				thresholdCategory.setText(getContext().getString(R.string.low));
				thresholdCategory.setTextColor(getResources().getColor(R.color.skf_red));
				break;
		}

		// Alert thresholds use the alert relay and danger thresholds use the danger relay; a null
		// relay, or one other than Relay1 or Relay2, leaves relayText as it was.
		if (measurementPoint.getAlertTriggersRelay() != null
				&& (threshold.getType() == Threshold.ThresholdType.HighAlert || threshold.getType() == Threshold.ThresholdType.LowAlert)) {
			switch (measurementPoint.getAlertTriggersRelay()) {
				case Relay1:
					relayText.setText(getResources().getString(R.string.trigger_relay_1));
					break;
				case Relay2:
					relayText.setText(getResources().getString(R.string.trigger_relay_2));
					break;
				default:
					break;
			}
		} else if (measurementPoint.getDangerTriggersRelay() != null
				&& (threshold.getType() == Threshold.ThresholdType.HighDanger || threshold.getType() == Threshold.ThresholdType.LowDanger)) {
			switch (measurementPoint.getDangerTriggersRelay()) {
				case Relay1:
					relayText.setText(getResources().getString(R.string.trigger_relay_1));
					break;
				case Relay2:
					relayText.setText(getResources().getString(R.string.trigger_relay_2));
					break;
				default:
					break;
			}
		}

		// The subtype label appears only on a HighDanger row, and only when reverseBearingList is
		// set.
		if (reverseBearingList && threshold.getType() == Threshold.ThresholdType.HighDanger) {
			subtype.setText(trendComponent.getTypeString(getContext()));
			subtype.setVisibility(VISIBLE);
		} else {
			subtype.setVisibility(GONE);
		}

		// A negative channel index or a missing channel type skips this line and leaves the view's
		// visibility unchanged; for example, index 2 is shown as channel 3.
		if (reverseAnalogChannelList && measurementPoint.getUsingInputFromChannel() >= 0 && measurementPoint.getUsingInputFromChannelType() != null) {
			String usingInputFromChannelText = getContext().getString(R.string.using_input_from) + " ";

			if (measurementPoint.getUsingInputFromChannelType() == Channel.ChannelType.Digital) {
				usingInputFromChannelText += getContext().getString(R.string.digital);
			} else {
				usingInputFromChannelText += getContext().getString(R.string.analog);
			}

			// channel numbers are shown one-based
			usingInputFromChannelText += " " + getContext().getString(R.string.channel) + " " + (measurementPoint.getUsingInputFromChannel() + 1);

			usingInputFromChannelTextView.setText(usingInputFromChannelText);

			usingInputFromChannelTextView.setVisibility(VISIBLE);
		}


	}
}
