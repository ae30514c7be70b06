/*
 * Builds a single threshold row. Construction registers this view with its own
 * OnViewChangedNotifier, and the first onFinishInflate inflates R.layout.threshold_row and fires
 * that notifier. onViewChanged then binds the row's label, icon, text and input views into the
 * ThresholdRow fields before running the base class setup hook. Both constructors and both build
 * overloads follow this same path.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ThresholdRow_
        extends ThresholdRow
        implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the row layout from being inflated twice when build() and a later onFinishInflate call
     * both run.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ThresholdRow_(Context context) {
        super(context);
        init_();
    }

    public ThresholdRow_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ThresholdRow build(Context context, AttributeSet attrs) {
        ThresholdRow_ thresholdRow_ = new ThresholdRow_(context, attrs);
        thresholdRow_.onFinishInflate();
        return thresholdRow_;
    }

    public static ThresholdRow build(Context context) {
        ThresholdRow_ thresholdRow_ = new ThresholdRow_(context);
        thresholdRow_.onFinishInflate();
        return thresholdRow_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.threshold_row, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this row's notifier so the registration lands there, then restores the previous
        // one. Nothing else is injected here, so registration is the only step.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        thresholdHighLowText = ((android.widget.TextView) hasViews.internalFindViewById(R.id.thresholdHighLowText));
        thresholdTypeImage = ((android.widget.ImageView) hasViews.internalFindViewById(R.id.thresholdTypeImage));
        thresholdTypeText = ((android.widget.TextView) hasViews.internalFindViewById(R.id.thresholdTypeText));
        valueInputLayout = ((com.google.android.material.textfield.TextInputLayout) hasViews.internalFindViewById(R.id.valueInputLayout));
        valueInputEditText = ((com.google.android.material.textfield.TextInputEditText) hasViews.internalFindViewById(R.id.valueInputEditText));
        // Runs last so the base class setup sees every field already bound. The valueInputLayout
        // set here is what ThresholdValuesWidget later reads from each row.
        afterViewsInjected$app_skfRelease();
    }

}
