/*
 * Sets up the sensor-picking screen in two stages around its layout. onCreate makes this
 * instance's view-change notifier current, fills the inherited collaborators and the sensor
 * adapter, reads the channel and doubleSensorAccepted extras, calls afterInject, restores the
 * previous notifier and sets the layout. The layout change triggers onViewChanged, which assigns
 * the toolbar and list fields and then runs afterViewsInjected. The toolbar's home button is
 * routed to onBackPressed. Snackbar and permission calls are moved onto the UI thread, the bus
 * handlers, onSensorSelected among them, are marked with @Subscribe, and IntentBuilder_ builds the
 * launching intent.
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
import com.soltador.skf_imx_8.adapters.SensorAdapter_;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnSensorSelected;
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

public final class AddASensorActivity_
    extends AddASensorActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * CHANNEL_EXTRA uses the same key that done() writes for the result. The caller therefore
     * reads the updated channel under the key it used to launch the screen.
     */
    public static final String CHANNEL_EXTRA = "channel_tag";
    public static final String DOUBLE_SENSOR_ACCEPTED_EXTRA = "double_sensor_tag";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current during setup; the previous one comes back after
        // super.onCreate, so only this activity registers on its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the fields and extras are set when the parent's onCreate
        // executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView notifies this instance's notifier, so onViewChanged and
        // afterViewsInjected run after injection.
        setContentView(R.layout.activity_add_asensor);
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
        // The adapter must exist before afterViewsInjected calls setItems and setAdapter on it.
        listAdapter = SensorAdapter_.getInstance_(this, null);
        // The extras are read before afterInject runs.
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // onViewChanged is notified only once the layout is set, so its lookups can find the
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

    public static AddASensorActivity_ .IntentBuilder_ intent(Context context) {
        return new AddASensorActivity_ .IntentBuilder_(context);
    }

    public static AddASensorActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new AddASensorActivity_ .IntentBuilder_(fragment);
    }

    public static AddASensorActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AddASensorActivity_ .IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put; the cast is unchecked.
        return ((T) beans_.get(beanClass));
    }

    @SuppressWarnings("unchecked")
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // afterViewsInjected uses toolbar and sensorList without checking for null, so the layout
        // must contain both ids with these view types.
        sensorList = ((RecyclerView) hasViews.internalFindViewById(R.id.sensorList));
        // Called only after every view field has been assigned.
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button, which afterViewsInjected shows as a cancel icon, goes through
        // onBackPressed. Returning true marks the event as handled.
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        // Each absent key leaves its field at its previous value. setIntent calls this again.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(AddASensorActivity_.CHANNEL_EXTRA)) {
                // The channel stays null when the key is absent, and afterViewsInjected reads it,
                // so callers must always supply it.
                channel = ((Channel) extras_.getParcelable(AddASensorActivity_.CHANNEL_EXTRA));
            }
            if (extras_.containsKey(AddASensorActivity_.DOUBLE_SENSOR_ACCEPTED_EXTRA)) {
                // Stays false when the key is absent, so paired sensors are refused by default.
                doubleSensorAccepted = extras_.getBoolean(AddASensorActivity_.DOUBLE_SENSOR_ACCEPTED_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String content) {
        // Hands the parent's call to the UI thread; the snackbar appears after this method
        // returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddASensorActivity_.super.showSnackbar(content);
            }

        }
        , 0);
    }

    @Override
    public void showSnackbar(final String content, final BaseActivity.SnackbarStatus status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddASensorActivity_.super.showSnackbar(content, status);
            }

        }
        , 0);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        // The permission request is likewise moved onto the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddASensorActivity_.super.requestRuntimePermission(permission);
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
    public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded event) {
        super.onCommunicationPermissionNeeded(event);
    }

    @Subscribe
    @Override
    public void onMeasurementEvent(OnMeasurementEvent event) {
        super.onMeasurementEvent(event);
    }

    /**
     * Marks the parent's selection handler for the bus and passes the event on unchanged.
     */
    @Subscribe
    @Override
    public void onSensorSelected(OnSensorSelected event) {
        super.onSensorSelected(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddASensorActivity_ .IntentBuilder_>
    {

        /**
         * Each constructor sets at most one of the two fragment fields; both stay null for a plain
         * Context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddASensorActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AddASensorActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AddASensorActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results are delivered to the support fragment first, then the platform fragment,
            // then an Activity context. Any other context uses startActivity, and the requestCode
            // is lost.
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
         * The channel the sensor will be attached to
         */
        public AddASensorActivity_ .IntentBuilder_ channel(Channel channel) {
            // The cast needs Channel to implement Parcelable. injectExtras_ reads the value back
            // with getParcelable under the same key.
            return super.extra("channel_tag", (Parcelable) channel);
        }

        /**
         * true if the screen accept paired sensors
         */
        public AddASensorActivity_ .IntentBuilder_ doubleSensorAccepted(boolean doubleSensorAccepted) {
            // Writes under the key that injectExtras_ reads into doubleSensorAccepted.
            return super.extra("double_sensor_tag", doubleSensorAccepted);
        }

    }

}
