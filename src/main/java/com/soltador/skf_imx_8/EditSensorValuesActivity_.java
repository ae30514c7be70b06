/*
 * Wires up the sensor-value editing screen. It fills the parent's service fields with shared
 * instances, reads the sensor passed in the launch intent, and finds the layout's views once the
 * content view is set. onCreate registers this object as a view-change listener while its own
 * notifier is current, so each later setContentView call reaches onViewChanged, which looks up the
 * views and calls afterViewsInjected. Snackbar and permission calls are handed to the UI thread
 * executor, and bus events go straight to the parent. The nested builder creates launch intents
 * that carry the sensor under SENSOR_EXTRA.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.adapters.EditableSensorParameterAdapter_;
import com.soltador.skf_imx_8.dataModels.Sensor;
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

public final class EditSensorValuesActivity_
    extends EditSensorValuesActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Intent extra key for the sensor; the builder's sensor method writes it and injectExtras_
     * reads it back.
     */
    public final static String SENSOR_EXTRA = "sensor_tag";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store for BeanHolder, keyed by class, so it holds one instance per class; a second
     * putBean for the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. init_ runs while this activity's notifier is current, so its
        // listener registration lands on onViewChangedNotifier_. The previous notifier is restored
        // after super.onCreate, and only then does setContentView fire onViewChanged, so
        // afterViewsInjected runs with the injected fields and the views both in place.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_edit_sensor_values);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T, so a wrong type fails with
        // ClassCastException at the caller's assignment, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        adapter = EditableSensorParameterAdapter_.getInstance_(this, null);
        // Extras are read before afterInject, so afterInject can already see the sensor from the
        // launch intent.
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies only after the parent has set the layout, so
        // onViewChanged can find the new views. Calling any overload again repeats the lookup and
        // afterViewsInjected.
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
     * Launch entry point: chain sensor(...) on the returned builder, then start or startForResult.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static EditSensorValuesActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new EditSensorValuesActivity_.IntentBuilder_(fragment);
    }

    public static EditSensorValuesActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new EditSensorValuesActivity_.IntentBuilder_(fragment);
    }

    @Override
    public<T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored, because HashMap.get yields null on a
        // missing key.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id that is absent from the current layout leaves its field null, because
        // findViewById returns null.
        mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        title = hasViews.internalFindViewById(R.id.title);
        parameterList = hasViews.internalFindViewById(R.id.parameterList);
        afterViewsInjected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        getMenuInflater().inflate(R.menu.done_menu, aMenu);
        return super.onCreateOptionsMenu(aMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        // Home acts as a back press, the done item calls onDone, and any other id goes to the
        // parent.
        int itemId = aItem.getItemId();
        switch (itemId) {
            case (android.R.id.home):
                onBackPressed();
                return true;
            case (R.id.done):
                onDone();
                return true;
            default:
                return super.onOptionsItemSelected(aItem);
        }
    }

    private void injectExtras_() {
        // sensor changes only when extras exist and contain SENSOR_EXTRA. Otherwise it keeps its
        // earlier value, so a setIntent with an intent lacking the key leaves the old sensor in
        // place.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SENSOR_EXTRA)) {
                sensor = ((Sensor) extras_.getParcelable(SENSOR_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so that sensor follows the intent that replaced the launch one.
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String message) {
        // The parent's snackbar runs as a UI thread task with zero delay, so this method may be
        // called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditSensorValuesActivity_.super.showSnackbar(message);
            }

        }, 0L);
    }

    @Override
    public void showSnackbar(final String message, final SnackbarStatus status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditSensorValuesActivity_.super.showSnackbar(message, status);
            }

        }, 0L);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditSensorValuesActivity_.super.requestRuntimePermission(permission);
            }

        }, 0L);
    }

    @Subscribe
    @Override
    public void onSessionExpired(final OnSessionExpired event) {
        super.onSessionExpired(event);
    }

    @Subscribe
    @Override
    public void onCommunicationPermissionNeeded(final OnCommunicationPermissionNeeded event) {
        super.onCommunicationPermissionNeeded(event);
    }

    @Subscribe
    @Override
    public void onMeasurementEvent(final OnMeasurementEvent event) {
        super.onMeasurementEvent(event);
    }

    /**
     * Builds the launch intent for this activity from a context or from either fragment type. The
     * fragment constructors keep the fragment so that results come back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditSensorValuesActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditSensorValuesActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // getActivity() supplies the context, and it returns null for a fragment that is not
            // attached, so build from an attached fragment.
            super(fragment.getActivity(), EditSensorValuesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), EditSensorValuesActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Result routing prefers the support fragment, then the platform fragment, then an
            // activity context. A plain context cannot receive results, so it only starts the
            // activity and requestCode is dropped.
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

        public EditSensorValuesActivity_.IntentBuilder_ sensor(Sensor sensor) {
            // Stores the sensor as a Parcelable under SENSOR_EXTRA, which matches the
            // getParcelable cast in injectExtras_.
            return super.extra(SENSOR_EXTRA, ((Parcelable) sensor));
        }

    }

}
