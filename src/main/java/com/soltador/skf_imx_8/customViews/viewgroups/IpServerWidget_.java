/*
 * Inflates the ip_server_name_widget layout into this widget, finds its child views and hooks them
 * to the behaviour in IpServerWidget. The constructor registers this object with its own
 * OnViewChangedNotifier. onFinishInflate then inflates the layout and notifies, which calls
 * onViewChanged. onViewChanged assigns the view fields, attaches the click and text listeners, and
 * finally fills in the IP row. Code that creates the widget directly should use build, which runs
 * this inflation step; a bare constructor call leaves every view field null.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IpServerWidget_
    extends IpServerWidget
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice if onFinishInflate is reached both from the
     * layout inflater and from build.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public IpServerWidget_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Creating the view in code bypasses the inflater, so onFinishInflate is called here by hand.
     * The returned type is the base class.
     */
    public static IpServerWidget build(Context context, AttributeSet attrs) {
        IpServerWidget_ instance = new IpServerWidget_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflation must come before the notification, since onViewChanged looks up the
            // children by id in what was just added.
            inflate(getContext(), R.layout.ip_server_name_widget, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the shared current one only for the registration call,
        // then restores the previous one, so any enclosing object's notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a child of a different class fails with a ClassCastException at
        // the caller's explicit cast.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is taken from the inflated layout by id; the null checks below guard only the
        // listener blocks.
        serverNameLabel = ((TextView) hasViews.internalFindViewById(R.id.serverNameLabel));
        serverNameField = ((TextInputLayout) hasViews.internalFindViewById(R.id.serverNameField));
        portField = ((TextInputLayout) hasViews.internalFindViewById(R.id.portField));
        ipAddress = ((IpRow) hasViews.internalFindViewById(R.id.ipAddress));
        ipButton = ((RadioButton) hasViews.internalFindViewById(R.id.ipButton));
        serverNameButton = ((RadioButton) hasViews.internalFindViewById(R.id.serverNameButton));
        {
            View view = hasViews.internalFindViewById(R.id.ipButton);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        IpServerWidget_.this.ipButtonClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.serverNameButton);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        IpServerWidget_.this.serverNameButtonClicked();
                    }

                }
                );
            }
        }
        {
            // The watcher is on the inner edit text, not on the portField layout. It calls
            // onPortFieldChanged on every change, including the changes made by setText inside
            // that handler.
            TextView textView = ((TextView) hasViews.internalFindViewById(R.id.portInputField));
            if (textView!= null) {
                textView.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        IpServerWidget_.this.onPortFieldChanged();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                }
                );
            }
        }
        {
            // Any edit of the server name clears the error shown on its layout.
            TextView textView = ((TextView) hasViews.internalFindViewById(R.id.serverNameInputField));
            if (textView!= null) {
                textView.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        IpServerWidget_.this.onServerNameFieldChanged();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                }
                );
            }
        }
        // Runs last because it needs ipAddress, which is only assigned above.
        initializeIp();
    }

}
