/*
 * Inflates the sat_report_pdf_row layout into a SATReportPDFRow once and fills its five TextView
 * fields from it. The constructors register this row on its own notifier through init_.
 * onFinishInflate inflates the layout and then notifies; that runs onViewChanged, which looks up
 * the views and then calls afterViewsInjected$app_skfRelease, so that method sees every field
 * assigned. The build factories call onFinishInflate directly for rows created in code.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SATReportPDFRow_
    extends SATReportPDFRow
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SATReportPDFRow_(Context context) {
        super(context);
        init_();
    }

    public SATReportPDFRow_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SATReportPDFRow build(Context context) {
        SATReportPDFRow_ instance = new SATReportPDFRow_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // alreadyInflated_ keeps a second onFinishInflate call from adding the layout's children
        // again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.sat_report_pdf_row, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Putting this instance's notifier in place makes the static register call below target
        // it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static SATReportPDFRow build(Context context, AttributeSet attrs) {
        SATReportPDFRow_ instance = new SATReportPDFRow_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        textViewTitle = ((TextView) hasViews.internalFindViewById(R.id.textViewTitle));
        textViewDCValue = ((TextView) hasViews.internalFindViewById(R.id.textViewDCValue));
        textViewACValue = ((TextView) hasViews.internalFindViewById(R.id.textViewACValue));
        textViewPowerValue = ((TextView) hasViews.internalFindViewById(R.id.textViewPowerValue));
        textViewStatusValue = ((TextView) hasViews.internalFindViewById(R.id.textViewStatusValue));
        // Runs last, after every field above has been assigned.
        afterViewsInjected$app_skfRelease();
    }

}
