/*
 * Edits threshold values for a list of measurement points. Each row is an
 * EditableThresholdValueWidget bound to its point, to a default point of the same measurement
 * type, and to the preview flag. The adapter keeps the bound widgets in a list, so setManualMode,
 * getValidation and getMeasurementPoints can act on every held row without going through the
 * RecyclerView. setDefaultMeasurementPoints and setPreviewMode are read only during binding, so
 * they must be called before rows are bound.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.customViews.viewgroups.EditableThresholdValueWidget;
import com.soltador.skf_imx_8.customViews.viewgroups.EditableThresholdValueWidget_;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.utils.Validation;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

@EBean
public class MeasurementPointAdapter extends RecyclerViewAdapterBase<MeasurementPoint, EditableThresholdValueWidget> {

    /**
     * Widgets bound since the last setItems, which clears the list. The bulk methods read only
     * these, so items whose rows were never bound are missing from their results.
     */
    List<EditableThresholdValueWidget> views = new ArrayList<>();
    List<MeasurementPoint> defaultMeasurementPoints = new ArrayList<>();
    boolean manualModeOn;
    boolean previewMode;

    @RootContext
    Context context;

    @Override
    public void setItems(List<MeasurementPoint> items) {
        views = new ArrayList<>();
        super.setItems(items);
    }

    @Override
    protected EditableThresholdValueWidget onCreateItemView(ViewGroup parent, int viewType) {
        return EditableThresholdValueWidget_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<EditableThresholdValueWidget> holder, int position) {
        MeasurementPoint measurementPoint = items.get(position);

        EditableThresholdValueWidget editableThresholdValueWidget = holder.getView();

        views.remove(editableThresholdValueWidget);
        // Removing first keeps each widget in the list once, and inserting at min(position, size)
        // keeps positions from running past the end. For example, with two widgets held, binding
        // position 5 appends at index 2.
        views.add(Math.min(position, views.size()), editableThresholdValueWidget);
        editableThresholdValueWidget.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Default point with the same measurement type, if any
        MeasurementPoint defaultPoint = null;
        for (MeasurementPoint defaultMeasurementPoint : defaultMeasurementPoints) {
            if (defaultMeasurementPoint.getMeasurementType() == measurementPoint.getMeasurementType()) {
                defaultPoint = defaultMeasurementPoint;
                break;
            }
        }
        // defaultPoint is null when no default shares the measurement type; otherwise the first
        // match in defaultMeasurementPoints is used.
        editableThresholdValueWidget.bind(measurementPoint, defaultPoint, previewMode);
        // The divider shows only in preview mode and never above the first row.
        editableThresholdValueWidget.enableDivider(position != 0 && previewMode);

        if(!previewMode) {
            // In preview mode the widget's manual mode is left as bind set it.
            editableThresholdValueWidget.setManualMode(manualModeOn);
        }
    }

    public void setDefaultMeasurementPoints(List<MeasurementPoint> defaultMeasurementPoints) {
        // A null list is ignored and the previous defaults stay; a non-null list replaces them in
        // place.
        if(defaultMeasurementPoints == null) {
            return;
        }

        this.defaultMeasurementPoints.clear();
        this.defaultMeasurementPoints.addAll(defaultMeasurementPoints);
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setManualMode(boolean on) {
        manualModeOn = on;
        for (EditableThresholdValueWidget editableThresholdValueWidget : views) {
            editableThresholdValueWidget.setManualMode(on);
        }
    }

    public Validation getValidation() {
        Validation validation = new Validation();
        // Returns a fresh Validation when every widget passes; otherwise it returns the result of
        // the last failing widget, so earlier failures are overwritten.
        for (EditableThresholdValueWidget editableThresholdValueWidget : views) {
            Validation newValidation = editableThresholdValueWidget.getValidation();
            if (!newValidation.isValid()) {
                validation = newValidation;
            }
        }
        return validation;
    }

    public List<MeasurementPoint> getMeasurementPoints() {
        List<MeasurementPoint> measurementPoints = new ArrayList<>();

        for (EditableThresholdValueWidget editableThresholdValueWidget : views) {
            // Each point is rebuilt from the widget's current UI values, in the order of the views
            // list.
            measurementPoints.add(editableThresholdValueWidget.createMeasurementPointFromUI());
        }

        return measurementPoints;
    }
}
