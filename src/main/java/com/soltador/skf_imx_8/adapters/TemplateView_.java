/*
 * Builds a TemplateView from code. The constructor loads the template string and the bus while
 * this view's notifier is in place; build then inflates item_template once, and onViewChanged
 * looks up the name, date and info views and attaches the two click listeners. The bus is set
 * before the view can be attached, which the register call on attach relies on.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TemplateView_
    extends TemplateView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TemplateView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Rows built in code skip XML inflation, so build calls onFinishInflate itself to inflate the
     * layout.
     */
    public static TemplateView build(Context context) {
        TemplateView_ instance = new TemplateView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against a second inflation if onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_template, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only while registering, then restores the previous one so
        // other views keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        template = resources_.getString(R.string.template);
        bus = OttoBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public void onViewChanged(HasViews hasViews) {
        templateName = ((TextView) hasViews.internalFindViewById(R.id.templateName));
        templateUploadDateText = ((TextView) hasViews.internalFindViewById(R.id.templateUploadDateText));
        templateInfoButton = ((ImageView) hasViews.internalFindViewById(R.id.templateInfoButton));
        View view_rowLayout = hasViews.internalFindViewById(R.id.rowLayout);
        // The listener is attached only when the layout has a rowLayout view; otherwise row clicks
        // post nothing.
        if (view_rowLayout!= null) {
            view_rowLayout.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    rowLayoutClicked();
                }
            });
        }
        // Checked for null because the lookup may find no view, in which case info clicks post
        // nothing.
        if (templateInfoButton!= null) {
            templateInfoButton.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    templateInfoButtonClicked();
                }
            });
        }
    }

}
