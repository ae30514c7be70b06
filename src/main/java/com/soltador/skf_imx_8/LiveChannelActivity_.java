/*
 * Extends LiveChannelActivity and supplies its helper objects, intent extras and views, plus a
 * builder for starting it. onCreate puts its own view-change notifier in place while init_ fetches
 * the helper singletons, reads the extras and calls afterInject, and only then runs the base
 * onCreate and sets the layout. Setting the layout makes the notifier call onViewChanged, which
 * binds four views and calls afterViewsInjected. Snackbar and permission calls are handed to
 * UiThreadExecutor so they run on the UI thread. The event handlers gain Otto's @Subscribe here,
 * and IntentBuilder_ writes extras under the same keys that injectExtras_ reads back.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.adapters.LiveMeasurementPointAdapter_;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnLiveMeasurementPointSelected;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.utils.CacheManager_;
import com.soltador.skf_imx_8.utils.GeneratePDFReports_;
import com.soltador.skf_imx_8.utils.MeasurementReader_;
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

public final class LiveChannelActivity_
    extends LiveChannelActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by IntentBuilder_ and injectExtras_, so renaming one side alone stops
     * the value from reaching the activity.
     */
    public final static String SELECTED_CHANNEL_TYPE_EXTRA = "channel_type_tag";
    public final static String SELECTED_CHANNEL_POSITION_EXTRA = "channel_position_tag";
    public final static String MEASUREMENT_CONFIGURATION_EXTRA = "measurement_configuration_tag";
    /**
     * Receives the listener that init_ registers, and is triggered by each setContentView overload
     * below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class, so each class holds one bean and a second put for
     * the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so the registration in init_ lands here, and the
        // previous one is restored after super.onCreate so later registrations don't.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the base class's onCreate already sees the helpers and
        // extras set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so onViewChanged and afterViewsInjected run with the helpers and
        // extras already in place.
        setContentView(R.layout.activity_live_channel);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Lets the notifier's listeners look views up through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        adapter = LiveMeasurementPointAdapter_.getInstance_(this, null);
        measurementReader = MeasurementReader_.getInstance_(this);
        // Extras are read before afterInject, so afterInject can use the selected channel and
        // configuration.
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the view is attached, so calling setContentView again binds
        // the views again and calls afterViewsInjected again.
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

    public static LiveChannelActivity_.IntentBuilder_ intent(Context context) {
        return new LiveChannelActivity_.IntentBuilder_(context);
    }

    public static LiveChannelActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LiveChannelActivity_.IntentBuilder_(fragment);
    }

    public static LiveChannelActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new LiveChannelActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast of whatever was stored; a class that was never put gives null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null, and a view of another type throws
        // ClassCastException.
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        measurementPointsList = ((RecyclerView) hasViews.internalFindViewById(R.id.measurementPointsList));
        emptyView = ((View) hasViews.internalFindViewById(R.id.emptyView));
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // Keys that are missing leave their fields unchanged, so an absent extra keeps whatever
        // value the field already had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SELECTED_CHANNEL_TYPE_EXTRA)) {
                selectedChannelType = ((Channel.ChannelType) extras_.getSerializable(SELECTED_CHANNEL_TYPE_EXTRA));
            }
            if (extras_.containsKey(SELECTED_CHANNEL_POSITION_EXTRA)) {
                selectedChannelPosition = extras_.getInt(SELECTED_CHANNEL_POSITION_EXTRA);
            }
            if (extras_.containsKey(MEASUREMENT_CONFIGURATION_EXTRA)) {
                measurementConfiguration = ((MeasurementConfiguration) extras_.getParcelable(MEASUREMENT_CONFIGURATION_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow the new intent, though keys it lacks keep their
        // values from the old one.
        injectExtras_();
    }

    @Override
    public void showSnackbar(final String msg) {
        // Wraps the base method in a Runnable with an empty id and zero delay, so callers on any
        // thread get it run on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveChannelActivity_.super.showSnackbar(msg);
            }
        }
        , 0);
    }

    @Override
    public void showSnackbar(final String msg, final SnackbarStatus type) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveChannelActivity_.super.showSnackbar(msg, type);
            }
        }
        , 0);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        // Same UI-thread handoff as the snackbar methods, because the permission request must come
        // from the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveChannelActivity_.super.requestRuntimePermission(permission);
            }
        }
        , 0);
    }

    @Subscribe
    @Override
    public void onSessionExpired(final OnSessionExpired event) {
        super.onSessionExpired(event);
    }

    @Subscribe
    @Override
    public void onCommunicationPermissionNeeded(final OnCommunicationPermissionNeeded event) {
        super.onCommunicationPermissionNeeded(event);
    }

    @Subscribe
    @Override
    public void onMeasurementEvent(final OnMeasurementEvent event) {
        super.onMeasurementEvent(event);
    }

    @Subscribe
    @Override
    public void onMeasurementPointSelected(final OnLiveMeasurementPointSelected event) {
        super.onMeasurementPointSelected(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LiveChannelActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two is set, by the constructor used, and it decides who starts the
         * activity.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, LiveChannelActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LiveChannelActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LiveChannelActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starter is chosen in this order: support fragment, then framework fragment, then
            // an Activity context. A plain Context falls back to startActivity, which drops
            // requestCode, so no result returns.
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

        public LiveChannelActivity_.IntentBuilder_ selectedChannelType(Channel.ChannelType selectedChannelType) {
            // The enum goes in as a Serializable, matching getSerializable in injectExtras_.
            return super.extra(SELECTED_CHANNEL_TYPE_EXTRA, selectedChannelType);
        }

        public LiveChannelActivity_.IntentBuilder_ selectedChannelPosition(int selectedChannelPosition) {
            return super.extra(SELECTED_CHANNEL_POSITION_EXTRA, selectedChannelPosition);
        }

        public LiveChannelActivity_.IntentBuilder_ measurementConfiguration(MeasurementConfiguration measurementConfiguration) {
            // The cast picks the Parcelable overload of extra, matching getParcelable in
            // injectExtras_.
            return super.extra(MEASUREMENT_CONFIGURATION_EXTRA, (Parcelable) measurementConfiguration);
        }

    }

}
