/*
 * Wires LegalActivity to its layout, the shared singletons and its click handlers. onCreate
 * installs this activity's own OnViewChangedNotifier, and init_ registers the activity on it and
 * fills the inherited singleton fields before the previous notifier is restored. The later
 * setContentView then fires onViewChanged, which looks up the views, attaches click listeners and
 * finally calls afterViewsInjected. The nested IntentBuilder_ starts the activity from a Context,
 * a platform Fragment or a support Fragment.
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

public final class LegalActivity_
    extends LegalActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered in init_. It is notified after every setContentView overload,
     * so the view fields are looked up again whenever the content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * BeanHolder storage keyed by class, so putting a second bean of the same class replaces the
     * first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must bracket init_, because registerOnViewChangedListener adds to whichever
        // notifier is current. Without the swap this activity would be registered elsewhere and
        // would never receive onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored. The overridden setContentView then fires
        // onViewChanged, so afterViewsInjected runs at the end of onCreate.
        setContentView(R.layout.activity_legal);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: T is taken from the caller's assignment, so a wrong view type
        // fails with a ClassCastException at the caller, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // All singleton fields are assigned before afterInject runs, so afterInject can use any of
        // them.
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
        // Notifies only after the view is attached, so findViewById in onViewChanged can find the
        // new views.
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
     * Typical use is LegalActivity_.intent(this) followed by a start call, or startForResult with
     * a request code.
     */
    public static LegalActivity_.IntentBuilder_ intent(Context context) {
        return new LegalActivity_.IntentBuilder_(context);
    }

    public static LegalActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LegalActivity_.IntentBuilder_(fragment);
    }

    public static LegalActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new LegalActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> clazz) {
        // Returns null when no bean of that class has been put.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        View view_privacyView = hasViews.internalFindViewById(R.id.privacyView);
        View view_termsandconditionsView = hasViews.internalFindViewById(R.id.termsandconditionsView);
        View view_ownershipView = hasViews.internalFindViewById(R.id.ownershipView);
        // A view id missing from the layout gives null, and that option is then left without a
        // listener instead of crashing.
        if (view_privacyView!= null) {
            view_privacyView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    privacyView();
                }

            }
            );
        }
        if (view_termsandconditionsView!= null) {
            view_termsandconditionsView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    termsandconditionsView();
                }

            }
            );
        }
        if (view_ownershipView!= null) {
            view_ownershipView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ownershipView();
                }

            }
            );
        }
        // Called after every lookup, so toolbar is already set when it becomes the action bar.
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        switch (itemId_) {
            // This is the toolbar's up arrow. It is consumed here, so the superclass handler is
            // not reached for it.
            case android.R.id.home:
                homeSelected();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showSnackbar(final String message) {
        // Queues the superclass call on the main thread with an empty task id and no delay, so
        // callers on any thread can show a snackbar. The snackbar appears after this method
        // returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LegalActivity_.super.showSnackbar(message);
            }

        }
        , 0L);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus status) {
        // Same main-thread queueing as the one-argument overload, with the status passed through
        // unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LegalActivity_.super.showSnackbar(message, status);
            }

        }
        , 0L);
    }

    @Override
    void requestRuntimePermission(final String permissionNeeded) {
        // The permission request is queued on the main thread in the same way, so the request is
        // made after this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LegalActivity_.super.requestRuntimePermission(permissionNeeded);
            }

        }
        , 0L);
    }

    @Subscribe
    public void onSessionExpired(OnSessionExpired event) {
        super.onSessionExpired(event);
    }

    @Subscribe
    public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded event) {
        super.onCommunicationPermissionNeeded(event);
    }

    @Subscribe
    public void onMeasurementEvent(OnMeasurementEvent event) {
        super.onMeasurementEvent(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LegalActivity_.IntentBuilder_>
    {

        /**
         * At most one of fragment_ and fragmentSupport_ is set, depending on which constructor was
         * used. startForResult uses it so the result goes back to that fragment.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LegalActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's getActivity() becomes the builder's context, so the fragment must be
            // attached when the builder is created.
            super(fragment.getActivity(), LegalActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LegalActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of precedence is support fragment, then platform fragment, then an Activity
            // context. A plain non-Activity Context cannot receive a result, so the request code
            // is dropped and the activity is simply started.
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
