/*
 * Creates EditableSensorParameterView rows with their data holder, bus, label and value field in
 * place, and wires text changes in the value field to onValueChanged. The constructor gets the
 * data holder and the bus and registers the view on its own notifier. build's onFinishInflate then
 * inflates item_editable_sensor_parameter once, and the notifier calls onViewChanged to find the
 * fields and attach the watcher. Because bind sets the field's text, every bind also passes
 * through onTextChanged.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditableSensorParameterView_
    extends EditableSensorParameterView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so a second call neither inflates again nor attaches
     * another watcher.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = (new OnViewChangedNotifier());

    public EditableSensorParameterView_(Context context) {
        super(context);
        init_();
    }

    public static EditableSensorParameterView build(Context context) {
        EditableSensorParameterView_ view = (new EditableSensorParameterView_(context));
        view.onFinishInflate();
        return view;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_editable_sensor_parameter, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is restored afterwards, so other views' registrations go to their
        // own notifiers.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataHolder = DataHolder_.getInstance_(getContext());
        bus = OttoBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        parameterTextView = ((TextView) hasViews.internalFindViewById(R.id.parameterTextView));
        editTextValue = ((EditText) hasViews.internalFindViewById(R.id.editTextValue));
        {
            // The watcher is attached only if the layout has the value field. Without one,
            // onValueChanged is never called.
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.editTextValue));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // Fires on every change, including text set by code, so each keystroke can
                    // update the linked bias row through the adapter.
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        EditableSensorParameterView_.this.onValueChanged();
                    }

                    public void afterTextChanged(Editable s) {
                    }

                }
                );
            }
        }
    }

}
