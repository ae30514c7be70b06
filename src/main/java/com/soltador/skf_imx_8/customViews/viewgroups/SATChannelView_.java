/*
 * Concrete subclass of SATChannelView that inflates item_sat_channel into itself, fills the
 * annotated view fields, injects the two bus singletons and attaches the click handlers. init_
 * runs in each constructor. onFinishInflate then inflates once and notifies onViewChanged, which
 * does the field lookups. The build methods construct an instance in code and call onFinishInflate
 * themselves, since no layout inflater will. The re-declared Subscribe methods let the bus find
 * the handlers on this class.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnMeasurementReading;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.customViews.AnimatedCheckBox;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnACEnabled;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelModified;
import com.soltador.skf_imx_8.eventSystem.events.OnEditICPModeSet;
import com.soltador.skf_imx_8.eventSystem.events.OnEnableICP;
import com.soltador.skf_imx_8.eventSystem.events.OnSetSATMode;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SATChannelView_
    extends SATChannelView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes any second onFinishInflate call skip inflation, so the layout is never added twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SATChannelView_(Context context) {
        super(context);
        init_();
    }

    public SATChannelView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SATChannelView build(Context context) {
        SATChannelView_ instance = new SATChannelView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as parent attaches the row layout directly under this view.
            inflate(getContext(), R.layout.item_sat_channel, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs only after the fields are filled.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current only while registering, so onViewChanged is tied
        // to its own notifier; the previous notifier is then restored for any enclosing view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both buses come from shared instances keyed on the context, so every row posts to and
        // hears from the same buses.
        bus = OttoBus_.getInstance_(getContext());
        communicationBus = IMxCommunicationBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static SATChannelView build(Context context, AttributeSet attrs) {
        SATChannelView_ instance = new SATChannelView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Runs after inflation; each view is looked up by ID, and click handlers are attached only to
     * the views that exist.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        channelName = ((TextView) hasViews.internalFindViewById(R.id.channelName));
        dcValue = ((TextView) hasViews.internalFindViewById(R.id.dcValue));
        acValue = ((TextView) hasViews.internalFindViewById(R.id.acValue));
        frequencyValue = ((TextView) hasViews.internalFindViewById(R.id.frequencyValue));
        icpIcon = ((ImageView) hasViews.internalFindViewById(R.id.icpIcon));
        dcIcon = ((ImageView) hasViews.internalFindViewById(R.id.dcIcon));
        acIcon = ((ImageView) hasViews.internalFindViewById(R.id.acIcon));
        chevron = ((ImageView) hasViews.internalFindViewById(R.id.chevron));
        icpCheckBox = ((AnimatedCheckBox) hasViews.internalFindViewById(R.id.icpCheckBox));
        separator = ((View) hasViews.internalFindViewById(R.id.separator));
        satGroup = ((LinearLayout) hasViews.internalFindViewById(R.id.satGroup));
        acceptButton = ((CheckBox) hasViews.internalFindViewById(R.id.acceptButton));
        rejectButton = ((CheckBox) hasViews.internalFindViewById(R.id.rejectButton));
        notInUseButton = ((CheckBox) hasViews.internalFindViewById(R.id.notInUseButton));
        // Taps anywhere on the card go to cardClicked, which decides between toggling ICP and
        // opening the channel.
        View view_card = (View) hasViews.internalFindViewById(R.id.card);
        if (view_card!= null) {
            view_card.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    cardClicked();
                }
            });
        }
        // All three evaluation check boxes share onChannelEvaluated, which tells them apart by
        // view ID.
        if (acceptButton!= null) {
            acceptButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onChannelEvaluated(view);
                }
            });
        }
        if (rejectButton!= null) {
            rejectButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onChannelEvaluated(view);
                }
            });
        }
        if (notInUseButton!= null) {
            notInUseButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onChannelEvaluated(view);
                }
            });
        }
    }

    /**
     * Otto finds subscriber methods declared on the registered object's own class, and
     * onAttachedToWindow registers this subclass, so each handler is re-declared here and
     * delegates to the parent.
     */
    @Subscribe
    @Override
    public void setEditMode(OnEditICPModeSet event) {
        super.setEditMode(event);
    }

    @Subscribe
    @Override
    public void onEnableICP(OnEnableICP event) {
        super.onEnableICP(event);
    }

    @Subscribe
    @Override
    public void setACEnabled(OnACEnabled event) {
        super.setACEnabled(event);
    }

    @Subscribe
    @Override
    public void onMeasurement(OnMeasurementReading event) {
        super.onMeasurement(event);
    }

    @Subscribe
    @Override
    public void setSATMode(OnSetSATMode event) {
        super.setSATMode(event);
    }

    @Subscribe
    @Override
    public void onChannelChanged(OnChannelModified event) {
        super.onChannelChanged(event);
    }
}
