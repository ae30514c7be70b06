/*
 * Shows one editable threshold widget each for velocity, acceleration, enveloping, temperature and
 * speed, and returns the user's thresholds to the caller as a new list of measurement points.
 * After the views are bound, afterViewsInjected sets each widget's unit and scale factor and
 * pre-fills it from any points passed in. When the user taps done, onSetupDone runs getValidation
 * over every widget; only if all pass does it build five fresh points from the widget values and
 * finish with them as the result. Leaving by back or the toolbar's cancel icon first asks the user
 * to confirm discarding changes.
 */
package com.soltador.skf_imx_8;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.soltador.skf_imx_8.customViews.viewgroups.ThresholdValuesWidget;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.TrendComponent;
import com.soltador.skf_imx_8.dataModels.UnitValue;
import com.soltador.skf_imx_8.utils.Validation;

import java.util.ArrayList;

public class ThresholdSettingsActivity extends BaseActivity {

    /**
     * Points passed in by the caller, read before the views are bound; null when the launching
     * intent carried none. It is replaced by the newly built list just before the result is
     * returned.
     */
    ArrayList<MeasurementPoint> measurementPoints;

    Toolbar toolbar;

    ThresholdValuesWidget velocity;

    ThresholdValuesWidget acceleration;

    ThresholdValuesWidget enveloping;

    ThresholdValuesWidget temperature;

    ThresholdValuesWidget speed;

    /**
     * Requires every widget field to be bound already, since each is dereferenced without a null
     * check.
     */
    void afterViewsInjected() {
        setSupportActionBar(toolbar);

        // The up indicator is drawn as a cancel icon; tapping it leads to onBackPressed's discard
        // prompt rather than saving.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_cancel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        UnitValue.MeasurementSystem preferredMeasurementSystem = dataHolder.getPreferredMeasurementSystem();

        // Velocity thresholds are always RMS; only the unit follows the preferred system, e.g.
        // Metric gives mm/s and any other system gives in/s.
        UnitValue.ScaleFactor scaleFactor = UnitValue.ScaleFactor.RMS;
        UnitValue.Unit unit = preferredMeasurementSystem == UnitValue.MeasurementSystem.Metric ? UnitValue.Unit.MillimetersPerSecond : UnitValue.Unit.InchesPerSecond;

        velocity.setTitle(getString(R.string.velocity) + " (" + UnitValue.getUnitAndScaleFactorString(unit, scaleFactor) + ")");
        velocity.setUnitAndScaleFactor(unit, scaleFactor);
        velocity.setExtended(false);

        unit = UnitValue.Unit.G;
        scaleFactor = UnitValue.ScaleFactor.Peak;
        acceleration.setTitle(getString(R.string.acceleration) + " (" + UnitValue.getUnitAndScaleFactorString(unit, scaleFactor) + ")");
        acceleration.setUnitAndScaleFactor(unit, scaleFactor);
        acceleration.setExtended(false);

        unit = UnitValue.Unit.gE;
        scaleFactor = UnitValue.ScaleFactor.PkPk;
        enveloping.setTitle(getString(R.string.acceleration_enveloping) + " (" + UnitValue.getUnitAndScaleFactorString(unit, scaleFactor) + ")");
        enveloping.setUnitAndScaleFactor(unit, scaleFactor);
        enveloping.setExtended(false);

        // Temperature and speed pass a null scale factor to both the title and the widget, so they
        // carry a unit only.
        unit = preferredMeasurementSystem == UnitValue.MeasurementSystem.Metric ? UnitValue.Unit.Celsius : UnitValue.Unit.Fahrenheit;
        temperature.setTitle(getString(R.string.temperature) + " (" + UnitValue.getUnitAndScaleFactorString(unit, null) + ")");
        temperature.setUnitAndScaleFactor(unit, null);
        temperature.setExtended(true);

        unit = UnitValue.Unit.rpm;
        speed.setTitle(getString(R.string.speed) + " (" + UnitValue.getUnitAndScaleFactorString(unit, null) + ")");
        speed.setUnitAndScaleFactor(unit, null);
        speed.setExtended(true);

        // With no incoming points the widgets keep whatever values they start with. If two points
        // share a measurement type, the later one in the list overwrites the earlier; types not
        // listed in the switch are skipped.
        if (measurementPoints != null) {
            for (MeasurementPoint mp: measurementPoints) {
                switch (mp.getMeasurementType()) {
                    case Velocity:
                        velocity.setThresholds(mp.thresholdsForType(TrendComponent.TrendComponentType.Overall), "");
                        break;
                    case Acceleration:
                        acceleration.setThresholds(mp.thresholdsForType(TrendComponent.TrendComponentType.Overall), "");
                        break;
                    case Enveloping3:
                        enveloping.setThresholds(mp.thresholdsForType(TrendComponent.TrendComponentType.Overall), "");
                        break;
                    case Process:
                        temperature.setThresholds(mp.thresholdsForType(TrendComponent.TrendComponentType.Overall), "");
                        break;
                    case Speed:
                        speed.setThresholds(mp.thresholdsForType(TrendComponent.TrendComponentType.Overall), "");
                        break;
                }
            }
        }
    }

