/*
 * Runtime subclass of IMxAssetsActivity that supplies its wiring: it fills the parent's shared
 * fields, inflates the assets layout, binds the toolbar, update button, three progress bars and
 * three timestamp views by id, and hooks the button to buttonUpdate. The toolbar home item goes to
 * homeSelected. showProgress, the snackbars and permission requests are posted to the main thread,
 * and the cache-update events plus the parent's session, permission and measurement events are
 * re-declared with @Subscribe and forwarded. IntentBuilder_ launches this screen.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnFirmwareListUpdated;
import com.soltador.skf_imx_8.eventSystem.events.OnMachineTemplateListUpdated;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnSensorListUpdated;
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

public final class IMxAssetsActivity_ extends IMxAssetsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Made current by onCreate while init_ registers this activity, and fired later by each
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean; putting the same class twice keeps only the newer bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved notifier is put back after the parent's onCreate, so the registration done in
        // init_ goes only to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // cacheManager and the other shared fields must be set before the parent's onCreate and
        // before afterViewsInjected reads cached update times.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation fires onViewChanged through the overridden setContentView, so when onCreate
        // returns the views are bound and their time texts filled.
        setContentView(R.layout.activity_imx_assets);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The caller chooses the result type; a mismatch with the real view class throws
        // ClassCastException at the assignment.
        return((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each shared field gets what its helper's getInstance_ returns for this context;
        // afterInject follows once all are set.
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the parent's call means onViewChanged searches the layout just set; all
        // three overloads do this.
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
     * Entry points such as IMxAssetsActivity_.intent(context).start(); the fragment overloads keep
     * the fragment for result delivery.
     */
    public static IMxAssetsActivity_.IntentBuilder_ intent(Context context) {
        return new IMxAssetsActivity_.IntentBuilder_(context);
    }

    public static IMxAssetsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new IMxAssetsActivity_.IntentBuilder_(fragment);
    }

    public static IMxAssetsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IMxAssetsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T> T getBean(Class<T> beanClass) {
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // Kept as a plain View since only its click is used; the other lookups cast to their field
        // types.
        buttonUpdate = hasViews.internalFindViewById(R.id.buttonUpdate);
        progressBarSensorList = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBarSensorList));
        progressBarFirmware = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBarFirmware));
        progressBarMachineTemplate = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBarMachineTemplate));
        textViewUpdatedDateTimeSensorList = ((TextView) hasViews.internalFindViewById(R.id.textViewUpdatedDateTimeSensorList));
        textViewUpdatedDateTimeFirmware = ((TextView) hasViews.internalFindViewById(R.id.textViewUpdatedDateTimeFirmware));
        textViewUpdatedDateTimeMachineTemplate = ((TextView) hasViews.internalFindViewById(R.id.textViewUpdatedDateTimeMachineTemplate));
        // Only the button is null-checked; the progress bars and text views are used unchecked by
        // afterViewsInjected and showProgress, so the layout must contain them.
        if (buttonUpdate!= null) {
            buttonUpdate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IMxAssetsActivity_.this.buttonUpdate();
                }

            }
            );
        }
        // Runs last, once every view field and the toolbar are assigned.
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes to homeSelected, which goes back; returning true ends handling of the item.
        if (item.getItemId() == android.R.id.home) {
            homeSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showSnackbar(final String message) {
        // The parent's snackbar is posted to the main thread with zero delay under an empty task
        // id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IMxAssetsActivity_.super.showSnackbar(message);
            }

        }
        , 0);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IMxAssetsActivity_.super.showSnackbar(message, status);
            }

        }
        , 0);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        // Permission requests are posted to the main thread the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IMxAssetsActivity_.super.requestRuntimePermission(permission);
            }

        }
        , 0);
    }

    @Override
    void showProgress(final boolean show, final int type) {
        // Posting keeps spinner toggles on the main thread whatever thread calls, and they run in
        // the order posted; the captured show and type reach the parent's showProgress unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IMxAssetsActivity_.super.showProgress(show, type);
            }

        }
        , 0);
    }

    @Subscribe
    @Override
    public void onSessionExpired(OnSessionExpired onSessionExpired) {
        super.onSessionExpired(onSessionExpired);
    }

    @Subscribe
    @Override
    public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded onCommunicationPermissionNeeded) {
        super.onCommunicationPermissionNeeded(onCommunicationPermissionNeeded);
    }

    @Subscribe
    @Override
    public void onMeasurementEvent(OnMeasurementEvent onMeasurementEvent) {
        super.onMeasurementEvent(onMeasurementEvent);
    }

    /**
     * The three cache-update handlers pass each event straight to the parent, which updates the
     * row's time and hides its spinner.
     */
    @Subscribe
    @Override
    public void onSensorListUpdated(OnSensorListUpdated onSensorListUpdated) {
        super.onSensorListUpdated(onSensorListUpdated);
    }

    @Subscribe
    @Override
    public void onFirmwareListUpdated(OnFirmwareListUpdated onFirmwareListUpdated) {
        super.onFirmwareListUpdated(onFirmwareListUpdated);
    }

    @Subscribe
    @Override
    public void onMachineTemplateListUpdated(OnMachineTemplateListUpdated onMachineTemplateListUpdated) {
        super.onMachineTemplateListUpdated(onMachineTemplateListUpdated);
    }

    /**
     * Launch builder for this screen; the fragment constructors take their context from the
     * fragment's activity, so the fragment must be attached.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IMxAssetsActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, IMxAssetsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), IMxAssetsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), IMxAssetsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses where to start from: support fragment, then platform fragment, then an Activity
         * context, so the result goes back to the one that asked.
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
                        // With no Activity there is nowhere to return a result, so this is a plain
                        // start and requestCode is not used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the starting context for calls made after the launch.
            return new PostActivityStarter(context);
        }

    }

}
