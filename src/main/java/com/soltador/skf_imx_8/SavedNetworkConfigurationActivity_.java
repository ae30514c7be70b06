/*
 * Completes SavedNetworkConfigurationActivity by supplying its shared services, view fields,
 * main-thread dispatch and a launch-intent builder. onCreate makes this activity's notifier
 * current, runs init_ (services, then afterInject) and the parent onCreate, restores the previous
 * notifier, then sets the layout. Setting the layout triggers onViewChanged, which binds eleven
 * views and calls afterViewsInjected, the step that reads the device data. Unlike the
 * monitoring-setup counterpart, no intent extras are read: the configuration comes only from
 * dataHolder.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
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

public final class SavedNetworkConfigurationActivity_
    extends SavedNetworkConfigurationActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This notifier is told about each content change, and it then calls onViewChanged on this
     * activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed store for putBean/getBean. An unknown class yields null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current first ensures the registration inside init_ attaches here.
        // Putting the old one back keeps the swap local to this onCreate call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent onCreate, and the overridden setContentView then
        // runs view binding. The parent's view-dependent code therefore belongs in
        // afterViewsInjected, not in onCreate.
        setContentView(R.layout.activity_saved_network_configuration);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast. A mismatched target type fails with ClassCastException at the caller.
        return ((T) findViewById(id));
    }

    /**
     * Every service field is set before afterInject. dataHolder is the only one afterViewsInjected
     * needs, and it is ready long before views are bound.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The parent call runs first, so the views exist when the listener looks them up.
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
     * Each overload records a different launcher, and startForResult later chooses between them.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public <T >T getBean(Class<T> beanClazz) {
        return ((T) beans_.get(beanClazz));
    }

    @Override
    public <T >void putBean(Class<T> beanClazz, T bean) {
        beans_.put(beanClazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All eleven fields are assigned before afterViewsInjected. Any id missing from the layout
        // leaves its field null, and setText or setVisibility on it would then throw there.
        mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        ipText = hasViews.internalFindViewById(R.id.ipText);
        subnetMaskText = hasViews.internalFindViewById(R.id.subnetMaskText);
        gatewayText = hasViews.internalFindViewById(R.id.gatewayText);
        dnsText = hasViews.internalFindViewById(R.id.dnsText);
        timeSyncTitle = hasViews.internalFindViewById(R.id.timeSyncTitle);
        ntpTitle = hasViews.internalFindViewById(R.id.ntpTitle);
        ntpText = hasViews.internalFindViewById(R.id.ntpText);
        timeSyncExplanation = hasViews.internalFindViewById(R.id.timeSyncExplanation);
        separator = hasViews.internalFindViewById(R.id.separator);
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the toolbar acts as back and consumes the event. Other items go to the
        // parent.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showSnackbar(final String message) {
        // The snackbar is queued to the main thread with zero delay, so background callers can use
        // it. The critical snackbar from afterViewsInjected also takes this route.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SavedNetworkConfigurationActivity_.super.showSnackbar(message);
            }

        }
        , 0);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus snackbarStatus) {
        // Same main-thread queueing for the variant with a status. The message and status are
        // captured as finals for the Runnable.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SavedNetworkConfigurationActivity_.super.showSnackbar(message, snackbarStatus);
            }

        }
        , 0);
    }

    /**
     * The permission request is also queued to the main thread before the parent handles it.
     */
    @Override
    void requestRuntimePermission(final String permission) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SavedNetworkConfigurationActivity_.super.requestRuntimePermission(permission);
            }

        }
        , 0);
    }

    @Subscribe
    @Override
    public void onSessionExpired(OnSessionExpired event) {
        super.onSessionExpired(event);
    }

    @Subscribe
    @Override
    public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded permissionEvent) {
        super.onCommunicationPermissionNeeded(permissionEvent);
    }

    @Subscribe
    @Override
    public void onMeasurementEvent(OnMeasurementEvent event) {
        super.onMeasurementEvent(event);
    }

    /**
     * Builds the launch intent for this activity. No extra setter exists because the screen reads
     * its data from dataHolder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        /**
         * Whatever Context is given becomes the launcher, and a non-Activity context starts
         * without a result.
         */
        public IntentBuilder_(Context context) {
            super(context, SavedNetworkConfigurationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity is taken here, so the fragment must already be
            // attached.
            super(fragment.getActivity(), SavedNetworkConfigurationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SavedNetworkConfigurationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment wins, then the platform fragment, then an Activity context. A
            // plain Context starts without a result, dropping requestCode. Every path passes
            // lastOptions.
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
            // The returned starter always wraps the context, including when a fragment launched
            // the activity.
            return new PostActivityStarter(context);
        }

    }

}
