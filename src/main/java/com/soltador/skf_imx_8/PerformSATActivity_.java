/*
 * Subclass of PerformSATActivity that does the AndroidAnnotations wiring for it. During onCreate
 * it fills the injected fields from getInstance_ calls. Once setContentView runs, onViewChanged
 * looks up each view field, attaches click and checked-change listeners, and then hands over to
 * afterViewsInjected. Several superclass methods are overridden only to move their work onto the
 * UI thread or a background thread, and the Otto handlers are redeclared with @Subscribe.
 * IntentBuilder_ starts the screen from a Context, a platform Fragment or a support Fragment, with
 * or without a request code.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.CommonTabLayout;
import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.imx.communication.eventSystem.events.OnDeviceCommandEvent;
import com.soltador.skf_imx_8.adapters.MeterModeAdapter_;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelModified;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelRowSelected;
import com.soltador.skf_imx_8.eventSystem.events.OnICPCheckboxCheckedChanged;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.utils.CacheManager_;
import com.soltador.skf_imx_8.utils.GeneratePDFReports_;
import com.soltador.skf_imx_8.utils.MeasurementReader_;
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

public final class PerformSATActivity_
        extends PerformSATActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Collects the view-changed listeners registered while it is the current notifier, and fires
     * them after each setContentView so onViewChanged can bind views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean with one object per class key; a second put for the same class
     * replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current only around init_ and super.onCreate, so
        // registrations made there, including this activity's own, land in onViewChangedNotifier_.
        // The previous notifier is restored afterwards so that objects created later are not
        // attached here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, after injection and super.onCreate, so the setContentView
        // override below triggers onViewChanged with every bean field already assigned.
        setContentView(R.layout.activity_perform_sat);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a caller asking for the wrong view type fails at its own
        // assignment, and an id that is not in the layout yields null.
        return ((T) findViewById(id));
    }

    /**
     * Order matters: the listener is registered first so the later setContentView reaches
     * onViewChanged, and afterInject runs only after every bean field below is assigned.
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
        generatePDFReports = GeneratePDFReports_.getInstance_(this);
        digitalChannelAdapter = MeterModeAdapter_.getInstance_(this, null);
        analogChannelAdapter = MeterModeAdapter_.getInstance_(this, null);
        measurementReader = MeasurementReader_.getInstance_(this);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify, so views are rebound whichever form is used; calling
        // setContentView again re-runs onViewChanged and afterViewsInjected.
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
     * Call start() on the returned builder for a plain launch, or startForResult(requestCode) to
     * receive a result.
     */
    public static PerformSATActivity_.IntentBuilder_ intent(Context context) {
        return new PerformSATActivity_.IntentBuilder_(context);
    }

    public static PerformSATActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PerformSATActivity_.IntentBuilder_(fragment);
    }

    public static PerformSATActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PerformSATActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when nothing was put under this exact class; the HashMap lookup does not
        // match superclasses or interfaces.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is read from the layout just set; an id absent from that layout leaves its
        // field null.
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tabLayout = ((CommonTabLayout) hasViews.internalFindViewById(R.id.tabLayout));
        enableAllChannelsButton = hasViews.internalFindViewById(R.id.enableAllChannelsButton);
        generateSATReport = hasViews.internalFindViewById(R.id.generateSATReport);
        digitalChannelList = ((RecyclerView) hasViews.internalFindViewById(R.id.digitalChannelList));
        analogChannelList = ((RecyclerView) hasViews.internalFindViewById(R.id.analogChannelList));
        acLabel = ((TextView) hasViews.internalFindViewById(R.id.acLabel));
        enableDisableAllChannelsText = ((TextView) hasViews.internalFindViewById(R.id.enableDisableAllChannelsText));
        frequencyLabel = hasViews.internalFindViewById(R.id.frequencyLabel);
        acSwitch = ((Switch) hasViews.internalFindViewById(R.id.acSwitch));
        // Listeners are attached only when the view exists, so a layout without one of these
        // controls skips that handler instead of throwing.
        if (enableAllChannelsButton != null) {
            enableAllChannelsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PerformSATActivity_.this.enableAllChannelsButtonClicked();
                }
            });
        }
        if (generateSATReport != null) {
            generateSATReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PerformSATActivity_.this.generateSATReport();
                }
            });
        }
        if (acSwitch != null) {
            acSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    PerformSATActivity_.this.acSwitchCheckedChanged(compoundButton, b);
                }
            });
        }
        // Called last so afterViewsInjected sees every view field and listener in place.
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button and counts as handled; every other
        // item goes to the superclass, and its return value is passed on.
        boolean returnResult = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                returnResult = super.onOptionsItemSelected(item);
                break;
        }
        return returnResult;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10002 is routed, passing the result code and data to
        // backFromDetailView; other codes get only the superclass handling.
        switch (requestCode) {
            case 10002:
                backFromDetailView(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showSnackbar(final String message) {
        // Hands the superclass call to the UI thread with no delay, so code running on a
        // background thread, such as the tasks below, can still show a snackbar.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PerformSATActivity_.super.showSnackbar(message);
            }
        }, 0L);
    }

    @Override
    public void showSnackbar(final String message, final SnackbarStatus status) {
        // Same UI-thread hand-off as the one-argument form, keeping the status with the message.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PerformSATActivity_.super.showSnackbar(message, status);
            }
        }, 0L);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        // Runs the permission request on the UI thread whichever thread asks for it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PerformSATActivity_.super.requestRuntimePermission(permission);
            }
        }, 0L);
    }

    @Override
    public void afterExitMaintenanceMode() {
        // The superclass work runs on the UI thread, so it can touch views even when the caller is
        // a background task.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PerformSATActivity_.super.afterExitMaintenanceMode();
            }
        }, 0L);
    }

    @Override
    void showDialog(final String message) {
        // Dialogs need the UI thread, so the call is posted there.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PerformSATActivity_.super.showDialog(message);
            }
        }, 0L);
    }

    @Override
    void enterMaintenanceMode() {
        // Runs the superclass work on a BackgroundExecutor thread so the UI thread is not blocked.
        // Any Throwable is passed to the default uncaught exception handler rather than being lost
        // inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PerformSATActivity_.super.enterMaintenanceMode();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void exitMaintenanceMode() {
        // Same background execution and error routing as enterMaintenanceMode.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PerformSATActivity_.super.exitMaintenanceMode();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void timerForEnteringMeasurements() {
        // Runs on a background thread, so any waiting done in the superclass does not block the
        // UI; errors go to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PerformSATActivity_.super.timerForEnteringMeasurements();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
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

    @Subscribe
    @Override
    public void onDeviceCommandEvent(OnDeviceCommandEvent event) {
        super.onDeviceCommandEvent(event);
    }

    @Subscribe
    @Override
    public void onChannelRowSelected(OnChannelRowSelected event) {
        super.onChannelRowSelected(event);
    }

    @Subscribe
    @Override
    public void onChannelICPCheckboxCheckChanged(OnICPCheckboxCheckedChanged event) {
        super.onChannelICPCheckboxCheckChanged(event);
    }

    @Subscribe
    @Override
    public void onChannelModified(OnChannelModified event) {
        super.onChannelModified(event);
    }

    /**
     * Builds the Intent for PerformSATActivity_. The fragment constructors take the context from
     * fragment.getActivity(), so the fragment must be attached when the builder is created.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<PerformSATActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PerformSATActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PerformSATActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PerformSATActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is tried first and then a platform fragment, so the result
            // returns to that fragment's onActivityResult. Otherwise an Activity context uses
            // ActivityCompat. A non-Activity context cannot receive results, so it falls back to
            // startActivity and the request code is dropped.
            if (fragmentSupport_ != null) {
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
            // The returned starter lets the caller chain further steps, such as a transition,
            // after the launch.
            return new PostActivityStarter(context);
        }

    }

}
