/*
 * Turns the details card into a working view: it inflates the imx_details_card layout into itself,
 * binds the child views into inherited fields, and wires click and text-change listeners. The
 * constructor runs init_ first, which registers this object on its own notifier, fills the bus
 * field and calls afterInject. Later, the first onFinishInflate inflates the layout and fires that
 * notifier. That notifier runs onViewChanged, which looks up the views, attaches the listeners and
 * ends with afterViewsInjected. onPlusOne is redeclared with Otto's @Subscribe so the bus finds
 * the handler on this class.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnPlusOne;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;

public final class IMxDetailsCard_
    extends IMxDetailsCard
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice when onFinishInflate is reached both from build
     * and again later.
     */
    private boolean alreadyInflated_ = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public IMxDetailsCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static IMxDetailsCard build(Context context, AttributeSet attrs) {
        IMxDetailsCard_ instance = new IMxDetailsCard_(context, attrs);
        // A card created in code is not finished by the framework, so build drives inflation and
        // view binding itself before returning.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.imx_details_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one so the registration below lands on it;
        // the previous one is put back afterwards, so views built later register elsewhere.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The bus is set before afterInject so that method can already use it.
        bus = OttoBus_.getInstance_(getContext());
        afterInject();
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the layout lacks the id, which is why the listener wiring
        // below checks for null.
        nameTitle = hasViews.internalFindViewById(R.id.nameTitle);
        imxIdField = hasViews.internalFindViewById(R.id.imxIdField);
        imxNameField = hasViews.internalFindViewById(R.id.imxNameField);
        plusOneButton = hasViews.internalFindViewById(R.id.plusOneButton);
        if (plusOneButton!= null) {
            plusOneButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    plusOneButtonClicked();
                }
            });
        }
        {
            // Every edit to the imxId text view calls onTextChange, once per character change, not
            // once per finished input.
            View view = hasViews.internalFindViewById(R.id.imxId);
            if (view!= null) {
                ((TextView) view).addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        onTextChange();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imxName);
            if (view!= null) {
                ((TextView) view).addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        onImxNameFieldChange();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                }
                );
            }
        }
        // Runs only after every field and listener above is in place.
        afterViewsInjected();
    }

    @Override
    @Subscribe
    public void onPlusOne(OnPlusOne event) {
        super.onPlusOne(event);
    }

}
