/*
 * Extends MachineListActivity with the setup the base class relies on. During onCreate it fills
 * the base's bus, communication, session, cache, report, data and adapter fields from getInstance_
 * factories and calls afterInject. Once setContentView runs, it finds the lists, toolbar, loading
 * view and snackbar views by id and calls afterViewsInjected. Snackbar calls, the permission
 * request and device-list updates are moved onto the main thread before reaching the base code,
 * while the other bus handlers forward on the thread that calls them. A nested IntentBuilder_
 * builds the Intent that opens this screen from a Context or from either kind of fragment.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationStateUpdated;
import com.soltador.imx.communication.eventSystem.events.OnDeviceCommandEvent;
import com.soltador.imx.communication.eventSystem.events.OnDeviceListUpdated;
import com.soltador.imx.communication.eventSystem.events.OnDeviceUpdated;
import com.soltador.skf_imx_8.adapters.IMxListAdapter_;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnCoarseLocationPermissionGranted;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.imxCommunication.CommunicationManager_;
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

public final class MachineListActivity_ extends com.soltador.skf_imx_8.MachineListActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This activity's own notifier. onCreate makes it the current notifier while init_ runs, so
     * the listener registration in init_ lands here, and each setContentView fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store for this activity, keyed by class and holding one value per class; a second
     * putBean for the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();

    public MachineListActivity_()
    {
    }

    /**
     * Fills the injected fields and then calls afterInject, so afterInject can use every field set
     * here but no view yet, since views are bound only after setContentView. This activity
     * registers as a view-change listener first, which is what lets the later setContentView reach
     * onViewChanged.
     */
    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        newListAdapter = IMxListAdapter_.getInstance_(this, null);
        configuredListAdapter = IMxListAdapter_.getInstance_(this, null);
        communicationManager = CommunicationManager_.getInstance_(this);
        afterInject();
    }

    public static IntentBuilder_ intent(Context context)
    {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment)
    {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment)
    {
        return new IntentBuilder_(fragment);
    }

    /**
     * Returns null when nothing was stored for the class. The cast is unchecked, so a value stored
     * under a mismatched type only fails where the caller uses it.
     */
    public <T> T getBean(Class<T> beanClass)
    {
        return (T)beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T t)
    {
        beans_.put(beanClass, t);
    }

    /**
     * Inflates the settings menu before the base class builds its result, so the settings item
     * exists by the time onOptionsItemSelected handles it.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returning true for the settings item stops further handling; every other item, including the
     * home button, goes to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        if (menuitem.getItemId() == R.id.settings)
        {
            settingsSelected();
            return true;
        } else
        {
            return super.onOptionsItemSelected(menuitem);
        }
    }

    /**
     * The order matters. The swap makes this activity's notifier current so init_ registers with
     * it. The previous notifier is restored after super.onCreate, so later registrations elsewhere
     * do not land here. setContentView comes last, so the registered listener binds views only
     * after init_ has set every field.
     */
    public void onCreate(Bundle bundle)
    {
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
        setContentView(R.layout.activity_imx_list);
    }

    public <T extends View> T internalFindViewById(int i)
    {
        return findViewById(i);
    }

    /**
     * Binds each view field by id and then calls afterViewsInjected; a view whose id is absent
     * from the layout leaves its field null. This runs on every setContentView call, so a second
     * call binds the fields again and runs afterViewsInjected again.
     */
    public void onViewChanged(HasViews hasviews)
    {
        mainLayout = (CoordinatorLayout)hasviews.internalFindViewById(R.id.mainLayout);
        toolbar = (Toolbar)hasviews.internalFindViewById(R.id.toolbar);
        newIMxList = (RecyclerView)hasviews.internalFindViewById(R.id.newIMxList);
        configuredIMxList = (RecyclerView)hasviews.internalFindViewById(R.id.configuredIMxList);
        loadingView = hasviews.internalFindViewById(R.id.loadingView);
        customSnackbar = hasviews.internalFindViewById(R.id.customSnackbar);
        snackbarIcon = (ImageView)hasviews.internalFindViewById(R.id.snackbarIcon);
        snackbarText = (TextView)hasviews.internalFindViewById(R.id.snackbarText);
        newDevicesTitle = (TextView)hasviews.internalFindViewById(R.id.newDevicesTitle);
        configuredDevicesTitle = (TextView)hasviews.internalFindViewById(R.id.configuredDevicesTitle);
        afterViewsInjected();
    }

    /**
     * Each setContentView overload notifies after the base call, so the views are already in the
     * hierarchy when onViewChanged looks them up.
     */
    public void setContentView(int i)
    {
        super.setContentView(i);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The base method is queued on the main thread through UiThreadExecutor, so callers on any
     * thread can use it. It runs after this method returns, even when called on the main thread.
     */
    public void showSnackbar(final String message)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MachineListActivity_.super.showSnackbar(message);
            }
        }, 0L);
    }

    public void showSnackbar(final String message, final SnackbarStatus snackbarStatus)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MachineListActivity_.super.showSnackbar(message, snackbarStatus);
            }
        }, 0L);
    }

    /**
     * Queued to the main thread like the snackbar methods, so the permission request happens
     * later, not before this returns.
     */
    void requestRuntimePermission(final String permission)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MachineListActivity_.super.requestRuntimePermission(permission);
            }
        }, 0L);
    }

    public void showSystemFaultSnackbar()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MachineListActivity_.super.showSystemFaultSnackbar();
            }
        }, 0L);
    }

    public void showDangerSnackbar()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MachineListActivity_.super.showDangerSnackbar();
            }
        }, 0L);
    }

    public void showWarningSnackbar()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MachineListActivity_.super.showWarningSnackbar();
            }
        }, 0L);
    }

    public void hideSnackbar()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MachineListActivity_.super.hideSnackbar();
            }
        }, 0L);
    }

    /**
     * Device-list updates are the only bus event here moved to the main thread before the base
     * handler runs. The handlers below call the base method directly, on whichever thread delivers
     * the event.
     */
    @Subscribe
    public void onDeviceListUpdated(final OnDeviceListUpdated event)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MachineListActivity_.super.onDeviceListUpdated(event);
            }
        }, 0L);
    }

    @Subscribe
    public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded oncommunicationpermissionneeded)
    {
        super.onCommunicationPermissionNeeded(oncommunicationpermissionneeded);
    }

    @Subscribe
    public void onCommunicationStateUpdated(OnCommunicationStateUpdated oncommunicationstateupdated)
    {
        super.onCommunicationStateUpdated(oncommunicationstateupdated);
    }

    @Subscribe
    public void onCoarseLocationPermissionGranted(OnCoarseLocationPermissionGranted oncoarselocationpermissiongranted)
    {
        super.onCoarseLocationPermissionGranted(oncoarselocationpermissiongranted);
    }

    @Subscribe
    public void onDeviceCommandEvent(OnDeviceCommandEvent ondevicecommandevent)
    {
        super.onDeviceCommandEvent(ondevicecommandevent);
    }

    /**
     * Subscribes to Device objects posted on the bus as they are, not wrapped in an event class.
     */
    @Subscribe
    public void onDeviceSelected(Device device)
    {
        super.onDeviceSelected(device);
    }

    @Subscribe
    public void onDeviceUpdated(OnDeviceUpdated ondeviceupdated)
    {
        super.onDeviceUpdated(ondeviceupdated);
    }

    @Subscribe
    public void onMeasurementEvent(OnMeasurementEvent onmeasurementevent)
    {
        super.onMeasurementEvent(onmeasurementevent);
    }

    @Subscribe
    public void onSessionExpired(OnSessionExpired onsessionexpired)
    {
        super.onSessionExpired(onsessionexpired);
    }


    /**
     * Builds the launch Intent for MachineListActivity_ and keeps any fragment passed in, so
     * startForResult can launch from that fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        /**
         * A support fragment takes priority, then a platform fragment, then an Activity context.
         * Only these can receive a result. A plain Context gets startActivity, so the request code
         * is dropped.
         */
        public PostActivityStarter startForResult(int i)
        {
            if (fragmentSupport_ != null)
                fragmentSupport_.startActivityForResult(intent, i, lastOptions);
            else
            if (fragment_ != null)
                fragment_.startActivityForResult(intent, i, lastOptions);
            else
            if (context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, i, lastOptions);
            else
                context.startActivity(intent, lastOptions);
            // The returned starter wraps the same context the builder was created with.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_(Context context)
        {
            super(context, com.soltador.skf_imx_8.MachineListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment)
        {
            // The builder's context is the fragment's host activity, which is null while the
            // fragment is detached.
            super(fragment.getActivity(), com.soltador.skf_imx_8.MachineListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment)
        {
            super(fragment.getActivity(), com.soltador.skf_imx_8.MachineListActivity_.class);
            fragmentSupport_ = fragment;
        }
    }

}
