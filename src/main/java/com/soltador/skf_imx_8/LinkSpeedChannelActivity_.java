/*
 * Wires LinkSpeedChannelActivity to its layout, the shared singletons, an adapter and its intent
 * extras. onCreate installs this activity's own OnViewChangedNotifier around init_, which
 * registers the activity, fills the inherited fields, reads the extras and then calls afterInject.
 * The later setContentView fires onViewChanged, which looks up the toolbar and list and calls
 * afterViewsInjected. The channel list and the original selected channel number arrive as extras,
 * written by IntentBuilder_ and read back by injectExtras_, at creation and again whenever
 * setIntent replaces the intent.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.utils.CacheManager_;
import com.soltador.skf_imx_8.utils.GeneratePDFReports_;
import com.soltador.skf_imx_8.utils.SessionTimer_;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LinkSpeedChannelActivity_
    extends LinkSpeedChannelActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder's setters and by injectExtras_. Changing a key on only
     * one side silently stops the value from being delivered.
     */
    public final static String CHANNELS_EXTRA = "channel_list_tag";
    public final static String ORIGINAL_SELECTED_CHANNEL_NUMBER_EXTRA = "channel_number_tag";
    /**
     * Receives the listener registered in init_ and is notified after each setContentView
     * overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must bracket init_, because registerOnViewChangedListener adds to whichever
        // notifier is current at that moment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView fires onViewChanged here, so afterViewsInjected runs at
        // the end of onCreate.
        setContentView(R.layout.activity_link_speed_channel);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        // The adapter is obtained before the extras are read and before afterInject, like the
        // other injected fields.
        adapter = SpeedChannelAdapter_.getInstance_(this, null);
        // The extras are read before afterInject and long before the views exist. channels and
        // originalSelectedChannelNumber are therefore already set when afterViewsInjected runs.
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the view is attached, so the lookups in onViewChanged see the new layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Usage:
     * LinkSpeedChannelActivity_.intent(this).channels(list).originalSelectedChannelNumber(n), then
     * a start call.
     */
    public static LinkSpeedChannelActivity_.IntentBuilder_ intent(Context context) {
        return new LinkSpeedChannelActivity_.IntentBuilder_(context);
    }

    public static LinkSpeedChannelActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LinkSpeedChannelActivity_.IntentBuilder_(fragment);
    }

    public static LinkSpeedChannelActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new LinkSpeedChannelActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> clazz) {
        // Returns null when no bean of that class has been put.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        speedChannelList = hasViews.internalFindViewById(R.id.speedChannelList);
        // Called after the three lookups, so the toolbar and list are set before it uses them.
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        switch (itemId_) {
            case android.R.id.home:
                // The up arrow calls onBackPressed directly, and the event is consumed here.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // With no extras bundle at all, both fields keep whatever values they already had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is checked separately. Without the containsKey test, getInt would return 0
            // for a missing key and overwrite a previous channel number, for example 5, with 0.
            if (extras_.containsKey(CHANNELS_EXTRA)) {
                channels = extras_.getParcelableArrayList(CHANNELS_EXTRA);
            }
            if (extras_.containsKey(ORIGINAL_SELECTED_CHANNEL_NUMBER_EXTRA)) {
                originalSelectedChannelNumber = extras_.getInt(ORIGINAL_SELECTED_CHANNEL_NUMBER_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras from the replacement intent. Only keys present in the new intent
        // overwrite the current field values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String message) {
        // Queues the superclass call on the main thread with an empty task id and no delay, so
        // callers on any thread can show a snackbar.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LinkSpeedChannelActivity_.super.showSnackbar(message);
            }

        }
        , 0L);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus status) {
        // Same main-thread queueing as the one-argument overload, with the status passed through
        // unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LinkSpeedChannelActivity_.super.showSnackbar(message, status);
            }

        }
        , 0L);
    }

    @Override
    void requestRuntimePermission(final String permissionNeeded) {
        // The permission request is queued on the main thread, so it happens after this method
        // returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LinkSpeedChannelActivity_.super.requestRuntimePermission(permissionNeeded);
            }

        }
        , 0L);
    }

    @Subscribe
    public void onSessionExpired(OnSessionExpired event) {
        super.onSessionExpired(event);
    }

    @Subscribe
    public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded event) {
        super.onCommunicationPermissionNeeded(event);
    }

    @Subscribe
    public void onMeasurementEvent(OnMeasurementEvent event) {
        super.onMeasurementEvent(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LinkSpeedChannelActivity_.IntentBuilder_>
    {

        /**
         * Only the constructor that was used sets one of these. startForResult routes the request
         * through that fragment so the result comes back to it.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LinkSpeedChannelActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, since its getActivity() becomes the builder's
            // context.
            super(fragment.getActivity(), LinkSpeedChannelActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LinkSpeedChannelActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of precedence is support fragment, then platform fragment, then an Activity
            // context. A non-Activity Context cannot receive a result, so it just starts the
            // activity and the request code is lost.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored under CHANNELS_EXTRA and read back in injectExtras_ with getParcelableArrayList.
         */
        public LinkSpeedChannelActivity_.IntentBuilder_ channels(ArrayList<Channel> channels) {
            return super.extra(CHANNELS_EXTRA, channels);
        }

        /**
         * Stored as an int under ORIGINAL_SELECTED_CHANNEL_NUMBER_EXTRA and read back with getInt,
         * but only when the key is present.
         */
        public LinkSpeedChannelActivity_.IntentBuilder_ originalSelectedChannelNumber(int originalSelectedChannelNumber) {
            return super.extra(ORIGINAL_SELECTED_CHANNEL_NUMBER_EXTRA, originalSelectedChannelNumber);
        }

    }

}
