/*
 * Subclass of SettingsActivity that supplies what its annotations ask for: it fills bean fields,
 * binds views by id, attaches click listeners and then runs the @AfterViews methods. In onCreate,
 * this instance is registered as a listener on its own notifier while that notifier is temporarily
 * current. setContentView then fires the notifier, which calls onViewChanged. Base calls tied to
 * the UI thread are posted there, bus handlers are re-declared with @Subscribe, and IntentBuilder_
 * builds the intent that starts this screen from a context or a fragment.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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

public final class SettingsActivity_
    extends SettingsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. Its listeners run only when one of the setContentView variants fires
     * it, so view binding waits until a layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean storage keyed by class, used by getBean and putBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current means the registerOnViewChangedListener call in init_
        // attaches to it. The previous notifier is restored right after super.onCreate, so
        // whatever was current before gets it back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans are assigned before super.onCreate so that base-class setup running there can
        // already use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored. The overridden setContentView still fires this
        // instance's notifier, which leads to onViewChanged and then to the @AfterViews methods.
        setContentView(R.layout.activity_settings);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers against the notifier made current in onCreate, not a global one.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        // Called only after every bean field above has been assigned.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies after the content is in place, so onViewChanged
        // can find the views.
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
     * Entry points for starting this screen from a context, a platform fragment or a support
     * fragment; each returns a fresh builder.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public <T>T getBean(Class<T> clazz) {
        // Unchecked cast. A class that was never put returns null, because HashMap.get gives null
        // for a missing key.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T>void putBean(Class<T> clazz, T bean) {
        // A second put for the same class replaces the first bean.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds each field by id. If the layout lacks an id, that field stays null, and the null
        // checks below skip its listener.
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        textViewYouAreUsing = ((TextView) hasViews.internalFindViewById(R.id.textViewYouAreUsing));
        radioButtonMetric = ((RadioButton) hasViews.internalFindViewById(R.id.radioButtonMetric));
        radioButtonImperial = ((RadioButton) hasViews.internalFindViewById(R.id.radioButtonImperial));
        textViewEmailAdress = ((TextView) hasViews.internalFindViewById(R.id.textViewEmailAdress));
        textViewTime = ((TextView) hasViews.internalFindViewById(R.id.textViewTime));
        IMxAssetsView = ((RelativeLayout) hasViews.internalFindViewById(R.id.IMxAssetsView));
        officesAndDistributors = ((RelativeLayout) hasViews.internalFindViewById(R.id.officesAndDistributors));
        legalInformationView = ((RelativeLayout) hasViews.internalFindViewById(R.id.legalInformationView));
        myAccountView = ((RelativeLayout) hasViews.internalFindViewById(R.id.myAccountView));
        IMxAssetsSeparator = hasViews.internalFindViewById(R.id.IMxAssetsSeparator);
        // These rows have click handlers but no fields, so they are looked up only to attach
        // listeners.
        View view_supportView = hasViews.internalFindViewById(R.id.supportView);
        View view_feedbackView = hasViews.internalFindViewById(R.id.feedbackView);
        View view_MyCompaniesView = hasViews.internalFindViewById(R.id.MyCompaniesView);
        View view_logoutView = hasViews.internalFindViewById(R.id.logoutView);
        if (radioButtonMetric!= null) {
            radioButtonMetric.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    radioButtonMetric();
                }

            }
            );
        }
        if (radioButtonImperial!= null) {
            radioButtonImperial.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    radioButtonImperial();
                }

            }
            );
        }
        if (view_supportView!= null) {
            view_supportView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    supportView();
                }

            }
            );
        }
        if (officesAndDistributors!= null) {
            officesAndDistributors.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    officesAndDistributors();
                }

            }
            );
        }
        if (view_feedbackView!= null) {
            view_feedbackView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    feedbackView();
                }

            }
            );
        }
        if (legalInformationView!= null) {
            legalInformationView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    legalInformationView();
                }

            }
            );
        }
        if (IMxAssetsView!= null) {
            IMxAssetsView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IMxAssetsView();
                }

            }
            );
        }
        if (view_MyCompaniesView!= null) {
            view_MyCompaniesView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyCompaniesView();
                }

            }
            );
        }
        if (myAccountView!= null) {
            myAccountView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    myAccountView();
                }

            }
            );
        }
        if (view_logoutView!= null) {
            view_logoutView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    logoutView();
                }

            }
            );
        }
        // The order matters: afterViewsInjected runs before init, and both run only after every
        // view and listener above is bound.
        afterViewsInjected();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow is routed through onBackPressed, so the unit choice is saved the
        // same way as on a hardware back press.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showSnackbar(final String message) {
        // Posted to the UI thread with no delay and an empty id, so callers on any thread can show
        // a snackbar. Calling through SettingsActivity_.super avoids re-entering this override.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsActivity_.super.showSnackbar(message);
            }

        }, 0);
    }

    @Override
    public void showSnackbar(final String message, final SnackbarStatus status) {
        // Same posting as the one-argument variant, with the status carried into the base call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsActivity_.super.showSnackbar(message, status);
            }

        }, 0);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        // The permission request is also posted to the UI thread before reaching the base
        // implementation.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsActivity_.super.requestRuntimePermission(permission);
            }

        }
        , 0);
    }

    @Override
    @Subscribe
    public void onSessionExpired(OnSessionExpired event) {
        // Each bus handler here re-declares a base handler with Otto's @Subscribe and hands the
        // event to it unchanged.
        super.onSessionExpired(event);
    }

    @Override
    @Subscribe
    public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded event) {
        super.onCommunicationPermissionNeeded(event);
    }

    @Override
    @Subscribe
    public void onMeasurementEvent(OnMeasurementEvent event) {
        super.onMeasurementEvent(event);
    }

    /**
     * Builds the intent for this screen and starts it from whichever kind of caller created the
     * builder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Depending on the constructor used, at most one of these fields is set. startForResult
         * checks the support fragment first so the result goes back to that fragment.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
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
                    // Without a fragment, an activity context starts through ActivityCompat. A
                    // plain context has no caller to receive a result, so it starts normally and
                    // requestCode is not used.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned in every branch, after the start call.
            return new PostActivityStarter(context);
        }

    }

}
