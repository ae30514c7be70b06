/*
 * Concrete FirmwareView built through build(Context), which constructs the view and then calls
 * onFinishInflate to inflate item_firmware into it. The constructor injects the OttoBus and
 * registers the view as a listener on its own OnViewChangedNotifier. Inflation then triggers
 * onViewChanged, which looks up the child views by id. It also attaches click listeners that call
 * infoImage and buttonInstall.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FirmwareView_
    extends FirmwareView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FirmwareView_(Context context) {
        super(context);
        init_();
    }

    public static FirmwareView build(Context context) {
        FirmwareView_ instance = new FirmwareView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen once even if onFinishInflate runs again, so the layout's
        // children are not added twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_firmware, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the registration below goes to it, then restores
        // the previous one so an enclosing view still under construction keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's assigned type decides T, so a wrong type only fails where
        // the result is used.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rowLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rowLayout));
        infoImage = ((ImageView) hasViews.internalFindViewById(R.id.infoImage));
        channelName = ((TextView) hasViews.internalFindViewById(R.id.channelName));
        buttonInstall = ((Button) hasViews.internalFindViewById(R.id.buttonInstall));
        // A missing id leaves the field null, and the listener is attached only when the view
        // exists.
        if (buttonInstall!= null) {
            buttonInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirmwareView_.this.buttonInstall();
                }
            });
        }
        if (infoImage!= null) {
            infoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirmwareView_.this.infoImage();
                }
            });
        }
    }

}
