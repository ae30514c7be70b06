/*
 * Hosts the channel screen and wires its dependencies, views and incoming extras through the
 * AndroidAnnotations runtime before the ChannelActivity logic runs. onCreate fills the singleton
 * fields and extras in init_ before the parent onCreate, then sets the layout. Setting the layout
 * notifies onViewChanged, which binds the views and the remove button and then calls
 * afterViewsInjected. Snackbar and permission calls are sent to the UI thread, bus handlers are
 * re-declared with @Subscribe, and the nested IntentBuilder_ starts this screen with typed extras.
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

import com.flyco.tablayout.CommonTabLayout;
import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.customViews.viewgroups.ChannelAlarmView;
import com.soltador.skf_imx_8.customViews.viewgroups.SensorInfoView;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnFrequenciesClicked;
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

public final class ChannelActivity_ extends ChannelActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that onViewChanged listens on; each setContentView overload fires it
     * so views are rebound whenever the content changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store for the BeanHolder contract, keyed by class, so at most one bean is held per
     * type.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    public ChannelActivity_()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The notifier is swapped in only around init_ and the parent onCreate, so registrations
        // made there reach this activity's notifier; the previous one is restored before the
        // layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the parent onCreate, so the view fields stay unbound until this line triggers
        // onViewChanged.
        setContentView(R.layout.activity_channel);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Lookup used by onViewChanged; it returns null for an id absent from the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState)
    {
        // Registering this activity is what makes the later notifyViewChanged calls reach
        // onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        // Extras are read after the singletons are assigned and before afterInject, so afterInject
        // already sees the passed configuration, channel and relay.
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context)
    {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment)
    {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment)
    {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz)
    {
        // Unchecked cast; returns null when no bean was stored for the class.
        return (T)beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean)
    {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        mainLayout = (CoordinatorLayout)hasViews.internalFindViewById(R.id.mainLayout);
        toolbar = (Toolbar)hasViews.internalFindViewById(R.id.toolbar);
        tabLayout = (CommonTabLayout)hasViews.internalFindViewById(R.id.tabLayout);
        sensorInfoView = (SensorInfoView)hasViews.internalFindViewById(R.id.sensorInfoView);
        alarmsView = (ChannelAlarmView)hasViews.internalFindViewById(R.id.alarmsView);
        // The click listener is attached only if the layout contains the remove button, so a
        // layout without it does not fail.
        View view = hasViews.internalFindViewById(R.id.removeSensorButton);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        ChannelActivity_.this.showRemoveSensorDialog();
                    }

                });
        // Runs last, after every view field is assigned.
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // The toolbar's home arrow acts like the back button, so it follows the same back
        // handling.
        if(menuItem.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        } else
        {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    private void injectExtras_()
    {
        Bundle extras_ = getIntent().getExtras();
        if(extras_ != null)
        {
            // Each field is assigned only when its key is present, so a missing extra leaves the
            // field's current value in place rather than resetting it.
            if(extras_.containsKey("measurement_configuration_tag"))
                measurementConfiguration = (MeasurementConfiguration)extras_.getParcelable("measurement_configuration_tag");
            if(extras_.containsKey("channel_type_tag"))
                selectedChannelType = (Channel.ChannelType)extras_.getSerializable("channel_type_tag");
            if(extras_.containsKey("channel_position_tag"))
                selectedChannelPosition = extras_.getInt("channel_position_tag");
            if(extras_.containsKey("relay_type_tag"))
                relay = (MeasurementPoint.Relay)extras_.getSerializable("relay_type_tag");
        }
    }

    @Override
    public void setIntent(Intent newIntent)
    {
        super.setIntent(newIntent);
        // Replacing the intent re-reads the extras, so fields follow the newest intent, but only
        // for the keys that intent carries.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes results by request code to the parent's handlers; any other code is ignored after
        // the parent has seen it.
        switch(requestCode)
        {
        case 10009:
            onSensorValuesChanged(resultCode, data);
            break;
        case 10010:
            onFrequenciesChanged(resultCode, data);
            break;
        case 10011:
            onSpeedInputChanged(resultCode, data);
            break;
        default:
            break;
        }
    }

    @Override
    public void showSnackbar(final String message)
    {
        // Posts the parent call to the UI thread with an empty task id and no delay, so callers on
        // any thread can show a snackbar.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
                ChannelActivity_.super.showSnackbar(message);
            }

        }
, 0L);
    }

    @Override
    public void showSnackbar(final String message, final BaseActivity.SnackbarStatus status)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
                ChannelActivity_.super.showSnackbar(message, status);
            }

        }
, 0L);
    }

    @Override
    void requestRuntimePermission(final String permission)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
                ChannelActivity_.super.requestRuntimePermission(permission);
            }

        }
, 0L);
    }

    @Override
    @Subscribe
    public void onSessionExpired(OnSessionExpired event)
    {
        // Re-declared so Otto, which reads @Subscribe on the registered object's own class,
        // delivers these events; the parent method does the work.
        super.onSessionExpired(event);
    }

    @Override
    @Subscribe
    public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded event)
    {
        super.onCommunicationPermissionNeeded(event);
    }

    @Override
    @Subscribe
    public void onMeasurementEvent(OnMeasurementEvent event)
    {
        super.onMeasurementEvent(event);
    }

    @Override
    @Subscribe
    public void onFrequenciesClicked(OnFrequenciesClicked event)
    {
        super.onFrequenciesClicked(event);
    }

    /**
     * Extra keys that match the literals used in injectExtras_ and by the builder methods below.
     */
    public static final String SELECTED_CHANNEL_TYPE_EXTRA = "channel_type_tag";
    public static final String RELAY_EXTRA = "relay_type_tag";
    public static final String MEASUREMENT_CONFIGURATION_EXTRA = "measurement_configuration_tag";
    public static final String SELECTED_CHANNEL_POSITION_EXTRA = "channel_position_tag";


    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // Launches from the most specific source: support fragment, then framework fragment,
            // then an Activity context; a plain context uses startActivity, so no result comes
            // back and the request code is dropped.
            if(fragmentSupport != null)
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            else
            if(fragment != null)
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            else
            if(context instanceof Activity)
            {
                Activity activity = (Activity)context;
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else
                context.startActivity(intent, lastOptions);
            // Returned so the caller can chain a transition after the launch.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ measurementConfiguration(MeasurementConfiguration measurementConfiguration)
        {
            // The configuration is cast to Parcelable so the Parcelable extra overload is chosen;
            // injectExtras_ reads it back with getParcelable.
            return super.extra("measurement_configuration_tag", (Parcelable)measurementConfiguration);
        }

        public IntentBuilder_ selectedChannelType(Channel.ChannelType selectedChannelType)
        {
            return super.extra("channel_type_tag", selectedChannelType);
        }

        public IntentBuilder_ selectedChannelPosition(int selectedChannelPosition)
        {
            return super.extra("channel_position_tag", selectedChannelPosition);
        }

        public IntentBuilder_ relay(MeasurementPoint.Relay relay)
        {
            return super.extra("relay_type_tag", relay);
        }

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context)
        {
            super(context, ChannelActivity_.class);
        }

        public IntentBuilder_(Fragment fragment)
        {
            // The host activity becomes the builder's context, while the fragment is kept so
            // results return to the fragment.
            super(fragment.getActivity(), ChannelActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment)
        {
            super(fragment.getActivity(), ChannelActivity_.class);
            fragmentSupport = fragment;
        }
    }

}
