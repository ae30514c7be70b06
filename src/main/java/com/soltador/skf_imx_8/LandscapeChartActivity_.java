/*
 * Sets up the landscape chart screen in a fixed order. onCreate first installs this activity's own
 * view notifier and runs init_, which fills the helper fields and then reads the intent extras.
 * After the base onCreate, setContentView inflates the layout, and the notifier calls
 * onViewChanged, which binds the views and runs afterViewsInjected. IntentBuilder_ writes each
 * extra under the same key that injectExtras_ reads it back from. Snackbar and permission requests
 * are handed to the main thread, so any thread may call them.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.customViews.viewgroups.ChartCard;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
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

/**
 * Injects the singletons, the views and the channel, measurement point, chart type and SAT mode
 * extras into LandscapeChartActivity, and re-declares its bus handlers. The extra keys must match
 * those used by ChartsActivity and SATChartsActivity.
 */
public final class LandscapeChartActivity_ extends LandscapeChartActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are written by IntentBuilder_ and read by injectExtras_, so both sides must use
     * the same constant; renaming one string alone leaves the field unset.
     */
    public final static String CHANNEL_EXTRA = "channel_tag";
    public final static String MEASUREMENT_POINT_EXTRA = "measurement_point_tag";
    public final static String CHART_TYPE_EXTRA = "chart_type_tag";
    public final static String SAT_MODE_EXTRA = "sat_mode_tag";
    /**
     * Collects this activity as a listener in init_ and tells it about the views after each
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class; getBean returns null for a class that was never
     * put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps the static notifier so that the registration in init_ lands on this activity's
        // notifier; the old one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the helpers and the extras are already in place when the
        // base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This triggers onViewChanged and afterViewsInjected. chartCard is only bound from here
        // on, before onResume requests readings for it.
        setContentView(R.layout.activity_landscape_chart);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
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
        measurementReader = MeasurementReader_.getInstance_(this);
        // Extras come before afterInject, so afterInject already sees the values from the intent.
        injectExtras_();
        afterInject();
    }

    /**
     * Each overload notifies listeners, so replacing the layout rebinds chartCard and reruns
     * afterViewsInjected.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the layout is set, so the lookups in onViewChanged can find the new
        // views.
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

    public static LandscapeChartActivity_.IntentBuilder_ intent(Context context) {
        return new LandscapeChartActivity_.IntentBuilder_(context);
    }

    public static LandscapeChartActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LandscapeChartActivity_.IntentBuilder_(fragment);
    }

    public static LandscapeChartActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new LandscapeChartActivity_.IntentBuilder_(supportFragment);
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
     * chartCard is not null-checked here. If the layout lacks it, afterViewsInjected fails.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        chartCard = ((ChartCard) hasViews.internalFindViewById(R.id.chartCard));
        afterViewsInjected();
    }

    /**
     * Fields change only for keys that are present. The chart type is read as a Serializable and
     * the SAT mode as a boolean, matching the overloads the callers write them with.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // getExtras is null for an intent without extras; every field then keeps its default, and
        // satMode stays false.
        if (extras_!= null) {
            if (extras_.containsKey(CHANNEL_EXTRA)) {
                channel = ((Channel) extras_.getParcelable(CHANNEL_EXTRA));
            }
            if (extras_.containsKey(MEASUREMENT_POINT_EXTRA)) {
                measurementPoint = ((MeasurementPoint) extras_.getParcelable(MEASUREMENT_POINT_EXTRA));
            }
            if (extras_.containsKey(CHART_TYPE_EXTRA)) {
                chartType = ((ChartCard.ChartType) extras_.getSerializable(CHART_TYPE_EXTRA));
            }
            if (extras_.containsKey(SAT_MODE_EXTRA)) {
                // The containsKey guard keeps the current value when the key is absent, because
                // getBoolean would return false instead.
                satMode = extras_.getBoolean(SAT_MODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras from the new intent. The chart card keeps its old setup until
        // afterViewsInjected runs again.
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String message) {
        // Posts the call to the main thread with no delay, so a worker thread may call this
        // method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super reaches BaseActivity's version; calling showSnackbar on this
                // activity would post the task again without end.
                LandscapeChartActivity_.super.showSnackbar(message);
            }

        }
        , 0L);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LandscapeChartActivity_.super.showSnackbar(message, status);
            }

        }
        , 0L);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LandscapeChartActivity_.super.requestRuntimePermission(permission);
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

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LandscapeChartActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LandscapeChartActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LandscapeChartActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LandscapeChartActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checks the support fragment first, then the framework fragment, then an Activity
            // context, so the result goes to the fragment's onActivityResult whenever a fragment
            // built this builder.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // request code is dropped here and the activity is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Lets the caller chain a transition after the start.
            return new PostActivityStarter(context);
        }

        public LandscapeChartActivity_.IntentBuilder_ channel(Channel channel) {
            // The Parcelable cast picks the Parcelable overload of extra, which matches the
            // getParcelable call in injectExtras_.
            return super.extra(CHANNEL_EXTRA, ((Parcelable) channel));
        }

        public LandscapeChartActivity_.IntentBuilder_ measurementPoint(MeasurementPoint measurementPoint) {
            return super.extra(MEASUREMENT_POINT_EXTRA, ((Parcelable) measurementPoint));
        }

        public LandscapeChartActivity_.IntentBuilder_ chartType(ChartCard.ChartType chartType) {
            // The enum goes through the Serializable overload, and injectExtras_ reads it back
            // with getSerializable.
            return super.extra(CHART_TYPE_EXTRA, chartType);
        }

        public LandscapeChartActivity_.IntentBuilder_ satMode(boolean satMode) {
            // Stored as a boolean extra, which getBoolean reads back; without this call satMode
            // stays false.
            return super.extra(SAT_MODE_EXTRA, satMode);
        }

    }

}
