/*
 * Concrete IpRow that inflates ip_row into itself and binds the title, the four input layouts and
 * their inputs. The constructor registers this view on its own notifier. onFinishInflate then
 * inflates the layout once and fires the notifier, which calls onViewChanged to assign the
 * parent's fields and attach listeners. Editor actions on the first three inputs advance focus.
 * Text changes on all four inputs call checkValue, which clamps, trims and may move focus on.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IpRow_
    extends IpRow
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second inflation when onFinishInflate is called both by build and by the framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public IpRow_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For creation in code: calls onFinishInflate directly because no layout inflater does so for
     * an instance made with new.
     */
    public static IpRow build(Context context, AttributeSet attrs) {
        IpRow_ instance = new IpRow_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ip_row, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only for the registration call and then restored, so listener
        // registration goes to this view's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails where the result is
        // assigned.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null here, and these fields are assigned anyway. The parent's methods
        // then dereference them.
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        fieldTextInputLayout1 = ((TextInputLayout) hasViews.internalFindViewById(R.id.fieldTextInputLayout1));
        fieldTextInputLayout2 = ((TextInputLayout) hasViews.internalFindViewById(R.id.fieldTextInputLayout2));
        fieldTextInputLayout3 = ((TextInputLayout) hasViews.internalFindViewById(R.id.fieldTextInputLayout3));
        fieldTextInputLayout4 = ((TextInputLayout) hasViews.internalFindViewById(R.id.fieldTextInputLayout4));
        // Only the first three inputs get editor-action listeners, since the fourth has no field
        // to move to.
        TextView view_fieldInput1 = (TextView) hasViews.internalFindViewById(R.id.fieldInput1);
        TextView view_fieldInput2 = (TextView) hasViews.internalFindViewById(R.id.fieldInput2);
        TextView view_fieldInput3 = (TextView) hasViews.internalFindViewById(R.id.fieldInput3);
        // Returning true consumes the editor action, so the keyboard does nothing beyond the focus
        // change.
        if (view_fieldInput1!= null) {
            view_fieldInput1.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    IpRow_.this.goToNextField(view);
                    return true;
                }
            });
        }
        if (view_fieldInput2 != null) {
            view_fieldInput2 .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    IpRow_.this.goToNextField(view);
                    return true;
                }
            });
        }
        if (view_fieldInput3 != null) {
            view_fieldInput3 .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    IpRow_.this.goToNextField(view);
                    return true;
                }
            });
        }
        // The inputs are fetched again as final locals so each anonymous watcher can reference its
        // own view.
        final TextView text1 = (TextView) hasViews.internalFindViewById(R.id.fieldInput1);
        if (text1!= null) {
            text1.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // checkValue may rewrite the text, which re-enters this watcher once with a
                    // value that needs no further change.
                    IpRow_.this.checkValue(text1);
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
                    IpRow_.this.checkValue(text2);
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
                    IpRow_.this.checkValue(text3);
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

                // The fourth input runs only checkValue. At three characters it calls
                // goToNextField, which has no case for this input, so focus stays put.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    IpRow_.this.checkValue(text4);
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