    /**
     * Intercepts back so that changes are only discarded after the user confirms.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage(getString(R.string.discard_changes));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

              // Calls the base back behaviour directly, since calling this.onBackPressed would
              // reopen the same dialog.
              ThresholdSettingsActivity.super.onBackPressed();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * On failure the activity stays open, and the snackbar shows the message of the last widget
     * that failed, as chosen by getValidation.
     */
    void onSetupDone() {

        hideKeyboard(this);
        Validation validation = getValidation();

        if (validation.isValid()) {
            Intent intent = new Intent();
            // The returned list is built from the widgets alone; the incoming points supply only
            // the initial widget values.
            measurementPoints = createMeasurementPointsWithDefaultThresholds();
            intent.putParcelableArrayListExtra(ThresholdSettingsActivity_.MEASUREMENT_POINTS_EXTRA, measurementPoints);
            // THRESHOLD_SETTINGS_REQUEST_CODE is passed as the result code, so the caller must
            // compare against that same constant to recognise this result.
            setResult(THRESHOLD_SETTINGS_REQUEST_CODE, intent);
            finish();
        } else {
            showSnackbar(validation.getErrorMessage(), SnackbarStatus.critical);
        }
    }

    /**
     * Checks all five widgets in a fixed order, and each failing result overwrites the one before
     * it. If both velocity and speed fail, for example, the speed validation is returned. When
     * none fail, a new Validation is returned instead of null, so callers can call isValid()
     * without a null check.
     */
    private Validation getValidation() {
        Validation validation = null;

        Validation velocityValidation = velocity.getValidation();
        if (!velocityValidation.isValid()) {
            validation = velocityValidation;
        }

        Validation accelerationValidation = acceleration.getValidation();
        if (!accelerationValidation.isValid()) {
            validation = accelerationValidation;
        }

        Validation envelopingValidation = enveloping.getValidation();
        if (!envelopingValidation.isValid()) {
            validation = envelopingValidation;
        }

        Validation temperatureValidation = temperature.getValidation();
        if (!temperatureValidation.isValid()) {
            validation = temperatureValidation;
        }

        Validation speedValidation = speed.getValidation();
        if (!speedValidation.isValid()) {
            validation = speedValidation;
        }

        if (validation == null) {
            return new Validation();
        }
        return validation;
    }

    /**
     * Builds one new point per widget. Each point is named with its localized type string, and the
     * widget's thresholds go onto the point's Overall trend component.
     */
    private ArrayList<MeasurementPoint> createMeasurementPointsWithDefaultThresholds() {
        ArrayList<MeasurementPoint>  measurementPoints = new ArrayList<>();
        MeasurementPoint speedMeasurementPoint;
        MeasurementPoint velocityMeasurementPoint;
        MeasurementPoint accelerationMeasurementPoint;
        MeasurementPoint envelopingMeasurementPoint;
        MeasurementPoint thermometerMeasurementPoint;

        velocityMeasurementPoint = new MeasurementPoint();
        velocityMeasurementPoint.setMeasurementType(MeasurementPoint.MeasurementType.Velocity);
        velocityMeasurementPoint.setName(velocityMeasurementPoint.getLocalizedType(this));
        TrendComponent velocityTrendComponent = velocityMeasurementPoint.trendComponentForType(TrendComponent.TrendComponentType.Overall);
        velocityTrendComponent.setThresholds(this.velocity.createThresholdsFromUI());

        accelerationMeasurementPoint = new MeasurementPoint();
        accelerationMeasurementPoint.setMeasurementType(MeasurementPoint.MeasurementType.Acceleration);
        accelerationMeasurementPoint.setName(accelerationMeasurementPoint.getLocalizedType(this));
        TrendComponent accelerationTrendComponent = accelerationMeasurementPoint.trendComponentForType(TrendComponent.TrendComponentType.Overall);
        accelerationTrendComponent.setThresholds(this.acceleration.createThresholdsFromUI());

        envelopingMeasurementPoint = new MeasurementPoint();
        envelopingMeasurementPoint.setMeasurementType(MeasurementPoint.MeasurementType.Enveloping3);
        envelopingMeasurementPoint.setName(envelopingMeasurementPoint.getLocalizedType(this));
        TrendComponent envelopingTrendComponent = envelopingMeasurementPoint.trendComponentForType(TrendComponent.TrendComponentType.Overall);
        envelopingTrendComponent.setThresholds(this.enveloping.createThresholdsFromUI());

        thermometerMeasurementPoint = new MeasurementPoint();
        thermometerMeasurementPoint.setMeasurementType(MeasurementPoint.MeasurementType.Process);
        thermometerMeasurementPoint.setName(thermometerMeasurementPoint.getLocalizedType(this));
        TrendComponent thermometerTrendComponent = thermometerMeasurementPoint.trendComponentForType(TrendComponent.TrendComponentType.Overall);
        thermometerTrendComponent.setThresholds(this.temperature.createThresholdsFromUI());

        speedMeasurementPoint = new MeasurementPoint();
        speedMeasurementPoint.setMeasurementType(MeasurementPoint.MeasurementType.Speed);
        speedMeasurementPoint.setName(speedMeasurementPoint.getLocalizedType(this));
        TrendComponent speedTrendComponent = speedMeasurementPoint.trendComponentForType(TrendComponent.TrendComponentType.Overall);
        speedTrendComponent.setThresholds(this.speed.createThresholdsFromUI());

        // List order is acceleration, velocity, enveloping, process, speed, which differs from the
        // order in which the points were built above.
        measurementPoints.add(accelerationMeasurementPoint);
        measurementPoints.add(velocityMeasurementPoint);
        measurementPoints.add(envelopingMeasurementPoint);
        measurementPoints.add(thermometerMeasurementPoint);
        measurementPoints.add(speedMeasurementPoint);

        return measurementPoints;
    }
}
