/*
 * Subclass of IMxViewerView that inflates the viewer_view layout into itself and binds the channel
 * list RecyclerView to the parent's channelList field. The constructor runs init_, which registers
 * this view on its own notifier and stores the ChannelCategoryAdapter_ instance in adapter. Later,
 * onFinishInflate inflates the layout once and fires the notifier, which calls onViewChanged to do
 * the lookup.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.adapters.ChannelCategoryAdapter_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IMxViewerView_
    extends IMxViewerView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public IMxViewerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Creates the view from code and calls onFinishInflate itself, because no layout inflater
     * calls it for an instance made with new.
     */
    public static IMxViewerView build(Context context, AttributeSet attrs) {
        IMxViewerView_ instance = new IMxViewerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second inflation when both build and the framework call this method.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.viewer_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration must happen while this view's notifier is current, so it is swapped in and
        // the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapter = ChannelCategoryAdapter_.getInstance_(getContext(), null);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookup returns null if the inflated layout has no channelList id.
        channelList = ((RecyclerView) hasViews.internalFindViewById(R.id.channelList));
    }

}
