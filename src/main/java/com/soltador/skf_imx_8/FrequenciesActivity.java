/*
 * Edits the per-frequency trend components of one measurement point, picked by channel position
 * and measurement type from the passed configuration, through a list of configuration cards. On
 * back the cards' values replace the point's trend components and the point is returned to the
 * caller as the activity result.
 */
package com.soltador.skf_imx_8;

import android.content.Intent;
import android.os.Parcelable;

import androidx.appcompat.widget.Toolbar;

import com.soltador.skf_imx_8.customViews.viewgroups.TrendComponentConfigurationCard;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.Threshold;
import com.soltador.skf_imx_8.dataModels.TrendComponent;
import com.soltador.skf_imx_8.dataModels.UnitValue;

import java.util.ArrayList;
import java.util.List;

public class FrequenciesActivity extends BaseActivity {

    List<TrendComponentConfigurationCard> frequencies;

    int selectedChannelPosition;

    MeasurementConfiguration measurementConfiguration;

    MeasurementPoint.MeasurementType measurementType;

    MeasurementPoint defaultValuesMeasurementPoint;

    Toolbar toolbar;

    private MeasurementPoint measurementPoint;

    void afterViewsInjected() {
        // Takes the analog channel at the given position; among its points the last one whose type
        // matches is kept.
        Channel channel = measurementConfiguration.getAnalogChannels().get(selectedChannelPosition);
        for (MeasurementPoint mPoint : channel.getMeasurementPoints()) {
            if (mPoint.getMeasurementType() == measurementType)
                measurementPoint = mPoint;
        }
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(channel.getLocalizedType(this) + " " + channel.getName());
        this.getSupportActionBar().setSubtitle(measurementPoint.getMeasurementType().toString());
        // The high danger and high alert limits come from the point's Overall component and are
        // handed to every card.
        TrendComponent trendComponent = measurementPoint.trendComponentForType(TrendComponent.TrendComponentType.Overall);
        UnitValue highDangerThreshold = trendComponent.thresholdForType(Threshold.ThresholdType.HighDanger).getValue();
        UnitValue highAlertThreshold = trendComponent.thresholdForType(Threshold.ThresholdType.HighAlert).getValue();
        Boolean hasChanges = true;
        // When default values were passed, the cards start with hasChanges false and the limits
        // come from the default point's Overall component instead.
        if (defaultValuesMeasurementPoint != null) {
            hasChanges = false;
            trendComponent = defaultValuesMeasurementPoint.trendComponentForType(TrendComponent.TrendComponentType.Overall);
            highDangerThreshold = trendComponent.thresholdForType(Threshold.ThresholdType.HighDanger).getValue();
            highAlertThreshold = trendComponent.thresholdForType(Threshold.ThresholdType.HighAlert).getValue();
        }
        for (int i = 0; i < frequencies.size(); i++) {
            // Card i is bound to enum constant i + 1, so the first card gets values()[1] and four
            // cards cover values()[1] to values()[4]; the last argument tells whether the point
            // has a linked point.
            TrendComponent.TrendComponentType frequencyType = TrendComponent.TrendComponentType.values()[i + 1];
            frequencies.get(i).bind(measurementPoint.trendComponentForType(frequencyType), frequencyType, dataHolder.getPreferredMeasurementSystem(), measurementPoint.getMeasurementType(), hasChanges, highDangerThreshold, highAlertThreshold, measurementPoint.getLinkedMeasurementPoint()!= null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes through navigateBack so the card values are saved; the toolbar up arrow
        // calls onBackPressed as well.
        navigateBack();
    }

    private void navigateBack() {
        for (TrendComponentConfigurationCard trendComponentConfigurationCard : frequencies) {
            // Focus is cleared on every card before their values are read.
            trendComponentConfigurationCard.clearFocus();
        }
        saveTrendComponents();
        Intent data = new Intent();
        data.putExtra("measurement_point_tag", (Parcelable) measurementPoint);
        // FREQUENCIES_REQUEST_CODE is passed as the result code; super.onBackPressed then finishes
        // through the base class rather than re-entering this override.
        setResult(FREQUENCIES_REQUEST_CODE, data);
        super.onBackPressed();
    }

    private void saveTrendComponents() {
        // Rebuilds the list from the cards, skipping cards that return null, and appends the
        // existing Overall component last; if only cards 1 and 3 yield components the list becomes
        // card 1, card 3, Overall.
        List<TrendComponent> trendComponents = new ArrayList();
        TrendComponent overallTrendComponent = measurementPoint.trendComponentForType(TrendComponent.TrendComponentType.Overall);
        for (TrendComponentConfigurationCard trendComponentConfigurationCard : frequencies) {
            TrendComponent trendComponent = trendComponentConfigurationCard.createTrendComponent();
            if (trendComponent != null)
                trendComponents.add(trendComponent);
        }
        trendComponents.add(overallTrendComponent);
        measurementPoint.setTrendComponents(trendComponents);
    }
}
