/*
 * Runs the reset-password screen on top of ResetPasswordInitiateActivity by filling in its
 * collaborators, views, click handlers, threading and bus subscriptions. onCreate swaps in this
 * activity's own view-change notifier while init_ registers the activity as a listener and assigns
 * every collaborator field, then calls afterInject. Once setContentView inflates the layout, the
 * notifier calls onViewChanged, which binds the view fields and wires the two buttons. The
 * snackbar and permission methods are re-posted to the main thread, and IntentBuilder_ builds and
 * starts the launch intent from a Context or from either fragment type.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputLayout;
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

public final class ResetPasswordInitiateActivity_
    extends ResetPasswordInitiateActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered in init_ and fires them on every setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing map for BeanHolder, keyed by class; getBean returns null for any key never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier must be swapped in before init_ so that registerOnViewChangedListener(this)
        // lands in this activity's notifier; init_ also runs before super.onCreate so the fields
        // are assigned before the base onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations out of this activity's
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate; the override below then triggers onViewChanged, so view
        // fields are bound only once the layout exists.
        setContentView(R.layout.activity_reset_password_initiate);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged to resolve ids; an id missing from the layout yields null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while this activity's notifier is the current one, which onCreate arranges.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        // Runs only after all seven fields above are assigned, so afterInject can use any of them.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so views are re-bound whenever the content is
        // replaced.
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

    public static ResetPasswordInitiateActivity_ .IntentBuilder_ intent(Context context) {
        return new ResetPasswordInitiateActivity_ .IntentBuilder_(context);
    }

    public static ResetPasswordInitiateActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new ResetPasswordInitiateActivity_ .IntentBuilder_(supportFragment);
    }

    public static ResetPasswordInitiateActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ResetPasswordInitiateActivity_ .IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view of another type at one of these ids throws ClassCastException here; a missing id
        // leaves the field null.
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        loadingView = ((LinearLayout) hasViews.internalFindViewById(R.id.loadingView));
        contentView = ((LinearLayout) hasViews.internalFindViewById(R.id.contentView));
        emailField = ((TextInputLayout) hasViews.internalFindViewById(R.id.emailField));
        View view_sendResetButton = hasViews.internalFindViewById(R.id.sendResetButton);
        View view_backToLogin = hasViews.internalFindViewById(R.id.backToLogin);
        // The null checks let a layout without a button load; that button then simply gets no
        // listener.
        if (view_sendResetButton!= null) {
            view_sendResetButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    sendResetButtonClicked();
                }

            }
            );
        }
        if (view_backToLogin!= null) {
            view_backToLogin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    goBack();
                }

            }
            );
        }
    }

    @Override
    public void showSnackbar(final String text) {
        // Queues the base call on the main thread with zero delay, so the method may be called
        // from background threads.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call reaches the base implementation, not this override, so
                // the task does not re-post itself.
                ResetPasswordInitiateActivity_ .super.showSnackbar(text);
            }

        }
        , 0);
    }

    @Override
    public void showSnackbar(final String text, final SnackbarStatus status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResetPasswordInitiateActivity_ .super.showSnackbar(text, status);
            }

        }
        , 0);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        // Posted to the main thread like the snackbar methods before the base implementation runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResetPasswordInitiateActivity_ .super.requestRuntimePermission(permission);
            }

        }
        , 0);
    }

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
    public void onMeasurementEvent(OnMeasurementEvent event) {
        super.onMeasurementEvent(event);
    }


    /**
     * Builds the launch intent for this activity and starts it for a result from whichever caller
     * built it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ResetPasswordInitiateActivity_ .IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, depending on the constructor used; neither is
         * set for a plain Context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ResetPasswordInitiateActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // this builder is created.
            super(fragment.getActivity(), ResetPasswordInitiateActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ResetPasswordInitiateActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment, then the framework fragment, then the context, so the
            // result reaches the caller that built this.
            androidx.fragment.app.Fragment fragmentSupport_ = this.fragmentSupport_;
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                Fragment fragment_ = this.fragment_;
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // A non-activity context cannot receive a result, so it falls back to
                    // startActivity and the requestCode is dropped.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the same context for any follow-up after the start.
            return new PostActivityStarter(context);
        }

    }

}
