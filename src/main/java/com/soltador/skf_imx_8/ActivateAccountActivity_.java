/*
 * Builds the account-activation screen in two stages around its layout. onCreate makes this
 * instance's view-change notifier current, fills the inherited collaborator fields and the
 * challengeId and email extras, and calls afterInject. It then restores the previous notifier and
 * sets the layout. Setting the layout fires onViewChanged, which looks up the views, attaches the
 * confirm and back-to-login click handlers, and only then calls afterViewsInjected. The snackbar
 * and permission calls are handed to the UI thread, the three bus handlers are marked with
 * @Subscribe, and IntentBuilder_ builds the launching intent with the two extras.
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

public final class ActivateAccountActivity_
    extends ActivateAccountActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys that injectExtras_ reads; the builder's challengeId and email setters write the
     * same literal strings, so changing one side alone stops the value from reaching the field.
     */
    public static final String CHALLENGE_ID_EXTRA = "challengeId";
    public static final String EMAIL_EXTRA = "email";
    /**
     * Owned by this instance only; onCreate makes it current just long enough for init_ to
     * register this activity as its listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance store behind getBean and putBean, keyed by class with at most one bean per
     * class; a second putBean for the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns whatever notifier was current before. That value is put back
        // once super.onCreate returns, so this activity's notifier is current only during its own
        // setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the injected fields and extras are already set by the
        // time the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after the notifier is restored; the overridden setContentView still notifies this
        // instance's own notifier, so onViewChanged runs here, after injection and after the
        // parent's onCreate.
        setContentView(R.layout.activity_activate_account);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is the lookup that onViewChanged uses through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier that onCreate just made current, which is this instance's
        // own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The collaborator fields must all be assigned before afterInject runs at the end of
        // init_.
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        // The extras are read before afterInject, so challengeId and email are available to it.
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The layout is set first so that the lookups in onViewChanged can find its views.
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

    public static ActivateAccountActivity_ .IntentBuilder_ intent(Context context) {
        return new ActivateAccountActivity_ .IntentBuilder_(context);
    }

    public static ActivateAccountActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new ActivateAccountActivity_ .IntentBuilder_(fragment);
    }

    public static ActivateAccountActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivateAccountActivity_ .IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put; the cast is unchecked, so a wrong type only
        // fails where the caller uses the value.
        return ((T) beans_.get(beanClass));
    }

    @SuppressWarnings("unchecked")
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup gives null when the id is absent from the current layout, and a
        // ClassCastException when the view there is of another type.
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        loadingView = ((LinearLayout) hasViews.internalFindViewById(R.id.loadingView));
        contentView = ((LinearLayout) hasViews.internalFindViewById(R.id.contentView));
        subtitleRow = ((TextView) hasViews.internalFindViewById(R.id.subtitleRow));
        newPasswordField = ((TextInputLayout) hasViews.internalFindViewById(R.id.newPasswordField));
        confirmPasswordField = ((TextInputLayout) hasViews.internalFindViewById(R.id.confirmPasswordField));
        View view_confirmButton = hasViews.internalFindViewById(R.id.confirmButton);
        View view_backToLogin = hasViews.internalFindViewById(R.id.backToLogin);
        // A layout without this button simply gets no handler instead of failing.
        if (view_confirmButton!= null) {
            view_confirmButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivateAccountActivity_.this.confirmButtonClicked();
                }

            }
            );
        }
        if (view_backToLogin!= null) {
            view_backToLogin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivateAccountActivity_.this.goBack();
                }

            }
            );
        }
        // Called last, so the hook runs after every view field is assigned and both click
        // listeners are attached.
        afterViewsInjected();
    }

    private void injectExtras_() {
        // A key that is absent leaves its field unchanged. After setIntent, an extra missing from
        // the new intent therefore keeps the value from the old one.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ActivateAccountActivity_.CHALLENGE_ID_EXTRA)) {
                challengeId = extras_.getString(ActivateAccountActivity_.CHALLENGE_ID_EXTRA);
            }
            if (extras_.containsKey(ActivateAccountActivity_.EMAIL_EXTRA)) {
                email = extras_.getString(ActivateAccountActivity_.EMAIL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow the replacement intent.
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String content) {
        // Hands the parent's call to the UI thread, so it can be called from any thread. The
        // snackbar appears later, not before this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivateAccountActivity_.super.showSnackbar(content);
            }

        }
        , 0);
    }

    @Override
    public void showSnackbar(final String content, final BaseActivity.SnackbarStatus status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivateAccountActivity_.super.showSnackbar(content, status);
            }

        }
        , 0);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivateAccountActivity_.super.requestRuntimePermission(permission);
            }

        }
        , 0);
    }

    /**
     * The bus handlers are marked on this class and pass each event to the parent unchanged.
     */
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

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivateAccountActivity_ .IntentBuilder_>
    {

        /**
         * Holds the fragment that opens the screen, if any. Each constructor sets at most one of
         * the two fragment fields; both stay null when a plain Context was given.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivateAccountActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivateAccountActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivateAccountActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results are delivered to the support fragment first, then the platform fragment,
            // then an Activity context. Any other context falls back to startActivity, and the
            // requestCode is dropped.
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

        public ActivateAccountActivity_ .IntentBuilder_ challengeId(String challengeId) {
            // Writes under the same key that injectExtras_ reads back into challengeId.
            return super.extra("challengeId", challengeId);
        }

        public ActivateAccountActivity_ .IntentBuilder_ email(String email) {
            return super.extra("email", email);
        }

    }

}
