/*
 * Backs the reset-password completion screen, binding the code and password fields, the loading
 * and content layouts and two buttons to fields declared by ResetPasswordCompleteActivity.
 * onCreate injects helper singletons and the username extra and calls afterInject before the base
 * onCreate. It then sets the layout, whose change notification binds views and click handlers.
 * IntentBuilder_ passes the username under the key that injectExtras_ reads. Snackbar and
 * permission requests are queued on the main thread, and bus events are delegated to the base
 * class.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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

public final class ResetPasswordCompleteActivity_
        extends ResetPasswordCompleteActivity
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by IntentBuilder_.username and injectExtras_.
     */
    public final static String USERNAME_EXTRA = "username";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed bean store behind getBean/putBean; one entry per class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier while injection and the base onCreate run, so
        // listeners registered then attach here; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the swap so its notification reaches onViewChanged and binds the views.
        setContentView(R.layout.activity_reset_password_complete);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException when assigned in
        // onViewChanged.
        return ((T) findViewById(id));
    }

    /**
     * Helpers and the username are set before the base onCreate, and extras are read before
     * afterInject so that hook sees them.
     */
    private void init_(Bundle savedInstanceState) {
        // Registers against the notifier made current in onCreate, so every later setContentView
        // re-binds the views.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after the content changes, so a new layout re-binds the fields
        // and re-attaches the click handlers.
        super.setContentView(layoutResID);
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
     * Factories for the launch builder; the fragment forms let the fragment receive the result.
     */
    public static ResetPasswordCompleteActivity_.IntentBuilder_ intent(Context context) {
        return new ResetPasswordCompleteActivity_.IntentBuilder_(context);
    }

    public static ResetPasswordCompleteActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ResetPasswordCompleteActivity_.IntentBuilder_(fragment);
    }

    public static ResetPasswordCompleteActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ResetPasswordCompleteActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Returns null when nothing was stored for the class.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the layout leave these fields null.
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        loadingView = ((LinearLayout) hasViews.internalFindViewById(R.id.loadingView));
        contentView = ((LinearLayout) hasViews.internalFindViewById(R.id.contentView));
        verificationCodeField = ((TextInputLayout) hasViews.internalFindViewById(R.id.verificationCodeField));
        newPasswordField = ((TextInputLayout) hasViews.internalFindViewById(R.id.newPasswordField));
        confirmPasswordField = ((TextInputLayout) hasViews.internalFindViewById(R.id.confirmPasswordField));
        View view_updatePasswordButton = hasViews.internalFindViewById(R.id.updatePasswordButton);
        View view_backToLogin = hasViews.internalFindViewById(R.id.backToLogin);
        // Listeners are attached only when the view exists, so a layout without the button has no
        // click handler and no crash.
        if (view_updatePasswordButton!= null) {
            view_updatePasswordButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ResetPasswordCompleteActivity_.this.updatePasswordButtonClicked();
                }

            });
        }
        if (view_backToLogin!= null) {
            view_backToLogin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The back-to-login view behaves like the system back button.
                    ResetPasswordCompleteActivity_.this.onBackPressed();
                }

            });
        }
    }

    private void injectExtras_() {
        // Only a present key overwrites username, so an absent extra keeps the default or an
        // earlier intent's value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(USERNAME_EXTRA)) {
                username = extras_.getString(USERNAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so username tracks the replaced intent.
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String message) {
        // Posts the base call to the main thread with zero delay, so callers on any thread can use
        // it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResetPasswordCompleteActivity_.super.showSnackbar(message);
            }

        }, 0);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus snackbarStatus) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResetPasswordCompleteActivity_.super.showSnackbar(message, snackbarStatus);
            }

        }, 0);
    }

    @Override
    void requestRuntimePermission(final String permissionName) {
        // Requests the permission through the base class on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResetPasswordCompleteActivity_.super.requestRuntimePermission(permissionName);
            }

        }, 0);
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

    /**
     * Builder for the launch intent; remembers which fragment started it so the result returns
     * there.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ResetPasswordCompleteActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Takes the host activity from the fragment, so the fragment must be attached when the
            // builder is made.
            super(fragment.getActivity(), ResetPasswordCompleteActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ResetPasswordCompleteActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order: support fragment, platform fragment, then an Activity context. A context that
            // is not an Activity starts the screen without a result, and the request code is
            // ignored.
            if (fragmentSupport_ != null) {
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
            return new PostActivityStarter(context);
        }

        public ResetPasswordCompleteActivity_.IntentBuilder_ username(String username) {
            // Stores the username as a String extra under USERNAME_EXTRA, which injectExtras_
            // reads with getString.
            return ((ResetPasswordCompleteActivity_.IntentBuilder_) super.extra(ResetPasswordCompleteActivity_.USERNAME_EXTRA, username));
        }

    }

}
