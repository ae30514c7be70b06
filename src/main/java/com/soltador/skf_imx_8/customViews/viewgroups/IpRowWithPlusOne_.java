/*
 * Concrete IpRowWithPlusOne that inflates ip_row_with_plus_one into itself and wires up its views
 * and listeners. The constructor runs init_, which registers for the view callback, fetches the
 * bus instance and subscribes this row to it. onFinishInflate then inflates the layout once and
 * fires the notifier, which calls onViewChanged to assign the title, the four input layouts and
 * the button and to attach listeners. Editor actions on the first three inputs move focus forward,
 * and every text change runs checkValue. Changes to the fourth input also update whether the
 * button is enabled.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnPlusOne;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IpRowWithPlusOne_
    extends IpRowWithPlusOne
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation when onFinishInflate runs both from build and from the
     * framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public IpRowWithPlusOne_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Used for creation in code; it calls onFinishInflate itself because no inflater does so for
     * an instance made with new.
     */
    public static IpRowWithPlusOne build(Context context, AttributeSet attrs) {
        IpRowWithPlusOne_ instance = new IpRowWithPlusOne_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ip_row_with_plus_one, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is current only while the listener registers, and the previous
        // notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(getContext());
        // Runs after bus is assigned, because subscribe registers with that bus.
        subscribe();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the layout lacks that id. The fields are assigned
        // regardless, while listener setup below is skipped for any missing view.
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        fieldTextInputLayout1 = ((TextInputLayout) hasViews.internalFindViewById(R.id.fieldTextInputLayout1));
        fieldTextInputLayout2 = ((TextInputLayout) hasViews.internalFindViewById(R.id.fieldTextInputLayout2));
        fieldTextInputLayout3 = ((TextInputLayout) hasViews.internalFindViewById(R.id.fieldTextInputLayout3));
        fieldTextInputLayout4 = ((TextInputLayout) hasViews.internalFindViewById(R.id.fieldTextInputLayout4));
        plusOneButton = ((ImageButton) hasViews.internalFindViewById(R.id.plusOneButton));
        TextView view_fieldInput1 = (TextView) hasViews.internalFindViewById(R.id.fieldInput1);
        TextView view_fieldInput2 = (TextView) hasViews.internalFindViewById(R.id.fieldInput2);
        TextView view_fieldInput3 = (TextView) hasViews.internalFindViewById(R.id.fieldInput3);
        // A click goes through plusOneButtonClicked, which posts the bus event instead of
        // incrementing directly.
        if (plusOneButton!= null) {
            plusOneButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    IpRowWithPlusOne_.this.plusOneButtonClicked();
                }
            });
        }
        if (view_fieldInput1!= null) {
            // Returning true marks every editor action as handled, so focus moves as goToNextField
            // decides and nothing else happens.
            view_fieldInput1.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    IpRowWithPlusOne_.this.goToNextField(view);
                    return true;
                }
            });
        }
        if (view_fieldInput2 != null) {
            view_fieldInput2 .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    IpRowWithPlusOne_.this.goToNextField(view);
                    return true;
                }
            });
        }
        if (view_fieldInput3 != null) {
            view_fieldInput3 .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    IpRowWithPlusOne_.this.goToNextField(view);
                    return true;
                }
            });
        }
        // The inputs are looked up again as final locals so the anonymous watchers can capture
        // them.
        final TextView text1 = (TextView) hasViews.internalFindViewById(R.id.fieldInput1);
        if (text1!= null) {
            text1.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    IpRowWithPlusOne_.this.checkValue(text1);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        final TextView text2 = (TextView) hasViews.internalFindViewById(R.id.fieldInput2);
        if (text2!= null) {
            text2 .addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    IpRowWithPlusOne_.this.checkValue(text2);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        final TextView text3 = (TextView) hasViews.internalFindViewById(R.id.fieldInput3);
        if (text3!= null) {
            text3.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    IpRowWithPlusOne_.this.checkValue(text3);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        final TextView text4 = (TextView) hasViews.internalFindViewById(R.id.fieldInput4);
        if (text4!= null) {
            text4.addTextChangedListener(new TextWatcher() {

                // checkValue runs before checkPlusOneButton, so the button sees the clamped text.
                // For example, a typed "300" is first rewritten to "255", which then disables the
                // button.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    IpRowWithPlusOne_.this.checkValue(text4);
                    IpRowWithPlusOne_.this.checkPlusOneButton(text4);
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

    @Override
    @Subscribe
    public void onPlusOne(OnPlusOne onPlusOne) {
        super.onPlusOne(onPlusOne);
    }

}
