/*
 * Concrete IMxDeviceView created through build(Context), which constructs the view and then
 * inflates item_imx_overview into it. The constructor injects the IMxCommunicationBus and OttoBus
 * instances and registers the view with its own OnViewChangedNotifier. Inflation then fires
 * onViewChanged, which fills the child view fields by id and routes taps on the rowLayout child to
 * rowLayout().
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IMxDeviceView_
    extends IMxDeviceView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public IMxDeviceView_(Context context) {
        super(context);
        init_();
    }

    public static IMxDeviceView build(Context context) {
        IMxDeviceView_ instance = new IMxDeviceView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Prevents inflating the layout twice when onFinishInflate is called more than once, once
        // by build and possibly again by the framework.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_imx_overview, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier swap covers only the registration, so this view's listener lands on its own
        // notifier and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = IMxCommunicationBus_.getInstance_(getContext());
        ottoBus = OttoBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imxName = ((TextView) hasViews.internalFindViewById(R.id.imxName));
        imxMac = ((TextView) hasViews.internalFindViewById(R.id.imxMac));
        setupText = ((TextView) hasViews.internalFindViewById(R.id.setupText));
        imxProximity = ((ImageView) hasViews.internalFindViewById(R.id.imxProximity));
        chevron = ((ImageView) hasViews.internalFindViewById(R.id.chevron));
        statusIcon = ((ImageView) hasViews.internalFindViewById(R.id.statusIcon));
        // rowLayout has no field in this class; only its click listener is attached, and nothing
        // is attached if the layout lacks that id.
        View view_rowLayout = hasViews.internalFindViewById(R.id.rowLayout);
        if (view_rowLayout!= null) {
            view_rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IMxDeviceView_.this.rowLayout();
                }
            });
        }
    }

}
