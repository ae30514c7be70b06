/*
 * Sets up ConnectionMethodActivity before and after its base onCreate. Before it, the shared
 * singletons are set and two extras are read from the intent: the network configuration as a
 * Parcelable and the monitoring setup as a Serializable. After it, the layout is set, and the
 * resulting onViewChanged binds the main layout, toolbar and connection card, then calls
 * afterViews. The toolbar's home item goes through onBackPressed, and snackbar and permission
 * calls are posted to the main thread. Bus events arrive through handlers declared here and are
 * passed to the base. IntentBuilder_ writes both extras with the types injectExtras_ reads them
 * back as.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.customViews.viewgroups.IMxConnectionMethodCard;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.NetworkConfiguration;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.utils.CacheManager_;
import com.soltador.skf_imx_8.utils.GeneratePDFReports_;
import com.soltador.skf_imx_8.utils.SessionTimer_;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the singletons, the network configuration and monitoring setup extras and the views
 * into ConnectionMethodActivity, and re-declares its bus handlers. The extra keys must match those
 * used by DeviceConfigurationActivity, which starts this screen for result 10012.
 */
public final class ConnectionMethodActivity_
    extends ConnectionMethodActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys tie IntentBuilder_ to injectExtras_; with a key that does not match, the field
     * stays unset.
     */
    public final static String CONFIG_EXTRA = "network_configuration_tag";
    public final static String MONITORING_SETUP_EXTRA = "monitor_setup_tag";
    /**
     * Listeners reach this notifier only while it is swapped in during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity bean store; getBean gives null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ go to this instance's notifier. The old
        // notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the beans and the extras are set before the base
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This triggers onViewChanged and afterViews, which fills the card from config and
        // monitoringSetup.
        setContentView(R.layout.activity_connection_method);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // T is inferred from the call site, so a view of another type fails with
        // ClassCastException where the result is assigned.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Has to happen while the private notifier is current, or onViewChanged would never be
        // called.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        // Extras are read after the beans and before afterInject, so afterInject can already use
        // config and monitoringSetup.
        injectExtras_();
        afterInject();
    }

    /**
     * Each overload notifies listeners, so replacing the layout rebinds the views and reruns
     * afterViews.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * Only intents built here start the subclass, so only they get the injection in onCreate.
     */
    public static ConnectionMethodActivity_.IntentBuilder_ intent(Context context) {
        return new ConnectionMethodActivity_.IntentBuilder_(context);
    }

    /**
     * With a framework fragment, startForResult delivers the result to that fragment.
     */
    public static ConnectionMethodActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ConnectionMethodActivity_.IntentBuilder_(fragment);
    }

    /**
     * With a support fragment, startForResult delivers the result there, ahead of any other
     * target.
     */
    public static ConnectionMethodActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ConnectionMethodActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    /**
     * connectionMethodCard is not null-checked here. If the layout lacks it, afterViews fails.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        connectionMethodCard = ((IMxConnectionMethodCard) hasViews.internalFindViewById(R.id.connectionMethodCard));
        // Runs on every notify, so each setContentView call binds the three views again and
        // repeats afterViews.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = (item.getItemId());
        // Home acts as back, so the selection is put into the result there too. Other items go
        // to super.
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
            // Returning true marks the home press as handled, so the base never sees it.
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fields change only for keys that are present. config is read as a Parcelable and
     * monitoringSetup as a Serializable, matching the overloads the caller writes them with.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(CONFIG_EXTRA)) {
                // If the key is present but holds null, config becomes null.
                config = ((NetworkConfiguration) extras_.getParcelable(CONFIG_EXTRA));
            }
            if (extras_.containsKey(MONITORING_SETUP_EXTRA)) {
                monitoringSetup = ((Device.MonitoringSetup) extras_.getSerializable(MONITORING_SETUP_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads both extras from the new intent. A key missing from it leaves the earlier value
        // in place.
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String message) {
        // Posted to the main thread's queue, so a background caller can show a snackbar; it
        // appears after this method returns, not during it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConnectionMethodActivity_.super.showSnackbar(message);
            }

        }
        , 0L);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConnectionMethodActivity_.super.showSnackbar(message, status);
            }

        }
        , 0L);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        // Permission requests are posted to the main thread the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConnectionMethodActivity_.super.requestRuntimePermission(permission);
            }

        }
        , 0L);
    }

    @Override
    @Subscribe
    public void onSessionExpired(OnSessionExpired event) {
        super.onSessionExpired(event);
    }

    @Override
    @Subscribe
    public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded event) {
        super.onCommunicationPermissionNeeded(event);
    }

    @Override
    @Subscribe
    public void onMeasurementEvent(OnMeasurementEvent event) {
        super.onMeasurementEvent(event);
    }

    /**
     * Launch builder for this screen. startForResult sends the result to the support fragment if
     * set, otherwise the framework fragment, otherwise an activity context.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConnectionMethodActivity_.IntentBuilder_>
    {

        /**
         * The constructor chosen sets at most one of these.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ConnectionMethodActivity_.class);
        }

        /**
         * The fragment's activity is the context the intent is built with.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ConnectionMethodActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ConnectionMethodActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // Without an activity, nothing can receive the result, so the screen is
                        // simply started and requestCode is unused.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Lets the caller set a transition on the context after the start.
            return new PostActivityStarter(context);
        }

        /**
         * NetworkConfiguration is both Parcelable and Serializable; the cast picks the Parcelable
         * overload that injectExtras_ reads back.
         */
        public ConnectionMethodActivity_.IntentBuilder_ config(NetworkConfiguration config) {
            return super.extra(CONFIG_EXTRA, ((Parcelable) config));
        }

        public ConnectionMethodActivity_.IntentBuilder_ monitoringSetup(Device.MonitoringSetup monitoringSetup) {
            // Stored through the Serializable overload, which injectExtras_ reads back with
            // getSerializable.
            return super.extra(MONITORING_SETUP_EXTRA, monitoringSetup);
        }

    }

}
