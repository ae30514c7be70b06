/*
 * Builds the summary page view. The constructor registers this object as a listener on its own
 * OnViewChangedNotifier and fetches the DataHolder_ instance. The first onFinishInflate call then
 * inflates R.layout.sumary_page_view into this view and fires the notifier, which calls
 * onViewChanged. That method looks up each child by ID and stores it in the fields inherited from
 * SummaryView, so those fields stay null until inflation has run. build() gives the same sequence
 * for code that creates the view directly instead of from XML.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataholder.DataHolder_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SummaryView_
        extends SummaryView
        implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure the layout is added only once, even when build() calls onFinishInflate and it is
     * reached again later. A second call only goes on to super.onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Notifier owned by this instance; only the listener registered during init_ is told when this
     * view's children exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SummaryView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Creates the view from code. Calling onFinishInflate here does the inflation and field
     * binding that would otherwise follow XML inflation, so the returned view is ready to use.
     */
    public static SummaryView build(Context context, AttributeSet attrs) {
        SummaryView_ summaryView_ = new SummaryView_(context, attrs);
        summaryView_.onFinishInflate();
        return summaryView_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.sumary_page_view, this);
            // Must come after inflate: onViewChanged finds children by ID, and before the layout
            // is attached every lookup would return null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current. This swap routes
        // the registration into this view's own notifier, and the restore on the last line puts
        // the previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        // dataHolder is assigned in the constructor, before inflation, so it is already set when
        // the layout is inflated and the fields are bound.
        dataHolder = DataHolder_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Called by the notifier after inflation. Each found child is cast to its field's type, so an
     * ID that resolves to a view of another type throws ClassCastException. An ID absent from the
     * layout leaves its field null.
     */
    public void onViewChanged(HasViews hasViews) {
        textViewFirmware = (android.widget.TextView) hasViews.internalFindViewById(R.id.textViewFirmware);
        networkErrorText = ((android.widget.TextView) hasViews.internalFindViewById(R.id.networkErrorText));
        textViewNetworkconfiguration = ((android.widget.TextView) hasViews.internalFindViewById(R.id.textViewNetworkconfiguration));
        textViewConnectionMethodValue = ((android.widget.TextView) hasViews.internalFindViewById(R.id.textViewConnectionMethodValue));
        textViewiMxIDValue = ((android.widget.TextView) hasViews.internalFindViewById(R.id.textViewiMxIDValue));
        textViewMonitoringSetup = ((android.widget.TextView) hasViews.internalFindViewById(R.id.textViewMonitoringSetup));
        firmwareTextView = ((android.widget.TextView) hasViews.internalFindViewById(R.id.firmwareTextView));
        textViewModbusConfiguration = ((android.widget.TextView) hasViews.internalFindViewById(R.id.textViewModbusConfiguration));
        modbusSubtext = ((android.widget.TextView) hasViews.internalFindViewById(R.id.modbusSubtext));
        measurementConfigurationSubtext = ((android.widget.TextView) hasViews.internalFindViewById(R.id.measurementConfigurationSubtext));
        footerText = ((android.widget.TextView) hasViews.internalFindViewById(R.id.footerText));
        idView = ((android.widget.RelativeLayout) hasViews.internalFindViewById(R.id.idView));
        monitoringSetupView = ((android.widget.RelativeLayout) hasViews.internalFindViewById(R.id.monitoringSetupView));
        networkConfigurationView = ((android.widget.RelativeLayout) hasViews.internalFindViewById(R.id.networkConfigurationView));
        firmwareView = ((android.widget.RelativeLayout) hasViews.internalFindViewById(R.id.firmwareView));
        measurementView = ((android.widget.RelativeLayout) hasViews.internalFindViewById(R.id.measurementView));
        modbusView = ((android.widget.RelativeLayout) hasViews.internalFindViewById(R.id.modbusView));
        monitoringSetupChevron = ((android.widget.ImageView) hasViews.internalFindViewById(R.id.monitoringSetupChevron));
        networkConfigurationChevron = ((android.widget.ImageView) hasViews.internalFindViewById(R.id.networkConfigurationChevron));
        modbusChevron = ((android.widget.ImageView) hasViews.internalFindViewById(R.id.modbusChevron));
        measurementConfigurationChevron = ((android.widget.ImageView) hasViews.internalFindViewById(R.id.measurementConfigurationChevron));
        monitoringSetupTitle = hasViews.internalFindViewById(R.id.monitoringSetupTitle);
        monitoringSetupSeparator = hasViews.internalFindViewById(R.id.monitoringSetupSeparator);
    }

}
