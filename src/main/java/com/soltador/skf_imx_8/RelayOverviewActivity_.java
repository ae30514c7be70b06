/*
 * Opens the relay overview screen, wiring injected helpers, intent extras and layout views into
 * the fields declared by RelayOverviewActivity. onCreate injects the helper singletons, reads the
 * extras and calls afterInject before the base onCreate runs. It then sets the layout, whose
 * change notification binds the toolbar, list and empty-state views and calls afterViewsInjected.
 * IntentBuilder_ writes extras under the same keys that injectExtras_ reads back. Snackbar and
 * permission calls are queued on the main thread, and Otto bus events are forwarded to the base
 * class handlers.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.adapters.ChannelCategoryAdapter_;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelRowSelected;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.utils.CacheManager_;
import com.soltador.skf_imx_8.utils.GeneratePDFReports_;
import com.soltador.skf_imx_8.utils.MeasurementReader_;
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

public final class RelayOverviewActivity_
        extends RelayOverviewActivity
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_ and injectExtras_; changing a key here changes both
     * sides together.
     */
    public final static String MEASUREMENT_CONFIGURATION_EXTRA = "measurement_configuration_tag";
    public final static String PREVIEW_MODE_EXTRA = "preview_mode_enabled";
    public final static String RELAY_EXTRA = "relay_type_tag";
    /**
     * Receives the layout-change notification from each setContentView overload and calls
     * onViewChanged on this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity store behind getBean/putBean, keyed by class, so each class holds at most one
     * bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one while injection and the base onCreate
        // run, so listeners registered then attach to it; the previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier swap, so the notification it fires reaches onViewChanged and
        // binds the views.
        setContentView(R.layout.activity_relay_overview);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view whose type does not match the field fails with ClassCastException
        // in onViewChanged.
        return ((T) findViewById(id));
    }

    /**
     * Fills strings and helper fields before the base onCreate runs, so the superclass sees them
     * already set. Extras come last so afterInject sees both helpers and extras.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Registers with the notifier swapped in by onCreate, so onViewChanged fires on every
        // later setContentView.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        relay1Title = resources_.getString(R.string.relay_1);
        relay2Title = resources_.getString(R.string.relay_2);
        relays1Explanation = resources_.getString(R.string.relays1_explanation);
        relays2Explanation = resources_.getString(R.string.relays2_explanation);
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        // The adapter is obtained with a null second argument.
        adapter = ChannelCategoryAdapter_.getInstance_(this, null);
        measurementReader = MeasurementReader_.getInstance_(this);
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after the content is set, so replacing the layout re-binds the
        // views and runs afterViewsInjected again.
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
     * Entry points for starting this screen; each returns a builder on which extras are set before
     * starting.
     */
    public static RelayOverviewActivity_.IntentBuilder_ intent(Context context) {
        return new RelayOverviewActivity_.IntentBuilder_(context);
    }

    public static RelayOverviewActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RelayOverviewActivity_.IntentBuilder_(fragment);
    }

    public static RelayOverviewActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new RelayOverviewActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Returns null for a class that was never put, and casts without checking.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null, because the cast passes null through.
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        channelList = ((RecyclerView) hasViews.internalFindViewById(R.id.channelList));
        emptyStateTextView = ((AppCompatTextView) hasViews.internalFindViewById(R.id.emptyStateTextView));
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button acts like the back button and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // Only keys present in the bundle overwrite fields, so an absent extra leaves the field at
        // its default or at the value from an earlier intent.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MEASUREMENT_CONFIGURATION_EXTRA)) {
                // Read as a Parcelable to match the cast in
                // IntentBuilder_.measurementConfiguration.
                measurementConfiguration = ((MeasurementConfiguration) extras_.getParcelable(MEASUREMENT_CONFIGURATION_EXTRA));
            }
            if (extras_.containsKey(PREVIEW_MODE_EXTRA)) {
                previewMode = extras_.getBoolean(PREVIEW_MODE_EXTRA);
            }
            if (extras_.containsKey(RELAY_EXTRA)) {
                // Read as a Serializable, matching how IntentBuilder_.relay stores the enum-typed
                // value.
                relay = ((MeasurementPoint.Relay) extras_.getSerializable(RELAY_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras after replacing the intent, so the fields follow the newest intent.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Results for this request code go to onChannelModified; any other code is left to the
            // superclass only.
            case 10008:
                onChannelModified(resultCode, data);
                break;
        }
    }

    @Override
    public void showSnackbar(final String message) {
        // Queues the base call on the main thread with zero delay, so it can be called from any
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RelayOverviewActivity_.super.showSnackbar(message);
            }

        }, 0);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus snackbarStatus) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RelayOverviewActivity_.super.showSnackbar(message, snackbarStatus);
            }

        }, 0);
    }

    @Override
    void requestRuntimePermission(final String permissionName) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RelayOverviewActivity_.super.requestRuntimePermission(permissionName);
            }

        }, 0);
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

    @Subscribe
    public void onChannelRowSelected(OnChannelRowSelected event) {
        super.onChannelRowSelected(event);
    }

    /**
     * Builds the launch intent for this activity and remembers which fragment, if any, should
     * receive the result.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RelayOverviewActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as context, so the fragment must already be
            // attached.
            super(fragment.getActivity(), RelayOverviewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), RelayOverviewActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starts from the support fragment first, then from the platform fragment, then from
            // an Activity context. A context that is not an Activity can only start the screen
            // without a result, and the request code is dropped.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ != null) {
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

        public RelayOverviewActivity_.IntentBuilder_ measurementConfiguration(MeasurementConfiguration measurementConfiguration) {
            // Cast to Parcelable so the value is stored under the extra that injectExtras_ reads
            // with getParcelable.
            return ((RelayOverviewActivity_.IntentBuilder_) super.extra(RelayOverviewActivity_.MEASUREMENT_CONFIGURATION_EXTRA, ((Parcelable) measurementConfiguration)));
        }

        public RelayOverviewActivity_.IntentBuilder_ previewMode(boolean previewMode) {
            return ((RelayOverviewActivity_.IntentBuilder_) super.extra(RelayOverviewActivity_.PREVIEW_MODE_EXTRA, previewMode));
        }

        public RelayOverviewActivity_.IntentBuilder_ relay(MeasurementPoint.Relay relay) {
            return ((RelayOverviewActivity_.IntentBuilder_) super.extra(RelayOverviewActivity_.RELAY_EXTRA, relay));
        }

    }

}
