/*
 * Sets up a SingleChoiceCard by inflating R.layout.single_choice_card into itself and wiring its
 * child views. The constructor registers the card with its own notifier. The first
 * onFinishInflate, from build or from XML inflation, inflates the layout and triggers
 * onViewChanged. That fills title, rowText, subtitle and chevron, and routes clicks on the row
 * view to rowClicked. initialize and setClickable in the parent use these fields, so they can only
 * run after that inflation.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SingleChoiceCard_ extends SingleChoiceCard implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SingleChoiceCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SingleChoiceCard build(Context context, AttributeSet attrs) {
        SingleChoiceCard_ instance_ = new SingleChoiceCard_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation and notification happen once, even if onFinishInflate is called
        // again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.single_choice_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) this.findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        this.title = (TextView) hasViews.internalFindViewById(R.id.title);
        this.rowText = (TextView) hasViews.internalFindViewById(R.id.rowText);
        this.subtitle = (TextView) hasViews.internalFindViewById(R.id.subtitle);
        this.chevron = hasViews.internalFindViewById(R.id.chevron);
        // When the layout has no view with id row, no click listener is set and rowClicked is
        // never reached from a tap.
        View view_row = hasViews.internalFindViewById(R.id.row);
        if (view_row != null) {
            view_row. setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SingleChoiceCard_.this.rowClicked();
                }
            });
        }
    }
}
