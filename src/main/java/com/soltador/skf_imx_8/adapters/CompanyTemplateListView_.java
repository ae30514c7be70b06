/*
 * Creates CompanyTemplateListView instances with their layout, fields and bus registration in
 * place. The constructor's init_ reads the templates label from string resources, gets the bus,
 * and makes a TemplateAdapter. It then calls afterInject, so the view is registered with the bus
 * before any layout is inflated. build then inflates item_sublist_container once and looks up the
 * heading and the list, both of which bind needs.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CompanyTemplateListView_
    extends CompanyTemplateListView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = (new OnViewChangedNotifier());

    public CompanyTemplateListView_(Context context) {
        super(context);
        init_();
    }

    public static CompanyTemplateListView build(Context context) {
        CompanyTemplateListView_ view = (new CompanyTemplateListView_(context));
        view.onFinishInflate();
        return view;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_sublist_container, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Making this view's notifier current only around the registration keeps its listener off
        // any other view's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        templates = resources_.getString(R.string.templates);
        bus = OttoBus_.getInstance_(getContext());
        // Each row gets its own new TemplateAdapter, so rows never share an item list.
        listAdapter = TemplateAdapter_.getInstance_(getContext(), null);
        // Must follow the bus assignment above, because afterInject registers with that bus.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        categoryName = ((TextView) hasViews.internalFindViewById(R.id.categoryName));
        channelList = ((RecyclerView) hasViews.internalFindViewById(R.id.channelList));
    }

}
