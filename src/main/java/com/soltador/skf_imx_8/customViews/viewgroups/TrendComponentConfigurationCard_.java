/*
 * Builds the trend component configuration card, which offers three radio buttons (none, fixed,
 * speed following) with separate fixed and speed-following sections. Construction registers the
 * card with a notifier owned by this instance and loads the three choice labels from resources.
 * The first onFinishInflate inflates R.layout.trend_component_configuration_card and fires the
 * notifier. onViewChanged then binds the radio buttons and both sections with their name, value
 * and threshold row fields. It attaches click handlers that call noneClicked, fixedClicked and
 * speedFollowingClicked, and finally runs afterViewsInjected.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrendComponentConfigurationCard_
        extends TrendComponentConfigurationCard
        implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the card's layout twice when build() and a later onFinishInflate
     * both run.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TrendComponentConfigurationCard_(Context context) {
        super(context);
        init_();
    }

    public TrendComponentConfigurationCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static TrendComponentConfigurationCard build(Context context, AttributeSet attrs) {
        TrendComponentConfigurationCard_ trendComponentConfigurationCard_ = new TrendComponentConfigurationCard_(context, attrs);
        trendComponentConfigurationCard_.onFinishInflate();
        return trendComponentConfigurationCard_;
    }

    public static TrendComponentConfigurationCard build(Context context) {
        TrendComponentConfigurationCard_ trendComponentConfigurationCard_ = new TrendComponentConfigurationCard_(context);
        trendComponentConfigurationCard_.onFinishInflate();
        return trendComponentConfigurationCard_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.trend_component_configuration_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Routes the listener registration into this card's notifier and restores the previous one
        // afterwards. This keeps the registration off any notifier belonging to another object
        // under construction.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Labels are loaded in the constructor, so they are set before inflation and before
        // afterViewsInjected runs.
        noneName = resources_.getString(R.string.frequencies_none);
        fixedName = resources_.getString(R.string.frequencies_fixed);
        speedFollowingName = resources_.getString(R.string.frequencies_speed_following);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        titleView = ((android.widget.TextView) hasViews.internalFindViewById(R.id.titleView));
        none = ((android.widget.RadioButton) hasViews.internalFindViewById(R.id.none));
        fixed = ((android.widget.RadioButton) hasViews.internalFindViewById(R.id.fixed));
        speedFollowing = ((android.widget.RadioButton) hasViews.internalFindViewById(R.id.speedFollowing));
        fixedLayout = ((android.widget.LinearLayout) hasViews.internalFindViewById(R.id.fixedLayout));
        fixedValueField = ((com.soltador.skf_imx_8.customViews.viewgroups.NetworkConfigurationTextField) hasViews.internalFindViewById(R.id.fixedValueField));
        fixedNameField = ((com.soltador.skf_imx_8.customViews.viewgroups.NetworkConfigurationTextField) hasViews.internalFindViewById(R.id.fixedNameField));
        // Rows are looked up by their own IDs. findViewById returns the first match in the tree,
        // so each row ID must occur once in the layout.
        fixedHighDangerRow = ((ThresholdRow) hasViews.internalFindViewById(R.id.fixedHighDangerRow));
        fixedHighAlertRow = ((ThresholdRow) hasViews.internalFindViewById(R.id.fixedHighAlertRow));
        speedFollowingLayout = ((android.widget.LinearLayout) hasViews.internalFindViewById(R.id.speedFollowingLayout));
        speedFollowingValueField = ((com.soltador.skf_imx_8.customViews.viewgroups.NetworkConfigurationTextField) hasViews.internalFindViewById(R.id.speedFollowingValueField));
        speedFollowingNameField = ((com.soltador.skf_imx_8.customViews.viewgroups.NetworkConfigurationTextField) hasViews.internalFindViewById(R.id.speedFollowingNameField));
        speedFollowingHighDangerRow = ((ThresholdRow) hasViews.internalFindViewById(R.id.speedFollowingHighDangerRow));
        speedFollowingHighAlertRow = ((ThresholdRow) hasViews.internalFindViewById(R.id.speedFollowingHighAlertRow));
        speedFollowingNoLinkedChannelText = ((android.widget.TextView) hasViews.internalFindViewById(R.id.speedFollowingNoLinkedChannelText));
        {
            // Looks the radio button up again as a plain View to attach the listener. Because of
            // the null check, a layout without this ID simply gets no handler instead of failing.
            View view = ((View) hasViews.internalFindViewById(R.id.none));
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {

                    public void onClick(View view) {
                        noneClicked();
                    }

                });
            }
        }
        {
            // Same pattern for the fixed choice: a click calls fixedClicked.
            View view = ((View) hasViews.internalFindViewById(R.id.fixed));
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {

                    public void onClick(View view) {
                        fixedClicked();
                    }

                });
            }
        }
        {
            // A click on the speed-following choice calls speedFollowingClicked. As with the
            // others, the handler is attached only if the view exists.
            View view = ((View) hasViews.internalFindViewById(R.id.speedFollowing));
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {

                    public void onClick(View view) {
                        speedFollowingClicked();
                    }

                });
            }
        }
        // Runs after all fields and click handlers are set, so the base class setup can rely on
        // both.
        afterViewsInjected();
    }

}
