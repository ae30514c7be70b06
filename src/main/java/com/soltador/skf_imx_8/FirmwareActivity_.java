/*
 * Wires up the firmware screen and fixes which thread each step runs on. init_ fills the parent's
 * service fields and adapter before super.onCreate, and setting the content view triggers
 * onViewChanged, which finds the list and toolbar and calls afterViewsInjected. Device command
 * events are scanned on a background executor, while onFirmwareUpdated, snackbars and permission
 * requests are posted to the UI thread. As a result, each UpdateFirmware status found in the
 * background returns to the UI thread before it touches the dialog. The nested builder creates
 * launch intents and routes results to the caller.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.imx.communication.eventSystem.events.OnDeviceCommandEvent;
import com.soltador.skf_imx_8.adapters.FirmwareAdapter_;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.FirmwareInfoRequest;
import com.soltador.skf_imx_8.eventSystem.events.FirmwareInstallRequest;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.utils.CacheManager_;
import com.soltador.skf_imx_8.utils.GeneratePDFReports_;
import com.soltador.skf_imx_8.utils.SessionTimer_;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FirmwareActivity_
    extends FirmwareActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance. It reaches onViewChanged because init_ registers on it
     * while it is the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run between the two replaceNotifier calls so that its listener registration
        // goes to onViewChangedNotifier_. setContentView comes last, so afterViewsInjected runs
        // with both the fields and the views in place.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_firmware);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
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
        // The parent's adapter field is filled here, before afterInject and before the list setup
        // in afterViewsInjected.
        adapter = FirmwareAdapter_.getInstance_(this, null);
        // No extras are read for this screen, so afterInject follows directly after the fields are
        // set.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the parent sets the layout lets onViewChanged find the new views. Each
        // overload repeats the lookup and afterViewsInjected, which rebuilds the list.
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
     * Launch entry point; the builder offers only the generic extras of its base class.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static FirmwareActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new FirmwareActivity_.IntentBuilder_(fragment);
    }

    public static FirmwareActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new FirmwareActivity_.IntentBuilder_(fragment);
    }

    @Override
    public<T> T getBean(Class<T> beanClass) {
        // Unchecked cast; the method returns null for a class that was never stored.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        // A missing firmwareList id leaves the field null, and the list setup in
        // afterViewsInjected then fails on it.
        firmwareList = hasViews.internalFindViewById(R.id.firmwareList);
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        // Only the home button is handled here, as a back press; every other id goes to the
        // parent.
        int itemId = aItem.getItemId();
        switch (itemId) {
            case (android.R.id.home):
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(aItem);
        }
    }

    @Override
    public void showSnackbar(final String message) {
        // Posting to the UI thread lets the install and status handlers report results from any
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FirmwareActivity_.super.showSnackbar(message);
            }

        }, 0L);
    }

    @Override
    public void showSnackbar(final String message, final SnackbarStatus status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FirmwareActivity_.super.showSnackbar(message, status);
            }

        }, 0L);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FirmwareActivity_.super.requestRuntimePermission(permission);
            }

        }, 0L);
    }

    @Override
    void onFirmwareUpdated(final IMxDevice.CommandEvent status, final Device device) {
        // Status updates touch the progress dialog and window flags, so they are posted to the UI
        // thread. This is reached when the background scan of a command event calls
        // onFirmwareUpdated.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FirmwareActivity_.super.onFirmwareUpdated(status, device);
            }

        }, 0L);
    }

    @Subscribe
    @Override
    public void onDeviceCommandEvent(final OnDeviceCommandEvent event) {
        // The event is scanned off the delivering thread. Each UpdateFirmware status it finds
        // re-enters through onFirmwareUpdated above and so returns to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FirmwareActivity_.super.onDeviceCommandEvent(event);
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught handler instead of being
                    // lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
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

    @Subscribe
    @Override
    public void onFirmwareInstallRequest(final FirmwareInstallRequest event) {
        // Runs directly on the bus's delivering thread with no thread change, unlike
        // onDeviceCommandEvent, so the file read happens on that thread.
        super.onFirmwareInstallRequest(event);
    }

    @Subscribe
    @Override
    public void onFirmwareInfoButtonRequest(final FirmwareInfoRequest event) {
        super.onFirmwareInfoButtonRequest(event);
    }

    /**
     * Builds the launch intent for this screen from a context or from either fragment type,
     * keeping the fragment so that results return to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<FirmwareActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FirmwareActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // getActivity() returns null for a fragment that is not attached, so build from an
            // attached fragment.
            super(fragment.getActivity(), FirmwareActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), FirmwareActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results go to the support fragment first, then the platform fragment, then an
            // activity context. A plain context only starts the activity, and requestCode is
            // dropped.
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

    }

}
