/*
 * Concrete detail card for the item_sat_detail layout: it inflates that layout into itself, looks
 * up the child views the parent classes use, wires click handlers and supplies the two event
 * buses. Construction runs init_, which briefly installs this instance's notifier, registers
 * itself as its listener and fetches both bus singletons. onFinishInflate later inflates the
 * layout once and fires the notifier, which calls onViewChanged to fill the view fields before the
 * parent's onFinishInflate runs. The @Subscribe overrides only forward to the parent, so the bus
 * finds handlers declared on this class itself.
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

public final class DetailSATView_
    extends DetailSATView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure the layout is inflated at most once, however many times onFinishInflate runs.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DetailSATView_(Context context) {
        super(context);
        init_();
    }

    public DetailSATView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * An instance created in code gets no onFinishInflate call from the framework, so build
     * triggers it to inflate and bind the views before returning.
     */
    public static DetailSATView build(Context context) {
        DetailSATView_ instance = new DetailSATView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaches the layout's children to this view. The lookups in onViewChanged only find
            // anything after this step.
            inflate(getContext(), R.layout.item_sat_detail, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent runs after the fields are bound, so its own setup can use them.
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is swapped in only while registering, then the previous one is
        // restored so other registrations go to their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The bus fields are inherited. They are set here in the constructor, before any inflation
        // or event handling.
        bus = OttoBus_.getInstance_(getContext());
        communicationBus = IMxCommunicationBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong type fails with ClassCastException at the
        // caller's assignment.
        return ((T) findViewById(id));
    }

    public static DetailSATView build(Context context, AttributeSet attrs) {
        DetailSATView_ instance = new DetailSATView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is missing from the inflated layout. Fields are
        // assigned regardless, and only the click targets below are null-checked.
        channelName = ((TextView) hasViews.internalFindViewById(R.id.channelName));
        dcValue = ((TextView) hasViews.internalFindViewById(R.id.dcValue));
        acValue = ((TextView) hasViews.internalFindViewById(R.id.acValue));
        frequencyValue = ((TextView) hasViews.internalFindViewById(R.id.frequencyValue));
        icpIcon = ((ImageView) hasViews.internalFindViewById(R.id.icpIcon));
        dcIcon = ((ImageView) hasViews.internalFindViewById(R.id.dcIcon));
        acIcon = ((ImageView) hasViews.internalFindViewById(R.id.acIcon));
        chevron = ((ImageView) hasViews.internalFindViewById(R.id.chevron));
        icpCheckBox = ((AnimatedCheckBox) hasViews.internalFindViewById(R.id.icpCheckBox));
        separator = hasViews.internalFindViewById(R.id.separator);
        satGroup = ((LinearLayout) hasViews.internalFindViewById(R.id.satGroup));
        acceptButton = ((CheckBox) hasViews.internalFindViewById(R.id.acceptButton));
        rejectButton = ((CheckBox) hasViews.internalFindViewById(R.id.rejectButton));
        notInUseButton = ((CheckBox) hasViews.internalFindViewById(R.id.notInUseButton));
        acCommentView = ((TextView) hasViews.internalFindViewById(R.id.acCommentView));
        dcCommentView = ((TextView) hasViews.internalFindViewById(R.id.dcCommentView));
        dcLabel = ((TextView) hasViews.internalFindViewById(R.id.dcLabel));
        acLabel = ((TextView) hasViews.internalFindViewById(R.id.acLabel));
        pt1000DegreeUnitLabel = ((TextView) hasViews.internalFindViewById(R.id.pt1000DegreeUnitLabel));
        pt1000DegreeValueLabel = ((TextView) hasViews.internalFindViewById(R.id.pt1000DegreeValueLabel));
        pt1000VoltageValueLabel = ((TextView) hasViews.internalFindViewById(R.id.pt1000VoltageValueLabel));
        acGroup = hasViews.internalFindViewById(R.id.acGroup);
        dcGroup = hasViews.internalFindViewById(R.id.dcGroup);
        commentLabel = hasViews.internalFindViewById(R.id.commentLabel);
        separator1 = hasViews.internalFindViewById(R.id.separator1);
        satPT1000Info = hasViews.internalFindViewById(R.id.satPT1000Info);
        // Tapping anywhere on the card goes to cardClicked.
        View view = hasViews.internalFindViewById(R.id.card);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailSATView_.this.cardClicked();
                }
            });
        }
        if (acceptButton!= null) {
            // Accept, reject and not-in-use all call onChannelEvaluated, which receives the
            // clicked view so it can tell them apart.
            acceptButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailSATView_.this.onChannelEvaluated(view);
                }
            });
        }
        if (rejectButton!= null) {
            rejectButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailSATView_.this.onChannelEvaluated(view);
                }
            });
        }
        if (notInUseButton!= null) {
            notInUseButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailSATView_.this.onChannelEvaluated(view);
                }
            });
        }
    }

    @Override
    @Subscribe
    public void setEditMode(OnEditICPModeSet event) {
        super.setEditMode(event);
    }

    @Override
    @Subscribe
    public void onEnableICP(OnEnableICP event) {
        super.onEnableICP(event);
    }

    @Override
    @Subscribe
    public void setACEnabled(OnACEnabled event) {
        super.setACEnabled(event);
    }

    /**
     * Forwarding keeps DetailSATView's override, so analog cards refresh their comment text after
     * the parent handles each reading.
     */
    @Override
    @Subscribe
    public void onMeasurement(OnMeasurementReading event) {
        super.onMeasurement(event);
    }

    @Override
    @Subscribe
    public void setSATMode(OnSetSATMode event) {
        super.setSATMode(event);
    }

    /**
     * Channel modification events reach the parent's handler unchanged through this redeclared
     * subscription.
     */
    @Override
    @Subscribe
    public void onChannelChanged(OnChannelModified event) {
        super.onChannelChanged(event);
    }

}
