/*
 * Subclass of ChannelsAndRelaysActivity that supplies its services, intent extras, views and
 * click, menu and result routing. onCreate installs this instance's OnViewChangedNotifier, runs
 * init_ to fill the singleton fields and read the extras, then calls the base onCreate and
 * restores the previous notifier. Next it inflates the layout, which triggers onViewChanged to
 * bind views, attach the relay click listeners and call afterViewsInjected. Snackbar and
 * permission calls are moved onto the UI thread, and the Otto handlers are re-declared so the bus
 * finds them on this class. IntentBuilder_ writes the same four extras that injectExtras_ reads
 * back.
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
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.adapters.ChannelCategoryAdapter_;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelRowSelected;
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

public final class ChannelsAndRelaysActivity_ extends ChannelsAndRelaysActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by IntentBuilder_, which writes them, and by injectExtras_, which
     * reads them, so changing a value here changes both sides together.
     */
    public final static String MEASUREMENT_CONFIGURATION_EXTRA = "measurement_configuration_tag";
    public final static String PREVIEW_MODE_EXTRA = "preview_mode_enabled";
    public final static String CONFIGURATION_MODE_EXTRA = "configuration_tag";
    public final static String TEMPLATE_MODE_EXTRA = "template_mode_enabled";
    /**
     * Owned by this instance and made the process-wide current notifier only for the duration of
     * onCreate, so that init_ registers this activity on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity bean storage for BeanHolder, keyed by class; each key holds at most one value,
     * and a later putBean replaces the earlier one.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The replace, init_ and restore steps must stay in this order:
        // registerOnViewChangedListener in init_ attaches to whichever notifier is current, and
        // restoring afterwards keeps this activity off any outer notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after super.onCreate means the fields set in init_ are ready before
        // onViewChanged and afterViewsInjected run.
        setContentView(R.layout.activity_channels_and_relays);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged; it returns null when the id is not in the inflated layout.
        return findViewById(id);
    }

    /**
     * Services are assigned before injectExtras_, and both before afterInject, so afterInject can
     * use the services and the extras but no views yet. The adapter instance is obtained with a
     * null second argument.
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
        adapter = ChannelCategoryAdapter_.getInstance_(this, null);
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Views are bound only after the base class has installed the content, so every
        // setContentView overload notifies after calling super.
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
     * Entry points for launching this screen from an activity or other context, from a platform
     * fragment, or from an AndroidX fragment; the fragment variants let startForResult deliver the
     * result to that fragment.
     */
    public static ChannelsAndRelaysActivity_.IntentBuilder_ intent(Context context) {
        return new ChannelsAndRelaysActivity_.IntentBuilder_(context);
    }

    public static ChannelsAndRelaysActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ChannelsAndRelaysActivity_.IntentBuilder_(fragment);
    }

    public static ChannelsAndRelaysActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ChannelsAndRelaysActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Unchecked cast of the stored value; an absent key returns null from the HashMap.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null; only the two relay views are
        // checked before use.
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        relayListView = hasViews.internalFindViewById(R.id.relayListView);
        channelList = ((RecyclerView) hasViews.internalFindViewById(R.id.channelList));
        View view_relay1View = hasViews.internalFindViewById(R.id.relay1View);
        View view_relay2View = hasViews.internalFindViewById(R.id.relay2View);
        // The click listener is attached only when the relay view exists, and it forwards to the
        // base relay1View handler; relay2View below follows the same pattern.
        if (view_relay1View!= null) {
            view_relay1View.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChannelsAndRelaysActivity_.this.relay1View();
                }

            }
            );
        }
        if (view_relay2View!= null) {
            view_relay2View.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChannelsAndRelaysActivity_.this.relay2View();
                }

            }
            );
        }
        // Called last, so the base class sees every view field already assigned.
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = (item.getItemId());
        // The home arrow acts like the back button and the configure item opens threshold
        // settings; both report the event as consumed, and any other item goes to the base class.
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
            return true;
            case R.id.configure:
                goToThresholdSettings();
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // A missing bundle or key leaves the field at its current value, so a flag not passed
        // keeps its default false rather than being reset.
        if (extras_!= null) {
            if (extras_.containsKey(MEASUREMENT_CONFIGURATION_EXTRA)) {
                measurementConfiguration = ((MeasurementConfiguration) extras_.getParcelable(MEASUREMENT_CONFIGURATION_EXTRA));
            }
            if (extras_.containsKey(PREVIEW_MODE_EXTRA)) {
                previewMode = extras_.getBoolean(PREVIEW_MODE_EXTRA);
            }
            if (extras_.containsKey(CONFIGURATION_MODE_EXTRA)) {
                configurationMode = extras_.getBoolean(CONFIGURATION_MODE_EXTRA);
            }
            if (extras_.containsKey(TEMPLATE_MODE_EXTRA)) {
                templateMode = extras_.getBoolean(TEMPLATE_MODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading extras here makes a replacement intent update the mode flags and the
        // configuration as well.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class runs first, then request codes 10005, 10006 and 10008 go to their
        // handlers; any other code is ignored here.
        switch (requestCode) {
            case 10005:
                onDefaultThresholdsSet(resultCode, data);
                break;
            case 10006:
                onSensorAdded(resultCode, data);
                break;
            case 10008:
                onChannelModified(resultCode, data);
                break;
        }
    }

    @Override
    public void showSnackbar(final String message) {
        // The base snackbar call is handed to UiThreadExecutor with no delay, so callers on
        // background threads reach the UI on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChannelsAndRelaysActivity_.super.showSnackbar(message);
            }

        }
        , 0L);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChannelsAndRelaysActivity_.super.showSnackbar(message, status);
            }

        }
        , 0L);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        // Permission requests are likewise moved onto the main thread before the base
        // implementation runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChannelsAndRelaysActivity_.super.requestRuntimePermission(permission);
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

    @Override
    @Subscribe
    public void onChannelRowSelected(OnChannelRowSelected event) {
        super.onChannelRowSelected(event);
    }

    /**
     * Fluent builder over ActivityIntentBuilder that targets this activity and remembers which
     * kind of caller will start it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChannelsAndRelaysActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChannelsAndRelaysActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), ChannelsAndRelaysActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ChannelsAndRelaysActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launchers are tried in this order: AndroidX fragment, platform fragment, activity
            // context, and finally any other context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped and the activity is started plainly.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain a transition on the starting context.
            return new PostActivityStarter(context);
        }

        public ChannelsAndRelaysActivity_.IntentBuilder_ measurementConfiguration(MeasurementConfiguration measurementConfiguration) {
            // Stored as a Parcelable so that injectExtras_ can read it back with getParcelable
            // under the same key.
            return super.extra(MEASUREMENT_CONFIGURATION_EXTRA, ((Parcelable) measurementConfiguration));
        }

        public ChannelsAndRelaysActivity_.IntentBuilder_ previewMode(boolean previewMode) {
            return super.extra(PREVIEW_MODE_EXTRA, previewMode);
        }

        public ChannelsAndRelaysActivity_.IntentBuilder_ configurationMode(boolean configurationMode) {
            return super.extra(CONFIGURATION_MODE_EXTRA, configurationMode);
        }

        public ChannelsAndRelaysActivity_.IntentBuilder_ templateMode(boolean templateMode) {
            return super.extra(TEMPLATE_MODE_EXTRA, templateMode);
        }

    }

}
