/*
 * Subclass of SKFOfficesAndDistributorsActivity that supplies the singleton beans, view
 * references, click listeners, main-thread dispatch and bus subscriptions its parent's annotations
 * declare. onCreate installs its own view notifier, injects the beans and runs afterInject before
 * the parent's onCreate. It then restores the previous notifier and sets the layout, which fires
 * onViewChanged to bind the toolbar, attach both link listeners and finally call
 * afterViewsInjected. The nested IntentBuilder_ carries no extras and only chooses how to launch.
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

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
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

public final class SKFOfficesAndDistributorsActivity_
    extends SKFOfficesAndDistributorsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Current only while init_ and the parent's onCreate run. It is fired by every setContentView
     * overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds at most one bean per class; a later putBean for the same class replaces the earlier
     * one.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this notifier so the registration inside init_ targets it, and keeps the old
        // one for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans and afterInject are ready before the parent's onCreate runs. Views are not yet
        // bound at that point.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so view fields are usable only after this
        // line.
        setContentView(R.layout.activity_skfoffices_and_distributors);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Plain Activity lookup; returns null for an id that is absent from the layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers first, then fetches each shared bean bound to this context, then calls
        // afterInject. This activity reads no intent extras.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        // Notifying after each content change rebinds the fields, reattaches the listeners and
        // runs afterViewsInjected again.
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
     * Builders let the activity be launched from a Context, a platform Fragment or an AndroidX
     * Fragment.
     */
    public static SKFOfficesAndDistributorsActivity_.IntentBuilder_ intent(Context context) {
        return new SKFOfficesAndDistributorsActivity_.IntentBuilder_(context);
    }

    public static SKFOfficesAndDistributorsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SKFOfficesAndDistributorsActivity_.IntentBuilder_(fragment);
    }

    public static SKFOfficesAndDistributorsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new SKFOfficesAndDistributorsActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends Object> T getBean(Class<T> clazz) {
        // Unchecked cast; returns null when nothing was stored for the class.
        return ((T)(beans_.get(clazz)));
    }

    @Override
    public<T extends Object> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume these ids hold a CoordinatorLayout and a Toolbar; a different type
        // throws ClassCastException.
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        {
            // Each listener is attached only when its view is present, and its click forwards to
            // the parent's method that opens the matching page.
            View view = hasViews.internalFindViewById(R.id.skf_offices);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SKFOfficesAndDistributorsActivity_.this.skf_offices();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.distributors);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SKFOfficesAndDistributorsActivity_.this.distributors();
                    }
                }
                );
            }
        }
        // Runs last, so the toolbar field is already bound when it is set as the action bar.
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is treated as back and reported as handled; other items go to the parent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showSnackbar(final String message) {
        // Posts the parent call to the main thread with no delay and an empty id. The caller
        // returns without waiting for the snackbar.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SKFOfficesAndDistributorsActivity_.super.showSnackbar(message);
            }
        }
        , 0L);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus status) {
        // Same main-thread hand-off as the single-argument overload, carrying the status as well.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SKFOfficesAndDistributorsActivity_.super.showSnackbar(message, status);
            }
        }
        , 0L);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        // The permission request runs on the main thread before the parent handles it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SKFOfficesAndDistributorsActivity_.super.requestRuntimePermission(permission);
            }
        }
        , 0L);
    }

    /**
     * The bus annotation sits on the override so it is found on this class. Only these three
     * events are handled here, each by delegating to the parent.
     */
    @Override
    @Subscribe
    public void onSessionExpired(OnSessionExpired onSessionExpired) {
        super.onSessionExpired(onSessionExpired);
    }

    @Override
    @Subscribe
    public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded onCommunicationPermissionNeeded) {
        super.onCommunicationPermissionNeeded(onCommunicationPermissionNeeded);
    }

    @Override
    @Subscribe
    public void onMeasurementEvent(OnMeasurementEvent onMeasurementEvent) {
        super.onMeasurementEvent(onMeasurementEvent);
    }

    /**
     * Launch builder with no extra setters. A fragment given to it is remembered so results can
     * return to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SKFOfficesAndDistributorsActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SKFOfficesAndDistributorsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SKFOfficesAndDistributorsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SKFOfficesAndDistributorsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is picked in this order: AndroidX fragment, then platform fragment,
            // then Activity context, then a plain start.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so the request code is
                        // ignored here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the context so a transition can be chained after the launch.
            return new PostActivityStarter(context);
        }

    }

}
