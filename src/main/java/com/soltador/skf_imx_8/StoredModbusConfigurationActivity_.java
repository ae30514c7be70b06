/*
 * Wires the stored Modbus configuration screen onto its base activity before and after the base
 * lifecycle runs. onCreate makes this instance's view-change notifier current, lets init_ fill the
 * shared service fields and read the ModbusConfig extra, runs the base onCreate, restores the
 * previous notifier, and only then sets the layout. Setting the layout fires onViewChanged, which
 * looks up every widget by id and then calls afterViewsInjected. Snackbar and permission calls are
 * moved onto the main thread, the three event handlers carry the Otto subscription, and
 * IntentBuilder_ builds and starts the launching intent with the config attached.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.dataModels.ModbusConfig;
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

public final class StoredModbusConfigurationActivity_ extends StoredModbusConfigurationActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Key under which the ModbusConfig travels; IntentBuilder_.modbusConfig writes it and
     * injectExtras_ reads it, so both sides must use this constant.
     */
    public final static String MODBUS_CONFIG_EXTRA = "modbus_tag";

    /**
     * Owned by this instance and made current only while init_ runs, so the listener registration
     * in init_ lands here and not on the notifier of another activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Backing store for getBean and putBean, keyed by class, so a second putBean with the same
     * class replaces the first bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order is required: the fields and extras must be set before the base onCreate runs.
        // The layout is set only after the previous notifier is restored, so the widget lookup and
        // afterViewsInjected come after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // notifyViewChanged is called on the field itself, so onViewChanged still reaches this
        // listener even though the global notifier was already switched back.
        setContentView(R.layout.activity_saved_modbus_configuration);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * The service fields come from getInstance_(this) calls. The extras are read before
     * afterInject, so afterInject can already see modbusConfig.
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

    /**
     * Every setContentView overload notifies after the base call, so any later layout change runs
     * onViewChanged again and with it afterViewsInjected.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StoredModbusConfigurationActivity_.IntentBuilder_ intent(android.content.Context context) {
        return new StoredModbusConfigurationActivity_.IntentBuilder_(context);
    }

    public static StoredModbusConfigurationActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new StoredModbusConfigurationActivity_.IntentBuilder_(fragment);
    }

    public static StoredModbusConfigurationActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new StoredModbusConfigurationActivity_.IntentBuilder_(fragment);
    }

    /**
     * Returns null when no bean was stored for that class; the unchecked cast holds because
     * putBean only pairs a class with an instance of it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById gives null for an id that the current layout lacks, so any widget missing
        // from activity_saved_modbus_configuration stays null here.
        mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        slaveIdText = hasViews.internalFindViewById(R.id.slaveIdText);
        communicationParametersTitle = hasViews.internalFindViewById(R.id.communicationParametersTitle);
        speedTitle = hasViews.internalFindViewById(R.id.speedTitle);
        speedText = hasViews.internalFindViewById(R.id.speedText);
        parityBitsTitle = hasViews.internalFindViewById(R.id.parityBitsTitle);
        parityBitsText = hasViews.internalFindViewById(R.id.parityBitsText);
        stopBitsTitle = hasViews.internalFindViewById(R.id.stopBitsTitle);
        stopBitsText = hasViews.internalFindViewById(R.id.stopBitsText);
        modbusType = hasViews.internalFindViewById(R.id.modbusType);
        separator = hasViews.internalFindViewById(R.id.separator);
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed to the same path as the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When there are no extras or the key is absent, modbusConfig keeps its previous value, which
     * is null on a fresh instance.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MODBUS_CONFIG_EXTRA)) {
                this.modbusConfig = extras_.getParcelable(MODBUS_CONFIG_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The extras are re-read so that modbusConfig follows the new intent; the views are not
        // rebound here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String message){
        // The base call is scheduled on the main thread with no delay and an empty id, so callers
        // on any thread never touch the views directly.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StoredModbusConfigurationActivity_.super.showSnackbar(message);
            }
        }, 0L);
    }

    @Override
    public void showSnackbar(final String message, final SnackbarStatus status){
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StoredModbusConfigurationActivity_.super.showSnackbar(message, status);
            }
        }, 0L);
    }

    @Override
    void requestRuntimePermission(final String permission){
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StoredModbusConfigurationActivity_.super.requestRuntimePermission(permission);
            }
        }, 0L);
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
        extends ActivityIntentBuilder<StoredModbusConfigurationActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(android.content.Context context) {
            super(context, StoredModbusConfigurationActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), StoredModbusConfigurationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), StoredModbusConfigurationActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The launch falls through in this order: support fragment, then platform fragment, then
         * activity. A plain non-activity context can only startActivity, so the request code is
         * dropped and no result is returned.
         */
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
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public StoredModbusConfigurationActivity_.IntentBuilder_ modbusConfig(ModbusConfig modbusConfig) {
            // Casting to Parcelable selects the Parcelable extra overload, so a ModbusConfig that
            // is not Parcelable fails here at run time.
            return super.extra(MODBUS_CONFIG_EXTRA, (Parcelable) modbusConfig);
        }

    }

}
