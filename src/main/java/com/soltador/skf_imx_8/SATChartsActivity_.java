/*
 * Extends SATChartsActivity with the wiring it needs. onCreate makes this activity's view notifier
 * current, fills the shared collaborators and the intent extras, and runs afterInject. It then
 * sets the layout, which fires onViewChanged to look up the toolbar, sixteen chart views and the
 * channel buttons before afterViewsInjected runs. Snackbar and permission calls are posted to the
 * UI thread, and the bus handlers are re-declared with @Subscribe and pass straight to the parent.
 * The nested IntentBuilder_ stores the channel, configuration, measurement points, values and AC
 * flag under the keys that injectExtras_ reads back.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.dataModels.IMxMeasurementPoint;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.customViews.viewgroups.ChartsView;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.SATChannelValues;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnChartSelected;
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

public final class SATChartsActivity_
    extends SATChartsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Intent keys shared by IntentBuilder_ and injectExtras_; an Intent built by hand must use
     * these same strings for the extras to be picked up.
     */
    public final static String CHANNEL_EXTRA = "channel_tag";
    public final static String MEASUREMENT_CONFIGURATION_EXTRA = "measurement_configuration_tag";
    public final static String MEASUREMENT_POINTS_EXTRA = "sat_dbids";
    public final static String VALUES_EXTRA = "analog_sat_channel_values_tag";
    public final static String IS_AC_ENABLED_EXTRA = "sat_enable_ac_hz";
    /**
     * Owned by this activity; onCreate makes it the current notifier while init_ runs, so this
     * activity's registration lands on it and setContentView can later notify it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class: putting a second bean of the same class replaces
     * the first, and an unknown class yields null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the previously current notifier so it can be restored afterwards; init_ runs
        // before super.onCreate so the injected fields and extras are filled by the time the
        // parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The earlier notifier is restored before any views exist; later view notifications go
        // through onViewChangedNotifier_ directly, not through the static current one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the setContentView override below, which calls onViewChanged, so the view
        // fields are only non-null after this line.
        setContentView(R.layout.activity_satcharts);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look up views through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Order matters: register for view changes, fetch each shared instance from its
        // getInstance_ factory, read the extras, and only then call afterInject so it sees all of
        // them.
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
        // Each setContentView overload notifies only after the layout is in place, so the view
        // fields are refreshed whichever overload is used.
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
     * Entry point for callers, chained as intent(context).channel(...).start(); the Context,
     * Fragment and support Fragment overloads decide how startForResult launches.
     */
    public static SATChartsActivity_.IntentBuilder_ intent(Context context) {
        return new SATChartsActivity_.IntentBuilder_(context);
    }

    public static SATChartsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SATChartsActivity_.IntentBuilder_(fragment);
    }

    public static SATChartsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SATChartsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        // The unchecked cast holds because putBean stores each bean under its own class.
        return (T) beans_.get(beanClass);
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after every setContentView; an id missing from the layout leaves its field null.
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        ana1 = ((ChartsView) hasViews.internalFindViewById(R.id.ana1));
        ana2 = ((ChartsView) hasViews.internalFindViewById(R.id.ana2));
        ana3 = ((ChartsView) hasViews.internalFindViewById(R.id.ana3));
        ana4 = ((ChartsView) hasViews.internalFindViewById(R.id.ana4));
        ana5 = ((ChartsView) hasViews.internalFindViewById(R.id.ana5));
        ana6 = ((ChartsView) hasViews.internalFindViewById(R.id.ana6));
        ana7 = ((ChartsView) hasViews.internalFindViewById(R.id.ana7));
        ana8 = ((ChartsView) hasViews.internalFindViewById(R.id.ana8));
        ana9 = ((ChartsView) hasViews.internalFindViewById(R.id.ana9));
        ana10 = ((ChartsView) hasViews.internalFindViewById(R.id.ana10));
        ana11 = ((ChartsView) hasViews.internalFindViewById(R.id.ana11));
        ana12 = ((ChartsView) hasViews.internalFindViewById(R.id.ana12));
        ana13 = ((ChartsView) hasViews.internalFindViewById(R.id.ana13));
        ana14 = ((ChartsView) hasViews.internalFindViewById(R.id.ana14));
        ana15 = ((ChartsView) hasViews.internalFindViewById(R.id.ana15));
        ana16 = ((ChartsView) hasViews.internalFindViewById(R.id.ana16));
        nextChannelButton = ((View) hasViews.internalFindViewById(R.id.nextChannelButton));
        prevChannelButton = ((View) hasViews.internalFindViewById(R.id.prevChannelButton));
        currentChannelName = ((TextView) hasViews.internalFindViewById(R.id.currentChannelName));
        // Click listeners are attached only to buttons the layout has; each click forwards to the
        // parent's handler.
        if (prevChannelButton!= null) {
            prevChannelButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SATChartsActivity_.this.prevChannelButtonClicked();
                }

            }
            );
        }
        if (nextChannelButton!= null) {
            nextChannelButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SATChartsActivity_.this.nextChannelButtonClicked();
                }

            }
            );
        }
        // Called last, once every view field above is assigned.
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled as a back press and consumed by returning true; other
        // items go to the parent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // A null bundle changes nothing, and each field is set only when its key is present, so
        // missing keys keep the field's current value. The literal keys below equal
        // MEASUREMENT_POINTS_EXTRA, VALUES_EXTRA and IS_AC_ENABLED_EXTRA.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(CHANNEL_EXTRA)) {
                channel = ((Channel) extras_.getParcelable(CHANNEL_EXTRA));
            }
            if (extras_.containsKey(MEASUREMENT_CONFIGURATION_EXTRA)) {
                measurementConfiguration = ((MeasurementConfiguration) extras_.getParcelable(MEASUREMENT_CONFIGURATION_EXTRA));
            }
            if (extras_.containsKey("sat_dbids")) {
                measurementPoints = extras_.getParcelableArrayList("sat_dbids");
            }
            if (extras_.containsKey("analog_sat_channel_values_tag")) {
                values = extras_.getParcelableArrayList("analog_sat_channel_values_tag");
            }
            if (extras_.containsKey("sat_enable_ac_hz")) {
                isAcEnabled = extras_.getBoolean("sat_enable_ac_hz");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so a new Intent's values replace the old ones, key by key.
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String message) {
        // Posts the parent's snackbar call to the UI thread with zero delay, so callers on any
        // thread can use it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SATChartsActivity_.super.showSnackbar(message);
            }

        }
        , 0L);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SATChartsActivity_.super.showSnackbar(message, status);
            }

        }
        , 0L);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        // Same UI-thread posting as showSnackbar, applied to the parent's permission request.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SATChartsActivity_.super.requestRuntimePermission(permission);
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
    public void onChartSelected(OnChartSelected event) {
        super.onChartSelected(event);
    }


    /**
     * Collects extras for a SATChartsActivity_ Intent; at most one of the two fragment fields is
     * set, depending on the constructor used.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SATChartsActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SATChartsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SATChartsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SATChartsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: a support fragment, then a platform fragment, so the result returns to
            // that fragment; otherwise an Activity context via ActivityCompat. Any other context
            // can only start the activity plainly, so requestCode is dropped and no result comes
            // back.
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

        public SATChartsActivity_.IntentBuilder_ channel(Channel channel) {
            // The cast selects the Parcelable overload of extra, which injectExtras_ reads back
            // with getParcelable.
            return super.extra(CHANNEL_EXTRA, ((Parcelable) channel));
        }

        public SATChartsActivity_.IntentBuilder_ measurementConfiguration(MeasurementConfiguration measurementConfiguration) {
            return super.extra(MEASUREMENT_CONFIGURATION_EXTRA, ((Parcelable) measurementConfiguration));
        }

        public SATChartsActivity_.IntentBuilder_ measurementPoints(ArrayList<IMxMeasurementPoint> measurementPoints) {
            // Stored under the key that injectExtras_ reads with getParcelableArrayList.
            return super.extra(MEASUREMENT_POINTS_EXTRA, measurementPoints);
        }

        public SATChartsActivity_.IntentBuilder_ values(ArrayList<SATChannelValues> values) {
            return super.extra(VALUES_EXTRA, values);
        }

        public SATChartsActivity_.IntentBuilder_ isAcEnabled(boolean isAcEnabled) {
            // If this is never called the key is absent, and injectExtras_ leaves isAcEnabled at
            // its current value.
            return super.extra(IS_AC_ENABLED_EXTRA, isAcEnabled);
        }

    }

}
