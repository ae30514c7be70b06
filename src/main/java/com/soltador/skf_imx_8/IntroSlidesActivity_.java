/*
 * Sets up IntroSlidesActivity. Before the base onCreate it injects the shared singletons and an
 * intro pager adapter. After it, it sets the slides layout; the setContentView override then binds
 * the pager, the dots layout and the skip and next buttons, and calls afterViewInjected. Snackbar
 * and permission requests are posted to the main thread, and bus events reach the base handlers
 * through Otto-annotated methods declared here. IntentBuilder_ starts the screen with no extras.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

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

/**
 * Subclass that assigns IntroSlidesActivity's beans and pager adapter, binds the pager, dots and
 * buttons, and forwards bus callbacks. Start it through intent(...) so this wiring runs.
 */
public final class IntroSlidesActivity_
    extends IntroSlidesActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Private to this instance; its only listeners come from the registration made while it is
     * swapped in.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean; a lookup for a class never stored gives null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in before init_ so the listener registered there attaches to
        // onViewChangedNotifier_. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the base onCreate already has every bean and the adapter.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView override below calls onViewChanged, which binds the views and then
        // runs afterViewInjected.
        setContentView(R.layout.activity_intro_slides);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a view of the wrong type throws ClassCastException only at the caller's
        // assignment.
        return ((T) findViewById(id));
    }

    /**
     * viewPagerAdapter is assigned here with the beans, so afterViewInjected can hand it its
     * slides.
     */
    private void init_(Bundle savedInstanceState) {
        // Adds this activity to whichever notifier is current, which here is the swapped-in
        // private one.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        viewPagerAdapter = IntroViewPagerAdapter_.getInstance_(this, null);
        // Called last, once every field above is set.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super makes the new views findable. Each setContentView call rebinds
        // every field and reruns afterViewInjected.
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
     * The intent targets IntroSlidesActivity_, so the injection in onCreate takes effect.
     */
    public static IntroSlidesActivity_.IntentBuilder_ intent(Context context) {
        return new IntroSlidesActivity_.IntentBuilder_(context);
    }

    /**
     * With a framework fragment, startForResult delivers the result to that fragment.
     */
    public static IntroSlidesActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntroSlidesActivity_.IntentBuilder_(fragment);
    }

    /**
     * With a support fragment, startForResult delivers the result there, and this case is checked
     * first.
     */
    public static IntroSlidesActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntroSlidesActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A layout without one of these ids leaves the field null. The buttons get their click
        // handlers only when they exist.
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        dotsLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.dotsLayout));
        skipButton = ((Button) hasViews.internalFindViewById(R.id.skipButton));
        nextButton = ((Button) hasViews.internalFindViewById(R.id.nextButton));
        // Each click only calls the matching base method, so the button behaviour lives in the
        // base class.
        if (skipButton!= null) {
            skipButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IntroSlidesActivity_.this.skipButtonClicked();
                }

            }
            );
        }
        if (nextButton!= null) {
            nextButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IntroSlidesActivity_.this.nextButtonClicked();
                }

            }
            );
        }
        // Called last: it reads the pager, the dots layout and both buttons bound above.
        afterViewInjected();
    }

    @Override
    public void showSnackbar(final String message) {
        // Posted to the UI thread with no delay, so callers may call this from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IntroSlidesActivity_.super.showSnackbar(message);
            }

        }
        , 0L);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IntroSlidesActivity_.super.showSnackbar(message, status);
            }

        }
        , 0L);
    }

    @Override
    void requestRuntimePermission(final String permissionNeeded) {
        // Permission requests are posted to the main thread the same way as snackbars.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IntroSlidesActivity_.super.requestRuntimePermission(permissionNeeded);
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

    /**
     * Launch builder with no extras. startForResult sends the result to the support fragment if
     * set, otherwise the framework fragment, otherwise an activity context.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntroSlidesActivity_.IntentBuilder_>
    {

        /**
         * The constructor used sets at most one of these; both null means the plain context path.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, IntroSlidesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context for the intent.
            super(fragment.getActivity(), IntroSlidesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), IntroSlidesActivity_.class);
            fragmentSupport_ = fragment;
        }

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
                        // A context that is not an activity gets no result back, so requestCode
                        // goes unused.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter lets a transition be applied on the context after the launch.
            return new PostActivityStarter(context);
        }

    }

}
