/*
 * Concrete screen behind FirmwareInfoActivity: it fills the shared helper fields and the
 * identifier extra, then binds the views once a layout is set and hands over to
 * afterViewsInjected. In onCreate the fields are filled before the base onCreate runs, and the
 * setContentView call is what triggers view binding, so the views and the text exist only after
 * it. Base methods that touch the UI are re-posted to the main thread, event handlers are
 * re-declared for the bus, and the nested builder makes the launching intent that carries the
 * identifier.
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
import android.widget.TextView;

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

public final class FirmwareInfoActivity_ extends FirmwareInfoActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extras key for the firmware identifier; the builder's identifier method writes it and
     * injectExtras_ reads it.
     */
    public final static String IDENTIFIER_EXTRA = "IDENTIFIER";
    /**
     * Per-instance notifier through which onViewChanged reaches this activity whenever a content
     * view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Storage behind getBean and putBean, keyed by class, so it holds one bean per class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in so that the listener registration in init_ lands on
        // this activity's own notifier, and the previous one is restored after the base onCreate
        // so other objects keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the base onCreate, so the helpers and the identifier are already set when
        // base code uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and fills the text.
        setContentView(R.layout.activity_firmware_info);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Fills each helper field from its shared instance, reads the extras, then calls afterInject,
     * which therefore sees all of them set.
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
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView overloads notify, so the views are bound whichever one is used.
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

    public static FirmwareInfoActivity_ .IntentBuilder_ intent(Context context) {
        return new FirmwareInfoActivity_ .IntentBuilder_(context);
    }

    public static FirmwareInfoActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new FirmwareInfoActivity_ .IntentBuilder_(fragment);
    }

    public static FirmwareInfoActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new FirmwareInfoActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up in the layout just set; afterViewsInjected has to run after these
        // assignments because it uses the toolbar and the text view.
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        firmwareInfoTextView = ((TextView) hasViews.internalFindViewById(R.id.firmwareInfoTextView));
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow, enabled in afterViewsInjected, acts like the back key; any other
        // item gets the base handling.
        if (item.getItemId() == android.R.id. home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The identifier is set only when the key is present; without it the field keeps its earlier
     * value, null on first creation, and no release notes match.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IDENTIFIER_EXTRA)) {
                identifier = extras_.getString(IDENTIFIER_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent re-reads the identifier; the text built by afterViewsInjected is not
        // rebuilt here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String title) {
        // Posted with no delay to the main thread so the base snackbar can be requested from any
        // thread; the next two methods use the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FirmwareInfoActivity_ .super.showSnackbar(title);
            }

        }, 0L);
    }

    @Override
    public void showSnackbar(final String title, final BaseActivity.SnackbarStatus snackbarStatus) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FirmwareInfoActivity_ .super.showSnackbar(title, snackbarStatus);
            }

        }, 0L);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FirmwareInfoActivity_ .super.requestRuntimePermission(permission);
            }

        }, 0L);
    }

    /**
     * The three handlers carry the subscribe annotation on this class so the event bus registers
     * them; each only delegates to the base handler.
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

    /**
     * Builds the intent that opens this screen from a context, a framework fragment or a support
     * fragment, remembering the fragment so a result goes back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<FirmwareInfoActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FirmwareInfoActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FirmwareInfoActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), FirmwareInfoActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then framework fragment, then an activity context; a
            // plain context cannot receive a result, so it just starts the activity and the
            // request code is dropped.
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

        /**
         * Stores the identifier under IDENTIFIER_EXTRA, the key injectExtras_ reads.
         */
        public FirmwareInfoActivity_ .IntentBuilder_ identifier(String identifier) {
            return super.extra(IDENTIFIER_EXTRA, identifier);
        }

    }

}
