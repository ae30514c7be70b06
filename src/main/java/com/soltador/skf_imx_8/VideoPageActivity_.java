/*
 * Connects VideoPageActivity to its layout, shared services and event bus. onCreate injects the
 * services under this activity's own view notifier, runs the base onCreate, and then sets the
 * video-page layout. Setting the layout fires onViewChanged, which binds the toolbar, the main
 * layout and the WebView before afterViewsInjected configures and loads the page. Snackbar and
 * permission calls run on the main thread, bus events go to the base handlers, and IntentBuilder_
 * launches the screen from a context or from either kind of fragment.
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

public final class VideoPageActivity_
    extends VideoPageActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier private to this activity; init_ registers this activity on it, and every
     * setContentView variant fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Map behind getBean and putBean; a class with no stored bean maps to null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped for this activity's own so that the registration inside
        // init_ attaches here; the previous one is held for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services are injected before super.onCreate so that the base class can use them during
        // its own creation.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps later registrations away from this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout only now means the listener is already registered, so onViewChanged
        // runs and binds the views at this point.
        setContentView(R.layout.activity_video_page);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller must assign the result to a type that matches the view's real
        // class.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Every service is fetched through its getInstance_ factory with this activity as the
        // context.
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        // Called once all service fields are assigned.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the content is set so that the lookups see the new views.
        // Any later setContentView call rebinds the views and runs afterViewsInjected again, which
        // reloads the page.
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
     * Static starters for this screen; choose the fragment variant when that fragment should
     * receive the result.
     */
    public static VideoPageActivity_ .IntentBuilder_ intent(Context context) {
        return new VideoPageActivity_ .IntentBuilder_(context);
    }

    public static VideoPageActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new VideoPageActivity_ .IntentBuilder_(fragment);
    }

    public static VideoPageActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new VideoPageActivity_ .IntentBuilder_(supportFragment);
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
        // Any of these three fields becomes null if the layout lacks its id, and
        // afterViewsInjected then dereferences toolbar and webview.
        mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        webview = hasViews.internalFindViewById(R.id.webview);
        // Runs only after webview is assigned, since it configures the WebView and loads the page.
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the toolbar acts as Back and is reported as handled; all other items go
        // to the base class.
        if (item.getItemId()==android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showSnackbar(final String message) {
        // The base snackbar is posted to the main thread, so it can be requested from background
        // threads; it appears after this call returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoPageActivity_ .super.showSnackbar(message);
            }

        }
        , 0);
    }

    @Override
    public void showSnackbar(final String message, final SnackbarStatus type) {
        // Same hand-off to the main thread, with the status type passed through.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoPageActivity_ .super.showSnackbar(message, type);
            }

        }
        , 0);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        // The permission request runs later on the main thread, not inside this call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoPageActivity_ .super.requestRuntimePermission(permission);
            }

        }
        , 0);
    }

    @Override
    @Subscribe
    public void onSessionExpired(OnSessionExpired expired) {
        // Forwards the expired-session event unchanged to the base handler.
        super.onSessionExpired(expired);
    }

    @Override
    @Subscribe
    public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded event) {
        // Forwards the permission-needed event unchanged to the base handler.
        super.onCommunicationPermissionNeeded(event);
    }

    @Override
    @Subscribe
    public void onMeasurementEvent(OnMeasurementEvent event) {
        // Forwards the measurement event unchanged to the base handler.
        super.onMeasurementEvent(event);
    }

    /**
     * Builds intents that target VideoPageActivity_ and remembers which kind of fragment, if any,
     * started the launch.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<VideoPageActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VideoPageActivity_ .class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The activity of the fragment is used as the context, so the fragment must already be
            // attached.
            super(fragment.getActivity(), VideoPageActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), VideoPageActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Who receives the result: the support fragment if set, else the platform fragment,
            // else an Activity context through ActivityCompat. A non-Activity context only starts
            // the activity and ignores requestCode.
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
            // The returned starter allows transition animations to be set after the launch.
            return new PostActivityStarter(context);
        }

    }

}
