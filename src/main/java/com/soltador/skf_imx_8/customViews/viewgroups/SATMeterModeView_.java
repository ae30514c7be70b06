/*
 * Builds the meter-mode view from the sat_meter_mode layout and assigns its fields through the
 * AndroidAnnotations view-change callbacks. Construction runs init_, which puts this instance's
 * notifier in place so that its own registration lands there. init_ then fetches the bus and both
 * adapters and restores the previous notifier. Inflation happens once, in onFinishInflate, which
 * then notifies this view so that onViewChanged looks up the child views and attaches the AC
 * switch listener. The build factories call onFinishInflate themselves for views created in code.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.adapters.MeterModeAdapter_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SATMeterModeView_
    extends SATMeterModeView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops the layout from being inflated twice when onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SATMeterModeView_(Context context) {
        super(context);
        init_();
    }

    public SATMeterModeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SATMeterModeView build(Context context) {
        SATMeterModeView_ instance = new SATMeterModeView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.sat_meter_mode, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // super.onFinishInflate runs on every call, after the children exist.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier returns the notifier that was current, so the static register call below
        // adds this view to its own notifier. The previous notifier is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(getContext());
        digitalChannelAdapter = MeterModeAdapter_.getInstance_(getContext(), null);
        analogChannelAdapter = MeterModeAdapter_.getInstance_(getContext(), null);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static SATMeterModeView build(Context context, AttributeSet attrs) {
        SATMeterModeView_ instance = new SATMeterModeView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        digitalChannelList = ((RecyclerView) hasViews.internalFindViewById(R.id.digitalChannelList));
        analogChannelList = ((RecyclerView) hasViews.internalFindViewById(R.id.analogChannelList));
        acLabel = hasViews.internalFindViewById(R.id.acLabel);
        frequencyLabel = hasViews.internalFindViewById(R.id.frequencyLabel);
        {
            View view = hasViews.internalFindViewById(R.id.acSwitch);
            // The switch listener is attached only if the layout has an acSwitch view. Toggling
            // the switch forwards to acSwitchCheckedChanged.
            if (view!= null) {
                ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SATMeterModeView_.this.acSwitchCheckedChanged(((CompoundButton) buttonView), isChecked);
                    }

                }
                );
            }
        }
    }

}
