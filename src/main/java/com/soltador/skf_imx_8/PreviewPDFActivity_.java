/*
 * Wraps PreviewPDFActivity with the wiring it relies on: before the base onCreate runs, it fills
 * the bus, communication and helper singletons and reads the launch extras. Setting the content
 * view then binds the toolbar, layout and WebView through the view-changed notifier and calls
 * afterViewsInjected. Several base methods are overridden so that snackbars, dialogs, permission
 * requests and WebView updates run on the main thread, while bitmapInWebView runs in the
 * background. Menu clicks are mapped to base handlers, and the nested builder creates and starts
 * launch intents carrying the two extras.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnPDFgenerated;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.utils.CacheManager_;
import com.soltador.skf_imx_8.utils.GeneratePDFReports_;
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

public final class PreviewPDFActivity_ extends PreviewPDFActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra key for the serializable Boolean that injectExtras_ reads into satEnabledAC; the
     * builder's satEnabledAC method writes it.
     */
    public final static String SAT_ENABLED_AC_EXTRA = "sat_enable_ac_hz";
    public final static String REPORT_TYPE_EXTRA = "report_type";
    /**
     * Collects listeners during init_ and, on each setContentView, calls them so the view fields
     * are bound.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class with at most one bean per class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that the registration in init_ lands on this
        // instance's notifier; it is restored once super.onCreate returns so that other objects
        // are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that the singletons and extras are already set when the
        // base onCreate and afterInject use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Sets the layout only after the notifier is restored; the override below then fires
        // onViewChanged, which binds views and calls afterViewsInjected.
        setContentView(R.layout.activity_preview_pdf);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // onViewChanged looks up the bound views through this method, by way of the HasViews
        // interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.bus = OttoBus_.getInstance_(this);
        this.communicationBus = IMxCommunicationBus_.getInstance_(this);
        this.iMxCommunication = IMxCommunication_.getInstance_(this);
        this.sessionTimer = SessionTimer_.getInstance_(this);
        this.cacheManager = CacheManager_.getInstance_(this);
        this.generatePDFReport = GeneratePDFReports_.getInstance_(this);
        this.dataHolder = DataHolder_.getInstance_(this);
        // generatePDFReport and generatePDFReports are both filled from
        // GeneratePDFReports_.getInstance_ with this context.
        this.generatePDFReports = GeneratePDFReports_.getInstance_(this);
        injectExtras_();
        // Called last, so that the beans and extras are already in place.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public<T >T getBean(Class<T> clazz) {
        // Unchecked cast; a class that was never put returns null.
        return((T) beans_.get(clazz));
    }

    @Override
    public <T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        webViewPDF = ((WebView) hasViews.internalFindViewById(R.id.webViewPDF));
        // Called only after all three view fields are assigned, so afterViewsInjected can use
        // them.
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Each known item is handled and consumed by returning true; any other id falls through to
        // super.
        if (itemId == R.id.sharePDF) {
            sharebutton();
            return true;
        }
        if (itemId == R.id.menu_item_share) {
            menu_item_share();
            return true;
        }
        if (itemId == android.R.id.home) {
            // The toolbar's up arrow takes the same path as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Without extras, or without a given key, the field keeps its prior value.
        if (extras_ != null) {
            if (extras_.containsKey(SAT_ENABLED_AC_EXTRA)) {
                // The cast expects the Boolean the builder stored; a missing value inside a
                // present key gives null.
                satEnabledAC = ((Boolean) extras_.getSerializable(SAT_ENABLED_AC_EXTRA));
            }
            if (extras_.containsKey(REPORT_TYPE_EXTRA)) {
                reportType = extras_.getString(REPORT_TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so that satEnabledAC and reportType follow the replacement intent.
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String status) {
        // Posted to the main thread with no delay, so callers on any thread can show a snackbar.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PreviewPDFActivity_.super.showSnackbar(status);
            }

        }
        , 0L);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PreviewPDFActivity_.super.showSnackbar(message, status);
            }

        }
        , 0L);
    }

    @Override
    void requestRuntimePermission(final String requestedPermission) {
        // Permission requests are also posted to the main thread, so background code can trigger
        // them.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PreviewPDFActivity_.super.requestRuntimePermission(requestedPermission);
            }

        }
        , 0L);
    }

    @Override
    void uploadImageToWebView(final String bitmapString) {
        // The WebView is touched only on the main thread, so the upload is posted there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PreviewPDFActivity_.super.uploadImageToWebView(bitmapString);
            }

        }
        , 0L);
    }

    @Override
    public void dismissDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PreviewPDFActivity_.super.dismissDialog();
            }

        }
        , 0L);
    }

    @Override
    public void bitmapInWebView(final Bitmap bm) {
        // Unlike the other wrappers, this runs the base method on a background executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PreviewPDFActivity_.super.bitmapInWebView(bm);
                } catch (Throwable e) {
                    // Errors are passed to the process's default uncaught-exception handler rather
                    // than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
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
    public void onMeasurementEvent(OnMeasurementEvent event) {
        super.onMeasurementEvent(event);
    }

    @Subscribe
    @Override
    public void onPDFGenerated(OnPDFgenerated pdf) {
        super.onPDFGenerated(pdf);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, which decides who starts the activity in
         * startForResult.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PreviewPDFActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PreviewPDFActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PreviewPDFActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, then platform fragment, then an Activity
            // context; any other context gets a plain startActivity, and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ satEnabledAC(Boolean satEnabledAC) {
            // Stored under SAT_ENABLED_AC_EXTRA, the key injectExtras_ reads back.
            return super.extra(SAT_ENABLED_AC_EXTRA, satEnabledAC);
        }

        public IntentBuilder_ reportType(String reportType) {
            return super.extra(REPORT_TYPE_EXTRA, reportType);
        }

    }

}
