/*
 * Builds a SensorRow from code. The constructor sets up the bus and registers the row for view
 * changes; build then inflates single_choice_card once, and the notifier calls onViewChanged,
 * which looks up the child views, attaches the row click and finally calls initialize. The bus is
 * set in the constructor, before the row can be attached to a window, so the register call in
 * onAttachedToWindow has a bus to use.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SensorRow_
        extends SensorRow
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SensorRow_(Context context) {
        super(context);
        init_();
    }

    /**
     * Rows built in code never pass through XML inflation, so onFinishInflate is called by hand to
     * inflate the layout.
     */
    public static SensorRow build(Context context) {
        SensorRow_ instance = new SensorRow_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated twice if onFinishInflate runs again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.single_choice_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Puts this row's notifier in place so the listener is registered on it, then restores the
        // previous notifier so views built around this one keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        rowText = ((TextView) hasViews.internalFindViewById(R.id.rowText));
        extraSpacingBottom = ((View) hasViews.internalFindViewById(R.id.extraSpacingBottom));
        chevron = ((ImageView) hasViews.internalFindViewById(R.id.chevron));
        View view_row = hasViews.internalFindViewById(R.id.row);
        // The click listener is attached only if the layout contains a row view.
        if (view_row!= null) {
            view_row.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    rowClicked();
                }
            });
        }
        // Runs last because it uses title and chevron, which are only set by the lookups above.
        initialize();
    }
}
