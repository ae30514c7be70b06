/*
 * Connects UserManualsActivity to its layout, shared services and event bus. onCreate injects the
 * services and hands off to the base onCreate. It then sets the user-manuals layout, which fires
 * onViewChanged to bind the toolbar, the main layout and four click targets before
 * afterViewsInjected runs. Snackbar and permission calls are moved onto the main thread, and bus
 * events are forwarded to the base handlers. The nested IntentBuilder_ starts this screen from a
 * context or from either kind of fragment.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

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

public final class UserManualsActivity_
    extends UserManualsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; each setContentView variant calls it, and init_ registers
     * this activity as its listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean; a class that was never put maps to null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap this activity's notifier in as the current one so that
        // registerOnViewChangedListener in init_ attaches to it; the old one is kept so it can be
        // put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate so the base onCreate already sees the bus, timer,
        // cache and other services.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restore the prior notifier so registrations made after this point do not land on this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after registration; this call triggers onViewChanged, which binds
        // the views and runs afterViewsInjected.
        setContentView(R.layout.activity_user_manuals);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller assigns to must match the view behind the id, or the
        // assignment throws ClassCastException.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each service comes from its getInstance_ factory with this activity as the context.
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        // Runs only after every service field above is set.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies only after the content is in place, so lookups in
        // onViewChanged find the new views. Calling any variant again rebinds the views and reruns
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
     * Entry points for launching this screen, e.g. intent(context).start(), or
     * startForResult(code) from a fragment so that the fragment gets the result.
     */
    public static UserManualsActivity_ .IntentBuilder_ intent(Context context) {
        return new UserManualsActivity_ .IntentBuilder_(context);
    }

    public static UserManualsActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new UserManualsActivity_ .IntentBuilder_(fragment);
    }

    public static UserManualsActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new UserManualsActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // mainLayout and toolbar become null if the layout lacks their ids; the four click targets
        // are null-checked before any listener is attached.
        mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        View view_imx8 = hasViews.internalFindViewById(R.id.imx8);
        View view_imx16 = hasViews.internalFindViewById(R.id.imx16);
        View view_modbusObserver = hasViews.internalFindViewById(R.id.modbusObserver);
        View view_modbusAnalyst = hasViews.internalFindViewById(R.id.modbusAnalyst);
        if (view_imx8 != null) {
            // Each click target forwards to the base-class method of the same name, e.g. a tap on
            // the imx8 view calls imx8().
            view_imx8.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserManualsActivity_.this.imx8();
                }

            }
            );
        }
        if (view_imx16 != null) {
            view_imx16.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserManualsActivity_.this.imx16();
                }

            }
            );
        }
        if (view_modbusObserver != null) {
            view_modbusObserver.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserManualsActivity_.this.modbusObserver();
                }

            }
            );
        }
        if (view_modbusAnalyst != null) {
            view_modbusAnalyst.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserManualsActivity_.this.modbusAnalyst();
                }

            }
            );
        }
        // Runs after every lookup and listener above, so afterViewsInjected sees toolbar and
        // mainLayout already assigned.
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as Back; returning true marks the item as handled, and other
        // items go to the base class.
        if (item.getItemId()==android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showSnackbar(final String message) {
        // Queues the base snackbar on the main thread so callers on any thread may use it; this
        // method returns before the snackbar shows.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserManualsActivity_ .super.showSnackbar(message);
            }

        }
        , 0);
    }

    @Override
    public void showSnackbar(final String message, final SnackbarStatus type) {
        // Same main-thread hand-off, with the status type passed through.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserManualsActivity_ .super.showSnackbar(message, type);
            }

        }
        , 0);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        // The permission request is also moved to the main thread, so the base method runs after
        // this call returns, not during it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserManualsActivity_ .super.requestRuntimePermission(permission);
            }

        }
        , 0);
    }

    @Override
    @Subscribe
    public void onSessionExpired(OnSessionExpired expired) {
        // Bus handler that forwards the event unchanged to the base class, which does the real
        // handling; the other two handlers below work the same way.
        super.onSessionExpired(expired);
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
     * Builds the intent that targets UserManualsActivity_. fragment_ and fragmentSupport_ record
     * which fragment, if any, should receive the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserManualsActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UserManualsActivity_ .class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), UserManualsActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), UserManualsActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result goes to the first match, in order: support fragment, platform fragment,
            // an Activity context through ActivityCompat. A plain Context cannot receive a result,
            // so it just starts the activity and requestCode is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter lets the caller set transition animations after the launch.
            return new PostActivityStarter(context);
        }

    }

}
