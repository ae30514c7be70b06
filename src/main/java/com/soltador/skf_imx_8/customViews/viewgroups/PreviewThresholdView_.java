/*
 * Completes PreviewThresholdView. Every constructor injects the shared DataHolder before the view
 * is used. onFinishInflate inflates the preview_threshold layout once and fires this instance's
 * notifier, so onViewChanged binds the seven label and icon fields that bind() writes to. Views
 * made in code must come from a build() factory, which calls onFinishInflate itself; otherwise the
 * fields stay null and bind() throws NullPointerException.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataholder.DataHolder_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PreviewThresholdView_
    extends PreviewThresholdView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second onFinishInflate call (from build() and then the framework) from inflating the
     * layout again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PreviewThresholdView_(Context context) {
        super(context);
        init_();
    }

    public PreviewThresholdView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PreviewThresholdView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static PreviewThresholdView build(Context context) {
        PreviewThresholdView_ instance = new PreviewThresholdView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.preview_threshold, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * dataHolder is set here in the constructor, so it is available to bind() before inflation;
     * the notifier swap only registers this view as its listener.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataHolder = DataHolder_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked; a view of another type fails at the caller's assignment, and an
     * unknown id gives null.
     */
    public<T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static PreviewThresholdView build(Context context, AttributeSet attrs) {
        PreviewThresholdView_ instance = new PreviewThresholdView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Same as the other factories, passing the style attribute through to the LinearLayout
     * constructor.
     */
    public static PreviewThresholdView build(Context context, AttributeSet attrs, int defStyle) {
        PreviewThresholdView_ instance = new PreviewThresholdView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Only looks up views; unlike the other cards, it attaches no click handlers and runs no
     * follow-up initialization.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        subtype = ((TextView) hasViews.internalFindViewById(R.id.subtype));
        thresholdCategory = ((TextView) hasViews.internalFindViewById(R.id.thresholdCategory));
        valueText = ((TextView) hasViews.internalFindViewById(R.id.valueText));
        unitText = ((TextView) hasViews.internalFindViewById(R.id.unitText));
        relayText = ((TextView) hasViews.internalFindViewById(R.id.relayText));
        usingInputFromChannelTextView = ((TextView) hasViews.internalFindViewById(R.id.usingInputFromChannelTextView));
        icon = ((ImageView) hasViews.internalFindViewById(R.id.icon));
    }
}
