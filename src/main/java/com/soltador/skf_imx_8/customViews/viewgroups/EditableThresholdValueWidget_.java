/*
 * Builds the threshold editor view: at construction it reads three relay strings and fetches the
 * shared bus, data holder and preview adapter, and on the first onFinishInflate it inflates
 * R.layout.editable_threshold_value into itself. Inflation fires the notifier, which calls
 * onViewChanged to bind every child view into the superclass fields and route row clicks, switch
 * toggles and the four threshold text fields to superclass handlers. The constructor must run
 * before onFinishInflate, because init_ is where this object registers as the notifier's listener.
 * The two manual-mode setters override the superclass ones only to move the work onto the UI
 * thread or a background thread.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.adapters.PreviewThresholdAdapter_;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of EditableThresholdValueWidget that supplies view lookup (HasViews) and view binding
 * (OnViewChangedListener) for the superclass's fields and handler methods.
 */
public final class EditableThresholdValueWidget_
        extends EditableThresholdValueWidget
        implements HasViews, OnViewChangedListener {


    /**
     * Set on the first onFinishInflate so the layout is never inflated a second time if
     * onFinishInflate runs again, for example once from build() and once more later.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier; the only listener it receives is this widget, registered while init_
     * had it installed as the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public EditableThresholdValueWidget_(Context context) {
        super(context);
        init_();
    }

    public EditableThresholdValueWidget_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Factory for widgets created in code: such views never get onFinishInflate from a layout
     * inflater, so it is called here to inflate the children and bind the fields before the
     * instance is returned.
     */
    public static EditableThresholdValueWidget build(Context context) {
        EditableThresholdValueWidget_ instance = new EditableThresholdValueWidget_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaches the layout's views as children of this widget rather than creating a
            // separate view tree.
            inflate(getContext(), R.layout.editable_threshold_value, this);
            // Must follow inflate: onViewChanged looks children up by id, and before inflation
            // every lookup would return null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs after binding, so the superclass sees its view fields already filled in.
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this instance's notifier the current one so the registration below
        // lands on it; the previous notifier is restored at the end so an enclosing view being
        // built at the same time keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        triggerRelay1 = resources_.getString(R.string.trigger_relay_1);
        triggerRelay2 = resources_.getString(R.string.trigger_relay_2);
        noRelayEnabled = resources_.getString(R.string.no_relay_enabled);
        // These are not views, so unlike the fields bound in onViewChanged they can be set before
        // any layout is inflated.
        bus = OttoBus_.getInstance_(getContext());
        dataHolder = DataHolder_.getInstance_(getContext());
        previewThresholdAdapter = PreviewThresholdAdapter_.getInstance_(getContext(), null);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T, so a view of another class shows up
        // as a ClassCastException at the caller's assignment, not here.
        return (T) findViewById(id);
    }

    public static EditableThresholdValueWidget build(Context context, AttributeSet attrs) {
        EditableThresholdValueWidget_ instance = new EditableThresholdValueWidget_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = (TextView) hasViews.internalFindViewById(R.id.title);
        highDangerGroup = hasViews.internalFindViewById(R.id.highDangerGroup);
        highAlertGroup = hasViews.internalFindViewById(R.id.highAlertGroup);
        lowDangerGroup = hasViews.internalFindViewById(R.id.lowDangerGroup);
        lowAlertGroup = hasViews.internalFindViewById(R.id.lowAlertGroup);
        highDangerInput = (TextInputLayout) hasViews.internalFindViewById(R.id.highDangerInput);
        highAlertInput = (TextInputLayout) hasViews.internalFindViewById(R.id.highAlertInput);
        lowDangerInput = (TextInputLayout) hasViews.internalFindViewById(R.id.lowDangerInput);
        lowAlertInput = (TextInputLayout) hasViews.internalFindViewById(R.id.lowAlertInput);
        highAlertRelay = (TextView) hasViews.internalFindViewById(R.id.highAlertRelay);
        highDangerRelay = (TextView) hasViews.internalFindViewById(R.id.highDangerRelay);
        lowAlertRelay = (TextView) hasViews.internalFindViewById(R.id.lowAlertRelay);
        lowDangerRelay = (TextView) hasViews.internalFindViewById(R.id.lowDangerRelay);
        highDangerUnit = (TextView) hasViews.internalFindViewById(R.id.highDangerUnit);
        highAlertUnit = (TextView) hasViews.internalFindViewById(R.id.highAlertUnit);
        lowAlertUnit = (TextView) hasViews.internalFindViewById(R.id.lowAlertUnit);
        lowDangerUnit = (TextView) hasViews.internalFindViewById(R.id.lowDangerUnit);
        enableDangerRelay = (Switch) hasViews.internalFindViewById(R.id.enableDangerRelay);
        enableAlertRelay = (Switch) hasViews.internalFindViewById(R.id.enableAlertRelay);
        divider = hasViews.internalFindViewById(R.id.divider);
        noThresholdsView = hasViews.internalFindViewById(R.id.noThresholdsView);
        mainGroup = hasViews.internalFindViewById(R.id.mainGroup);
        previewList = (RecyclerView) hasViews.internalFindViewById(R.id.previewList);
        frequenciesRow = (RelativeLayout) hasViews.internalFindViewById(R.id.frequenciesRow);
        if (frequenciesRow != null) {
            // Clicks anywhere on the frequencies row, not on a single child, go to
            // frequenciesRowClicked.
            frequenciesRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditableThresholdValueWidget_.this.frequenciesRowClicked();
                }
            });
        }
        if (enableDangerRelay != null) {
            // Both relay switches pass the toggled button and its new checked state straight to
            // their own superclass handler.
            enableDangerRelay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    EditableThresholdValueWidget_.this.onEnableDangerRelayChange(compoundButton, b);
                }
            });
        }
        if (enableAlertRelay != null) {
            enableAlertRelay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    EditableThresholdValueWidget_.this.onEnableAlertRelayChange(compoundButton, b);
                }
            });
        }
        // The four input fields are not stored; each gets its own watcher that passes the field
        // itself to the shared onTextChanged, so that one method can tell which threshold was
        // edited.
        TextView highDangerInputField = (TextView) hasViews.internalFindViewById(R.id.highDangerInputField);
        {
            final TextView highDangerInputView = highDangerInputField;
            if (highDangerInputView != null) {
                highDangerInputView.addTextChangedListener(new TextWatcher() {
                    @Override

                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Fires on every keystroke with the new text; the before and after
                        // callbacks are left empty.
                        EditableThresholdValueWidget_.this.onTextChanged(highDangerInputView, charSequence);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        TextView highAlertInputField = (TextView) hasViews.internalFindViewById(R.id.highAlertInputField);
        {
            final TextView highAlertInputView = highAlertInputField;
            if (highAlertInputView != null) {
                highAlertInputView.addTextChangedListener(new TextWatcher() {
                    @Override

                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        EditableThresholdValueWidget_.this.onTextChanged(highAlertInputView, charSequence);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        TextView lowAlertInputField = (TextView) hasViews.internalFindViewById(R.id.lowAlertInputField);
        {
            final TextView lowAlertInputView = lowAlertInputField;
            if (lowAlertInputView != null) {
                lowAlertInputView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        EditableThresholdValueWidget_.this.onTextChanged(lowAlertInputView, charSequence);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }
        TextView lowDangerInputField = (TextView) hasViews.internalFindViewById(R.id.lowDangerInputField);
        {
            final TextView lowDangerInputView = lowDangerInputField;

            if (lowDangerInputView != null) {
                lowDangerInputView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        EditableThresholdValueWidget_.this.onTextChanged(lowDangerInputView, charSequence);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }
    }

    @Override
    public void setManualMode(final boolean manualModeOn) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditableThresholdValueWidget_.super.setManualMode(manualModeOn);
            }
        }, 0L);
    }

    @Override
    public void setManualModeWithDelay(final boolean manualModeOn) {
        // Runs the superclass method on the AndroidAnnotations background executor with empty id
        // and serial and no delay; the caller returns without waiting for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditableThresholdValueWidget_.super.setManualModeWithDelay(manualModeOn);
                } catch (Throwable e) {
                    // Anything thrown inside the task is forwarded to the default
                    // uncaught-exception handler so it is reported instead of being lost on the
                    // executor thread.
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
