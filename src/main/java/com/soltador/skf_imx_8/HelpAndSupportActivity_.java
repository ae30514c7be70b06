/*
 * Subclass that wires HelpAndSupportActivity at runtime: it fills the parent's shared fields,
 * inflates the layout, binds views and click listeners by id, maps the toolbar home item to back,
 * and posts snackbar and permission calls to the main thread. Control runs onCreate, init_, the
 * parent's onCreate, setContentView, then onViewChanged, which ends in afterViewsInjected. The
 * static intent methods return an IntentBuilder_ that starts this screen from a Context or either
 * kind of fragment.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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

public final class HelpAndSupportActivity_ extends HelpAndSupportActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier this activity registers on; each setContentView fires it to call onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed bean store for getBean and putBean; a second put for the same class replaces the
     * first, and get returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so the registration in init_ lands on it; the
        // previous notifier is restored right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent's onCreate so the shared fields and afterInject are already set
        // when that code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here goes through the overridden setContentView, which fires onViewChanged, so
        // views are bound and afterViewsInjected has run before onCreate returns.
        setContentView(R.layout.activity_help_and_support);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's declared view type must match the view with that id, or a
        // ClassCastException surfaces at the assignment.
        return((T) findViewById(id));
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
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the parent has set the content, so lookups in onViewChanged search
        // the new layout; calling any overload again rebinds views and reruns afterViewsInjected.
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
     * Used as HelpAndSupportActivity_.intent(context).start(); the overloads differ only in where
     * a later start is issued from.
     */
    public static HelpAndSupportActivity_.IntentBuilder_ intent(Context context) {
        return new HelpAndSupportActivity_.IntentBuilder_(context);
    }

    public static HelpAndSupportActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new HelpAndSupportActivity_.IntentBuilder_(fragment);
    }

    public static HelpAndSupportActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new HelpAndSupportActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T> T getBean(Class<T> beanClass) {
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * A view missing from the layout leaves its field null and gets no click listener, because
     * each listener is attached after a null check; manualsView serves as both field and click
     * target.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        manualsView = ((RelativeLayout) hasViews.internalFindViewById(R.id.manualsView));
        {
            View view = hasViews.internalFindViewById(R.id.supportView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HelpAndSupportActivity_.this.supportView();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.videosView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HelpAndSupportActivity_.this.videosView();
                    }

                }
                );
            }
        }
        if (manualsView!= null) {
            manualsView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HelpAndSupportActivity_.this.manualsView();
                }

            }
            );
        }
        // Last step, so the toolbar and manualsView it uses are already assigned.
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and is consumed as back; any other item goes
        // to the parent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showSnackbar(final String message) {
        // Posts the parent's snackbar to the main thread with zero delay under an empty task id,
        // so callers on other threads can use it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HelpAndSupportActivity_.super.showSnackbar(message);
            }

        }
        , 0);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HelpAndSupportActivity_.super.showSnackbar(message, status);
            }

        }
        , 0);
    }

    /**
     * Permission requests take the same main-thread route.
     */
    @Override
    void requestRuntimePermission(final String permission) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HelpAndSupportActivity_.super.requestRuntimePermission(permission);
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
     * Builds the launch Intent for this activity; fragment constructors keep the fragment so a
     * result can return to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<HelpAndSupportActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HelpAndSupportActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() is read now, so the fragment must be attached when the builder is made
            // or the context is null.
            super(fragment.getActivity(), HelpAndSupportActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), HelpAndSupportActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts from the most specific source: support fragment, then platform fragment, then an
         * Activity context, so the result reaches whichever asked.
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
                        // A plain Context cannot receive a result, so this is an ordinary start
                        // and requestCode goes unused.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
