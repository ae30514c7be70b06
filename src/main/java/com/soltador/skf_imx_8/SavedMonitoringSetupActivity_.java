/*
 * Builds the monitoring-setup screen on top of SavedMonitoringSetupActivity by supplying its
 * shared services, its view fields and a NetworkConfiguration taken from the launching intent.
 * onCreate makes this activity's notifier current, runs init_, calls the parent onCreate, then
 * restores the previous notifier. init_ fills the service fields, reads the intent extras and then
 * calls afterInject. Setting the layout afterwards fires onViewChanged, which binds every view
 * field and only then calls afterViewsInjected. Snackbar and permission calls are queued to the
 * main thread, and IntentBuilder_ writes the extra that injectExtras_ reads back.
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

import androidx.core.app.ActivityCompat;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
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

public final class SavedMonitoringSetupActivity_
    extends SavedMonitoringSetupActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Shared key: the builder's networkConfiguration() writes the extra under this name and
     * injectExtras_ reads it back, so the two sides only meet while both use this constant.
     */
    public final static String NETWORK_CONFIGURATION_EXTRA = "network_configuration_tag";
    /**
     * Every setContentView overload notifies this object, and its listener (this activity,
     * registered in init_) then binds the view fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Objects are looked up by their exact Class key. getBean returns null for a class that was
     * never put, and putBean replaces any earlier entry for the same class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap has to happen before init_ so that registerOnViewChangedListener attaches to
        // this activity's notifier. Restoring the old notifier afterwards leaves the shared static
        // slot as it was before this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent onCreate. This overridden setContentView then
        // triggers onViewChanged, so the view fields stay null until this line runs.
        setContentView(R.layout.activity_monitoring_setup);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. If the caller's target type doesn't match the real view, the
        // ClassCastException appears at the caller's assignment, not here.
        return ((T) findViewById(id));
    }

    /**
     * Order matters here. Services and extras are assigned before afterInject, so afterInject can
     * already use bus, dataHolder and networkConfiguration. It cannot use any views, because those
     * are bound later.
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
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The parent call comes first, so the views exist before the listener looks them up by id.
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
     * The three overloads differ only in which object will later start the activity (see
     * startForResult).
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
        // A lookup gives null when the layout lacks that id. afterViewsInjected runs once, after
        // all ten fields are assigned.
        mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        ipTitle = hasViews.internalFindViewById(R.id.ipTitle);
        ipText = hasViews.internalFindViewById(R.id.ipText);
        portText = hasViews.internalFindViewById(R.id.portText);
        failoverTitle = hasViews.internalFindViewById(R.id.failoverTitle);
        failoverIpTitle = hasViews.internalFindViewById(R.id.failoverIpTitle);
        failoverIpText = hasViews.internalFindViewById(R.id.failoverIpText);
        failoverPortTitle = hasViews.internalFindViewById(R.id.failoverPortTitle);
        failoverPortText = hasViews.internalFindViewById(R.id.failoverPortText);
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up arrow behaves like the back button and consumes the event. Every
        // other item goes to the parent.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // With no extras, or with no entry under the key, networkConfiguration keeps whatever
        // value it already had.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NETWORK_CONFIGURATION_EXTRA)) {
                networkConfiguration = ((NetworkConfiguration) extras_.getParcelable(NETWORK_CONFIGURATION_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent runs injectExtras_ again. If the new intent lacks the key, the old
        // configuration is kept rather than cleared.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String message) {
        // The call is queued on the main thread with zero delay, so callers on any thread may use
        // it. The parent's snackbar code then runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SavedMonitoringSetupActivity_.super.showSnackbar(message);
            }

        }
        , 0);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus snackbarStatus) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SavedMonitoringSetupActivity_.super.showSnackbar(message, snackbarStatus);
            }

        }
        , 0);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        // Same main-thread hand-off as the snackbar calls, applied to the parent's package-private
        // permission request.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SavedMonitoringSetupActivity_.super.requestRuntimePermission(permission);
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
     * Builds the launch intent for this activity class and carries the extras and options used by
     * startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SavedMonitoringSetupActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), SavedMonitoringSetupActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SavedMonitoringSetupActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // For example, a builder made from a support fragment delivers the result to that
            // fragment's onActivityResult. A builder made from a Service context just starts the
            // activity, and the result is never returned.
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
            // The starter always wraps the context, even when a fragment did the launching.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ networkConfiguration(NetworkConfiguration networkConfiguration) {
            // The cast makes the call resolve to the Parcelable overload of extra, which is the
            // type getParcelable expects on the reading side.
            return super.extra(NETWORK_CONFIGURATION_EXTRA, ((Parcelable) networkConfiguration));
        }

    }

}
