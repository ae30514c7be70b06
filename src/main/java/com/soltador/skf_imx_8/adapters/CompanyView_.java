/*
 * Creates CompanyView rows whose two text fields come from the item_company layout. The
 * constructor registers the view as a listener on its own notifier. build then calls
 * onFinishInflate, which inflates the layout once and notifies the listener, so onViewChanged
 * looks up both text views by id. A view made with the constructor alone has null fields until
 * onFinishInflate runs.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CompanyView_
    extends CompanyView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = (new OnViewChangedNotifier());

    public CompanyView_(Context context) {
        super(context);
        init_();
    }

    public static CompanyView build(Context context) {
        CompanyView_ view = (new CompanyView_(context));
        view.onFinishInflate();
        return view;
    }

    public void onFinishInflate() {
        // A second onFinishInflate call skips inflation, so the layout is not added twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_company, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        textViewCompanyName = ((TextView) hasViews.internalFindViewById(R.id.textViewCompanyName));
        textViewCompanyRole = ((TextView) hasViews.internalFindViewById(R.id.textViewCompanyRole));
    }

}
