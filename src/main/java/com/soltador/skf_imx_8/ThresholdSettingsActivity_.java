/*
 * Binds the threshold activity to its layout, shared singletons, intent extras and menu, and gives
 * callers a builder to launch it. onCreate installs this activity's view-change notifier while
 * init_ resolves the singletons and reads the measurement points extra. Each setContentView call
 * then fires onViewChanged, which binds the widgets and runs afterViewsInjected. Menu items are
 * routed to the confirm-discard and done handlers. IntentBuilder_ puts the points under
 * MEASUREMENT_POINTS_EXTRA, the same key used for the result intent.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.customViews.viewgroups.ThresholdValuesWidget;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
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

public final class ThresholdSettingsActivity_
    extends ThresholdSettingsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * One key is used both for the points passed in and for the points returned in the result
     * intent.
     */
    public final static String MEASUREMENT_POINTS_EXTRA = "measurement_tag";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so the listener
        // registered in init_ attaches to this activity's notifier; the previous notifier is then
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged, so the widgets are bound and filled only
        // once onCreate reaches this line.
        setContentView(R.layout.activity_threshold_settings);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view of the wrong type fails with ClassCastException where the
        // result is assigned.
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
        // Extras are read before afterInject and before any view binding, so measurementPoints is
        // ready when afterViewsInjected reads it.
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so a later layout change rebinds all the views
        // and runs afterViewsInjected again.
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

    public static ThresholdSettingsActivity_.IntentBuilder_ intent(Context context) {
        return new ThresholdSettingsActivity_.IntentBuilder_(context);
    }

    public static ThresholdSettingsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ThresholdSettingsActivity_.IntentBuilder_(fragment);
    }

    public static ThresholdSettingsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ThresholdSettingsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T> T getBean(Class<T> clazz) {
        // Beans are keyed by their exact class; a class that was never put returns null.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // mainLayout is a field of the base class, bound here together with this activity's own
        // widgets.
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        velocity = ((ThresholdValuesWidget) hasViews.internalFindViewById(R.id.velocity));
        acceleration = ((ThresholdValuesWidget) hasViews.internalFindViewById(R.id.acceleration));
        enveloping = ((ThresholdValuesWidget) hasViews.internalFindViewById(R.id.enveloping));
        temperature = ((ThresholdValuesWidget) hasViews.internalFindViewById(R.id.temperature));
        speed = ((ThresholdValuesWidget) hasViews.internalFindViewById(R.id.speed));
        // Runs only after every field above is assigned, because afterViewsInjected uses them all.
        afterViewsInjected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button goes through the same discard confirmation as the back
                // key.
                onBackPressed();
                return true;
            case R.id.done:
                // The done item starts validation and, if every widget passes, returns the result.
                onSetupDone();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // The field is assigned only when the key is present, so an intent without it leaves
            // any earlier value in place.
            if (extras_.containsKey(MEASUREMENT_POINTS_EXTRA)) {
                measurementPoints = extras_.getParcelableArrayList(MEASUREMENT_POINTS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent refreshes measurementPoints, but it does not rerun
        // afterViewsInjected, so the widgets keep their current values.
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String message) {
        // Posts to the UI thread with no delay, so code on any thread can show a snackbar.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ThresholdSettingsActivity_.super.showSnackbar(message);
            }

        }
        , 0L);
    }

    @Override
    public void showSnackbar(final String message, final SnackbarStatus status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ThresholdSettingsActivity_.super.showSnackbar(message, status);
            }

        }
        , 0L);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        // The permission request is likewise posted to the UI thread before the base
        // implementation runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ThresholdSettingsActivity_.super.requestRuntimePermission(permission);
            }

        }
        , 0L);
    }

    @Subscribe
    @Override
    public void onSessionExpired(OnSessionExpired event) {
        super.onSessionExpired(event);
    }

    @Subscribe
    @Override
    public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded event) {
        super.onCommunicationPermissionNeeded(event);
    }

    @Subscribe
    @Override
    public void onMeasurementEvent(OnMeasurementEvent event) {
        super.onMeasurementEvent(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ThresholdSettingsActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ThresholdSettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context.
            super(fragment.getActivity(), ThresholdSettingsActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ThresholdSettingsActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Picks the launcher in this order: support fragment, framework fragment, Activity
         * context. A context that is not an Activity falls back to startActivity, which drops
         * requestCode, so no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    }
                    else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public ThresholdSettingsActivity_.IntentBuilder_ measurementPoints(ArrayList<MeasurementPoint> measurementPoints) {
            // Stores the list under the key that injectExtras_ reads back in the launched
            // activity.
            return super.extra(MEASUREMENT_POINTS_EXTRA, measurementPoints);
        }

    }

}
