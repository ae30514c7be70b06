/*
 * Builds a ChannelView subclass that inflates the item_channel layout into itself, finds its child
 * views by id, and wires click handlers on the two rows. The constructor runs init_, which fills
 * the two bus fields and registers this view with its own OnViewChangedNotifier. The later
 * onFinishInflate call inflates the layout once and tells that notifier, which calls onViewChanged
 * to assign the fields. build does both steps, so a view made with the plain constructor has no
 * child references until onFinishInflate runs. The measurement handler is declared again here with
 * Otto's Subscribe annotation, so Otto sees it as a handler when this view is registered.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnMeasurementReading;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChannelView_
    extends ChannelView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate is called both by build and
     * later by the framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = (new OnViewChangedNotifier());

    public ChannelView_(Context context) {
        super(context);
        init_();
    }

    public static ChannelView build(Context context) {
        ChannelView_ view = (new ChannelView_(context));
        view.onFinishInflate();
        return view;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_channel, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The view's own notifier is current only while it registers, and the previous notifier is
        // restored at the end. Listeners from other views built at the same time therefore stay on
        // their own notifiers.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(getContext());
        communicationBus = IMxCommunicationBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        channelName = ((TextView) hasViews.internalFindViewById(R.id.channelName));
        channelType = ((TextView) hasViews.internalFindViewById(R.id.channelType));
        channelLocation = ((TextView) hasViews.internalFindViewById(R.id.channelLocation));
        addASensorText = ((TextView) hasViews.internalFindViewById(R.id.addASensorText));
        statusIcon = ((ImageView) hasViews.internalFindViewById(R.id.statusIcon));
        channelName2 = ((TextView) hasViews.internalFindViewById(R.id.channelName2));
        channelType2 = ((TextView) hasViews.internalFindViewById(R.id.channelType2));
        channelLocation2 = ((TextView) hasViews.internalFindViewById(R.id.channelLocation2));
        addASensorText2 = ((TextView) hasViews.internalFindViewById(R.id.addASensorText2));
        rowLayout = hasViews.internalFindViewById(R.id.rowLayout);
        rowLayout2 = hasViews.internalFindViewById(R.id.rowLayout2);
        separator = hasViews.internalFindViewById(R.id.separator);
        chevron = hasViews.internalFindViewById(R.id.chevron);
        chevron2 = hasViews.internalFindViewById(R.id.chevron2);
        notInUse = ((TextView) hasViews.internalFindViewById(R.id.notInUse));
        notInUse2 = ((TextView) hasViews.internalFindViewById(R.id.notInUse2));
        statusIcon2 = ((ImageView) hasViews.internalFindViewById(R.id.statusIcon2));
        // A click listener is attached only when the layout contains that row; without it,
        // rowLayoutClicked is never reached.
        if (rowLayout != null) {
            rowLayout.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    ChannelView_.this.rowLayoutClicked();
                }

            }
            );
        }
        if (rowLayout2 != null) {
            rowLayout2.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    ChannelView_.this.rowLayout2Clicked();
                }

            }
            );
        }
    }

    @Override
    @Subscribe
    public void onMeasurementReading(OnMeasurementReading event) {
        super.onMeasurementReading(event);
    }

}
