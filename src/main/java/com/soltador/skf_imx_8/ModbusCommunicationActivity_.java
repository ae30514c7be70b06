/*
 * Subclass that wires up ModbusCommunicationActivity's annotations and is the class actually
 * launched. onCreate swaps in its own view notifier while init_ fills the shared singleton fields,
 * reads the ModbusConfig extra and runs afterInject. setContentView then notifies the views, which
 * runs onViewChanged: it looks up every view by id, attaches click and text listeners, and finally
 * calls afterViewsInjected. The class also maps the menu items to their handlers and runs the
 * snackbar and permission calls through UiThreadExecutor. IntentBuilder_ starts the screen with a
 * ModbusConfig extra under MODBUS_CONFIG_EXTRA.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.customViews.viewgroups.IpRow;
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

public final class ModbusCommunicationActivity_ extends ModbusCommunicationActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Same key the base class uses for the result extra, so the config goes in and comes back
     * under one name.
     */
    public final static String MODBUS_CONFIG_EXTRA = "modbus_tag";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ and super.onCreate run, this activity's notifier is the current one, so
        // listeners registered in that span attach to it. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate; the override below notifies, which runs onViewChanged and then
        // afterViewsInjected, so all views and listeners exist before that method reads them.
        setContentView(R.layout.activity_modbus_communication);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Extras are injected before afterInject, so afterInject already sees modbusConfig. Each
     * singleton is fetched through getInstance_ with this activity as context.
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
        // Each setContentView overload notifies after the layout is set, so view lookup and
        // afterViewsInjected run again on every call.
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

    public static ModbusCommunicationActivity_.IntentBuilder_ intent(Context context) {
        return new ModbusCommunicationActivity_.IntentBuilder_(context);
    }

    public static ModbusCommunicationActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ModbusCommunicationActivity_.IntentBuilder_(fragment);
    }

    public static ModbusCommunicationActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ModbusCommunicationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        modbusSwitch = ((Switch) hasViews.internalFindViewById(R.id.modbusSwitch));
        slaveLayout = hasViews.internalFindViewById(R.id.slaveLayout);
        textViewModbus = ((TextView) hasViews.internalFindViewById(R.id.textViewModbus));
        spinnerSpeed = ((Spinner) hasViews.internalFindViewById(R.id.spinnerSpeed));
        spinnerParity = ((Spinner) hasViews.internalFindViewById(R.id.spinnerParity));
        spinnerStop = ((Spinner) hasViews.internalFindViewById(R.id.spinnerStop));
        radioButtonRTU = ((RadioButton) hasViews.internalFindViewById(R.id.radioButtonRTU));
        radioButtonTCP = ((RadioButton) hasViews.internalFindViewById(R.id.radioButtonTCP));
        communicationLayout = hasViews.internalFindViewById(R.id.communicationLayout);
        textViewSlaveIdNumber = ((TextInputLayout) hasViews.internalFindViewById(R.id.textViewSlaveIdNumber));
        rtuLayout = hasViews.internalFindViewById(R.id.rtuLayout);
        speedLayout = hasViews.internalFindViewById(R.id.speedLayout);
        parityLayout = hasViews.internalFindViewById(R.id.parityLayout);
        stopLayout = hasViews.internalFindViewById(R.id.stopLayout);
        tcpLayout = hasViews.internalFindViewById(R.id.tcpLayout);
        ipAddress = ((IpRow) hasViews.internalFindViewById(R.id.ipAddress));
        portTag = hasViews.internalFindViewById(R.id.portTag);
        portField = ((TextInputLayout) hasViews.internalFindViewById(R.id.portField));
        {
            // A listener is attached only when the view exists in the layout, so a layout without
            // the id simply gets no handler.
            View view = hasViews.internalFindViewById(R.id.radioButtonRTU);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ModbusCommunicationActivity_.this.radioButtonRTU();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.radioButtonTCP);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ModbusCommunicationActivity_.this.radioButtonTCP();
                    }

                }
                );
            }
        }
        {
            TextView textView = ((TextView) hasViews.internalFindViewById(R.id.modbusIdEditText));
            if (textView!= null) {
                // Only onTextChanged is used. It also fires for programmatic changes, including
                // the setText calls in afterViewsInjected and onSlaveIdNumberChanged.
                textView.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        ModbusCommunicationActivity_.this.onSlaveIdNumberChanged();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                }
                );
            }
        }
        // Called last, after every field and listener is set, because the base method reads these
        // views directly.
        afterViewsInjected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating done_menu is what makes the done item that onSetupDone handles exist.
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button goes through onBackPressed, so it shows the same discard dialog as
            // the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.done:
                onSetupDone();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * modbusConfig is assigned only when the key is present. Otherwise it stays null, and
     * afterViewsInjected creates a default config.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MODBUS_CONFIG_EXTRA)) {
                modbusConfig = ((ModbusConfig) extras_.getParcelable(MODBUS_CONFIG_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extra into modbusConfig, but the views are not filled again from it.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String msg) {
        // The base method is handed to UiThreadExecutor with no delay, so it runs on the main
        // thread even when called from another thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ModbusCommunicationActivity_.super.showSnackbar(msg);
            }

        }, 0L);
    }

    @Override
    public void showSnackbar(final String msg, final BaseActivity.SnackbarStatus status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ModbusCommunicationActivity_.super.showSnackbar(msg, status);
            }

        }, 0L);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ModbusCommunicationActivity_.super.requestRuntimePermission(permission);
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

    /**
     * Builds the launch intent. The fragment constructors keep the fragment so a result can be
     * delivered to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ModbusCommunicationActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ModbusCommunicationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ModbusCommunicationActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts from the support fragment first, then the platform fragment, then an Activity
         * context. A context that is not an Activity starts the screen without a result, and
         * requestCode is ignored.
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

        public ModbusCommunicationActivity_.IntentBuilder_ modbusConfig(ModbusConfig modbusConfig) {
            // The Parcelable cast chooses that extra overload; injectExtras_ reads it back under
            // the same key.
            return super.extra(MODBUS_CONFIG_EXTRA, ((Parcelable) modbusConfig));
        }

    }

}
