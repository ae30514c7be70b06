/*
 * Wires up the login screen as a subclass of LoginActivity using the AndroidAnnotations runtime,
 * filling the parent's bean, view and extra fields and forwarding clicks and bus events to it.
 * Startup happens in a fixed order: onCreate injects beans and intent extras, runs the parent's
 * afterInject and checkIfLoginNeeded, and then sets the layout. Setting the layout fires the
 * view-changed notifier, which binds the views, attaches the four click listeners and finally
 * calls initialization(). Snackbar, permission and progress calls are moved onto the UI thread,
 * and IntentBuilder_ builds and starts the intents that open this screen.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public final class LoginActivity_
    extends LoginActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The same key is read by injectExtras_ and written by IntentBuilder_.snackbarMessage, so the
     * two must stay in step for the message to reach the screen.
     */
    public final static String SNACKBAR_MESSAGE_EXTRA = "snackbarMessage";
    /**
     * Notifier owned by this instance; every setContentView override below signals it, and that is
     * what makes onViewChanged run.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored through putBean, keyed by their class; at most one bean per class, and a later
     * put replaces the earlier one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that registerOnViewChangedListener attaches
        // this activity to its own notifier, and the previous one is put back once super.onCreate
        // has returned.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the beans, extras and window feature are already set when
        // the parent's onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored; the override below then notifies this instance's
        // notifier, so view binding and initialization() happen inside this call.
        setContentView(R.layout.activity_login);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if the id belongs to a different view type, the ClassCastException is
        // raised at the caller's assignment, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registration goes to whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        // Extras are injected before afterInject and checkIfLoginNeeded, so both can already read
        // snackbarMessage.
        injectExtras_();
        supportRequestWindowFeature(1);
        afterInject();
        // Runs last in init_, after every bean field is assigned, and before any view exists.
        checkIfLoginNeeded();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies after the layout is in place, so onViewChanged can
        // find its views.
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
     * Entry points for opening this screen; the Fragment overloads let a result come back to the
     * fragment, not the host activity.
     */
    public static LoginActivity_ .IntentBuilder_ intent(Context context) {
        return new LoginActivity_ .IntentBuilder_(context);
    }

    public static LoginActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LoginActivity_ .IntentBuilder_(fragment);
    }

    public static LoginActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new LoginActivity_ .IntentBuilder_(supportFragment);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public<T> T getBean(Class<T> beanClass) {
        // Returns null when nothing was put for that class; the cast is unchecked.
        return ((T) beans_.get(beanClass));
    }

    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views missing from the current layout come back as null, so the listener setup below
        // checks each one before using it.
        mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
        rememberCredentialsCheckbox = hasViews.internalFindViewById(R.id.rememberCredentialsCheckbox);
        loginText = hasViews.internalFindViewById(R.id.loginText);
        passwordReset = hasViews.internalFindViewById(R.id.passwordReset);
        requestAccount = hasViews.internalFindViewById(R.id.requestAccount);
        subtitleRow = hasViews.internalFindViewById(R.id.subtitleRow);
        emailField = hasViews.internalFindViewById(R.id.emailField);
        passwordField = hasViews.internalFindViewById(R.id.passwordField);
        loadingView = hasViews.internalFindViewById(R.id.loadingView);
        contentView = hasViews.internalFindViewById(R.id.contentView);
        fakeSignInButton = hasViews.internalFindViewById(R.id.fakeSignInButton);
        // Kept local because it only needs a click listener, not a field in the parent.
        View signInButton = hasViews.internalFindViewById(R.id.signInButton);
        if (passwordReset!= null) {
            passwordReset.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_ .this.passwordReset();
                }

            }
            );
        }
        if (requestAccount!= null) {
            requestAccount.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_ .this.requestAccount();
                }

            }
            );
        }
        if (fakeSignInButton!= null) {
            fakeSignInButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_ .this.fakeSignInButton();
                }

            }
            );
        }
        if (signInButton!= null) {
            signInButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_ .this.signInButton();
                }

            }
            );
        }
        // Called after every view field is assigned and every listener is attached, so
        // initialization() can rely on both.
        initialization();
    }

    private void injectExtras_() {
        // Without extras or without the key, snackbarMessage keeps whatever value it already had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SNACKBAR_MESSAGE_EXTRA)) {
                snackbarMessage = extras_.getString(SNACKBAR_MESSAGE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so that a replacing intent can change snackbarMessage; if the new intent
        // lacks the key, the old message stays.
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String snackbarMessage) {
        // Hands the parent's implementation to UiThreadExecutor with no delay, so callers on any
        // thread can use it; the overrides below do the same.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_ .super.showSnackbar(snackbarMessage);
            }

        }
        , 0L);
    }

    @Override
    public void showSnackbar(final String snackbarMessage, final SnackbarStatus statusColor) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_ .super.showSnackbar(snackbarMessage, statusColor);
            }

        }
        , 0L);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_ .super.requestRuntimePermission(permission);
            }

        }
        , 0L);
    }

    @Override
    void showProgress(final boolean show) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_ .super.showProgress(show);
            }

        }
        , 0L);
    }

    @Subscribe
    @Override
    public void onSessionExpired(final OnSessionExpired onSessionExpired) {
        super.onSessionExpired(onSessionExpired);
    }

    @Subscribe
    @Override
    public void onCommunicationPermissionNeeded(final OnCommunicationPermissionNeeded onCommunicationPermissionNeeded) {
        super.onCommunicationPermissionNeeded(onCommunicationPermissionNeeded);
    }

    @Subscribe
    @Override
    public void onMeasurementEvent(final OnMeasurementEvent onMeasurementEvent) {
        super.onMeasurementEvent(onMeasurementEvent);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginActivity_ .IntentBuilder_>
    {

        /**
         * At most one of these two is set, depending on which constructor was used; startForResult
         * checks them in order.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, then framework fragment, then an Activity
            // context; only these three routes can deliver a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // With a plain Context no result can come back, so requestCode is dropped
                        // and the screen is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned on every branch so callers can chain a transition call after the start.
            return new PostActivityStarter(context);
        }

        public LoginActivity_ .IntentBuilder_ snackbarMessage(String snackbarMessage) {
            // Uses the literal key, which must equal SNACKBAR_MESSAGE_EXTRA for injectExtras_ to
            // pick it up.
            return super.extra("snackbarMessage", snackbarMessage);
        }

    }

}
