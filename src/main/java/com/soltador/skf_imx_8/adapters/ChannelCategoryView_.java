/*
 * Builds a ChannelCategoryView, injects its bus and ChannelAdapter, and inflates the
 * item_sublist_container layout. It then looks up the container, title and nested list views.
 * build runs the inflation at once, so the returned view is ready for bind.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChannelCategoryView_ extends ChannelCategoryView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChannelCategoryView_(Context context) {
        super(context);
        init_();
    }

    public static ChannelCategoryView build(Context context) {
        ChannelCategoryView_ instance = new ChannelCategoryView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated a second time if onFinishInflate is called
        // again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_sublist_container, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is current only while registering, so the listener lands on it;
        // the previous notifier is then restored for everyone else.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(getContext());
        listAdapter = ChannelAdapter_.getInstance_(getContext(), null);
        // Runs before inflation, so only the bus and adapter, not the views, are ready at this
        // point.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        layoutContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.layoutContainer));
        categoryName = ((TextView) hasViews.internalFindViewById(R.id.categoryName));
        channelList = ((RecyclerView) hasViews.internalFindViewById(R.id.channelList));
    }

}
