/*
 * Subclass of SATDetailActivity that supplies at runtime what the parent's annotations declare:
 * shared singleton beans, intent extras, view references, click listeners, main-thread dispatch
 * and bus subscriptions. onCreate installs its own view notifier, injects beans and extras and
 * runs afterInject before the parent's onCreate. It then restores the previous notifier and sets
 * the layout, which fires onViewChanged to bind the views and finally call initialize. The nested
 * IntentBuilder_ writes the same extra keys that injectExtras_ reads, so a caller building the
 * intent and this activity agree on every value passed in.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.dataModels.IMxMeasurementPoint;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.customViews.viewgroups.DetailSATView;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.SATChannelValues;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelModified;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.utils.CacheManager_;
import com.soltador.skf_imx_8.utils.GeneratePDFReports_;
import com.soltador.skf_imx_8.utils.MeasurementReader_;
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

public final class SATDetailActivity_
    extends SATDetailActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Public key names for the intent extras. injectExtras_ and IntentBuilder_ repeat these
     * strings as literals, so changing a constant here alone does not change the key actually
     * written or read.
     */
    public static final String ANALOG_VALUES_EXTRA = "analog_sat_channel_values_tag";
    public static final String CHANNEL_EXTRA = "channel_tag";
    public static final String DIGITAL_VALUES_EXTRA = "digital_sat_channel_values_tag";
    public static final String MEASUREMENT_CONFIGURATION_EXTRA = "measurement_configuration_tag";
    /**
     * Key for the list of IMxMeasurementPoint objects, read into measurementPoints.
     */
    public static final String MEASUREMENT_POINTS_EXTRA = "sat_dbids";
    public static final String REGULAR_CONFIGURATION_EXTRA = "regular_measurement_configuration_tag";
    public static final String SAT_ENABLE_AC_HZ_EXTRA = "sat_enable_ac_hz";
    /**
     * Notifier owned by this activity. It is made current only for the span of init_ plus the
     * parent's onCreate, and every setContentView overload fires it so onViewChanged rebinds the
     * views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity bean store keyed by class, so it holds at most one bean per class. putBean
     * replaces any earlier bean for the same class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so the registerOnViewChangedListener call
        // inside init_ attaches to it. The returned notifier is kept so it can be put back below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so beans and extras are already set, and afterInject has
        // already run, when the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores whatever notifier was current before, so listeners registered later elsewhere
        // do not land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout is what triggers onViewChanged. View fields are therefore still null
        // during super.onCreate and become usable only after this line.
        setContentView(R.layout.activity_sat_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Plain Activity lookup; returns null when the id is not in the current layout.
        return findViewById(id);
    }

    /**
     * Order matters here. The listener is registered first, then each bean is fetched as a
     * singleton bound to this context, then extras are read. afterInject comes last so that hook
     * sees both the beans and the extras.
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
        measurementReader = MeasurementReader_.getInstance_(this);
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the content is replaced. Calling one again
        // rebinds every view field, reattaches the click listeners and runs initialize again.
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
     * Entry points for building a launch intent from a Context, a platform Fragment or an AndroidX
     * Fragment. The fragment variants let a result come back to that fragment.
     */
    public static SATDetailActivity_.IntentBuilder_ intent(Context context) {
        return new SATDetailActivity_.IntentBuilder_(context);
    }

    public static SATDetailActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SATDetailActivity_.IntentBuilder_(fragment);
    }

    public static SATDetailActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new SATDetailActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends Object> T getBean(Class<T> clazz) {
        // Unchecked cast of the stored object. Returns null for a class that was never put.
        return ((T)(beans_.get(clazz)));
    }

    @Override
    public<T extends Object> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the view with that id has that type; a mismatch throws
        // ClassCastException. An id missing from the layout just leaves the field null.
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        dig1 = ((DetailSATView) hasViews.internalFindViewById(R.id.dig1));
        dig2 = ((DetailSATView) hasViews.internalFindViewById(R.id.dig2));
        dig3 = ((DetailSATView) hasViews.internalFindViewById(R.id.dig3));
        dig4 = ((DetailSATView) hasViews.internalFindViewById(R.id.dig4));
        ana1 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana1));
        ana2 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana2));
        ana3 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana3));
        ana4 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana4));
        ana5 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana5));
        ana6 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana6));
        ana7 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana7));
        ana8 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana8));
        ana9 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana9));
        ana10 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana10));
        ana11 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana11));
        ana12 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana12));
        ana13 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana13));
        ana14 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana14));
        ana15 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana15));
        ana16 = ((DetailSATView) hasViews.internalFindViewById(R.id.ana16));
        // These three fields are assigned without a cast, so the view type is inferred from the
        // field's declared type.
        nextChannelButton = hasViews.internalFindViewById(R.id.nextChannelButton);
        prevChannelButton = hasViews.internalFindViewById(R.id.prevChannelButton);
        generateSATReport = hasViews.internalFindViewById(R.id.generateSATReport);
        currentChannelName = ((TextView) hasViews.internalFindViewById(R.id.currentChannelName));
        {
            // A listener is attached only when the view exists, and its click forwards to the
            // parent's handler. generateSATReport is bound but gets no listener here.
            View view = hasViews.internalFindViewById(R.id.prevChannelButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SATDetailActivity_.this.prevChannelButtonClicked();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.nextChannelButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SATDetailActivity_.this.nextChannelButtonClicked();
                    }
                }
                );
            }
        }
        // Called only after every view field and both listeners are in place, so initialize can
        // rely on them.
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key. Returning true marks the item as handled;
        // every other item goes to the parent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With no extras at all, nothing changes. Each field is overwritten only when its key is
     * present, so a missing key keeps the field's current value, either its default or a value
     * from an earlier intent.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("measurement_configuration_tag")) {
                measurementConfiguration = ((MeasurementConfiguration) extras_.getParcelable("measurement_configuration_tag"));
            }
            if (extras_.containsKey("channel_tag")) {
                channel = ((Channel) extras_.getParcelable("channel_tag"));
            }
            if (extras_.containsKey("sat_dbids")) {
                // The list type is not checked against the declared field type. Whatever
                // Parcelable list was stored under this key is assigned.
                measurementPoints = extras_.getParcelableArrayList("sat_dbids");
            }
            if (extras_.containsKey("sat_enable_ac_hz")) {
                // The boolean is read only when present, so a missing key leaves satEnableAcHz as
                // it was rather than forcing false.
                satEnableAcHz = extras_.getBoolean("sat_enable_ac_hz");
            }
            if (extras_.containsKey("digital_sat_channel_values_tag")) {
                digitalValues = extras_.getParcelableArrayList("digital_sat_channel_values_tag");
            }
            if (extras_.containsKey("analog_sat_channel_values_tag")) {
                analogValues = extras_.getParcelableArrayList("analog_sat_channel_values_tag");
            }
            if (extras_.containsKey("regular_measurement_configuration_tag")) {
                regularConfiguration = ((MeasurementConfiguration) extras_.getParcelable("regular_measurement_configuration_tag"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // super.setIntent must run first so getIntent returns the new intent when extras are
        // re-read. Keys absent from the new intent keep their old field values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String message) {
        // Posts the parent's snackbar call to the main thread with no delay and an empty id. The
        // caller, on any thread, returns without waiting for the snackbar to appear.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SATDetailActivity_.super.showSnackbar(message);
            }
        }
        , 0L);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus status) {
        // Same main-thread hand-off as the single-argument overload, carrying the status as well.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SATDetailActivity_.super.showSnackbar(message, status);
            }
        }
        , 0L);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        // The permission request is also moved to the main thread before the parent handles it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SATDetailActivity_.super.requestRuntimePermission(permission);
            }
        }
        , 0L);
    }

    @Override
    @Subscribe
    public void onSessionExpired(OnSessionExpired onSessionExpired) {
        super.onSessionExpired(onSessionExpired);
    }

    @Override
    @Subscribe
    public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded onCommunicationPermissionNeeded) {
        super.onCommunicationPermissionNeeded(onCommunicationPermissionNeeded);
    }

    @Override
    @Subscribe
    public void onMeasurementEvent(OnMeasurementEvent onMeasurementEvent) {
        super.onMeasurementEvent(onMeasurementEvent);
    }

    @Override
    @Subscribe
    public void onChannelModified(OnChannelModified onChannelModified) {
        super.onChannelModified(onChannelModified);
    }

    /**
     * Builder for the intent that opens this activity. When it is built from a fragment it
     * remembers that fragment, so startForResult can route the result back there.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SATDetailActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SATDetailActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity becomes the context used to create the intent.
            super(fragment.getActivity(), SATDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SATDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses the launcher in a fixed order: the AndroidX fragment, then the platform
            // fragment, then the Activity context. The first one that is set wins.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive results, so the request code is
                        // dropped and a plain start is done.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the context so the caller can chain a transition after the launch.
            return new PostActivityStarter(context);
        }

        public SATDetailActivity_.IntentBuilder_ measurementConfiguration(MeasurementConfiguration measurementConfiguration) {
            // The Parcelable cast picks the Parcelable overload of extra, and the value is stored
            // under the same literal key that injectExtras_ reads.
            return super.extra("measurement_configuration_tag", (Parcelable) measurementConfiguration);
        }

        public SATDetailActivity_.IntentBuilder_ channel(Channel channel) {
            return super.extra("channel_tag", (Parcelable) channel);
        }

        public SATDetailActivity_.IntentBuilder_ measurementPoints(ArrayList<IMxMeasurementPoint> measurementPoints) {
            // Puts the list under the key that injectExtras_ reads back into measurementPoints.
            return super.extra("sat_dbids", measurementPoints);
        }

        public SATDetailActivity_.IntentBuilder_ satEnableAcHz(boolean satEnableAcHz) {
            // Stored as a boolean extra and read back with getBoolean.
            return super.extra("sat_enable_ac_hz", satEnableAcHz);
        }

        public SATDetailActivity_.IntentBuilder_ digitalValues(ArrayList<SATChannelValues> digitalValues) {
            // Digital and analog value lists use separate keys, so each is read back into its own
            // field.
            return super.extra("digital_sat_channel_values_tag", digitalValues);
        }

        public SATDetailActivity_.IntentBuilder_ analogValues(ArrayList<SATChannelValues> analogValues) {
            return super.extra("analog_sat_channel_values_tag", analogValues);
        }

        public SATDetailActivity_.IntentBuilder_ regularConfiguration(MeasurementConfiguration regularConfiguration) {
            // A second configuration with its own key, read into regularConfiguration separately
            // from measurementConfiguration.
            return super.extra("regular_measurement_configuration_tag", (Parcelable) regularConfiguration);
        }

    }

}
