/*
 * Concrete screen behind FrequenciesActivity: it fills the shared helper fields and reads the
 * configuration, measurement type, default values point and channel position from the launching
 * intent, then binds the toolbar and up to four frequency cards once a layout is set and calls
 * afterViewsInjected. In onCreate the fields and extras are set before the base onCreate, and the
 * later setContentView is what triggers view binding. Base methods that touch the UI are re-posted
 * to the main thread, event handlers are re-declared for the bus, and the nested builder writes
 * the four extras under the same keys the activity reads.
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

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.customViews.viewgroups.TrendComponentConfigurationCard;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.utils.CacheManager_;
import com.soltador.skf_imx_8.utils.GeneratePDFReports_;
import com.soltador.skf_imx_8.utils.SessionTimer_;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FrequenciesActivity_ extends FrequenciesActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The four extras keys are shared by injectExtras_ and the builder's setter methods, so both
     * sides must use these constants.
     */
    public final static String DEFAULT_VALUES_MEASUREMENT_POINT_EXTRA = "default_values_measurement_point_type_tag";
    public final static String MEASUREMENT_CONFIGURATION_EXTRA = "measurement_configuration_tag";
    public final static String MEASUREMENT_TYPE_EXTRA = "measurement_point_type_tag";
    public final static String SELECTED_CHANNEL_POSITION_EXTRA = "channel_position_tag";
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
        // The static notifier is swapped in so the registration in init_ lands on this activity's
        // own notifier, and the previous one is put back after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the base onCreate, so the helpers and all extras are set before base code or
        // afterInject uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which collects the cards and binds them.
        setContentView(R.layout.activity_frequencies);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Fills each helper field from its shared instance, reads the extras, then calls afterInject.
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
        // All three setContentView overloads notify, so binding happens whichever one is used.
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

    public static FrequenciesActivity_ .IntentBuilder_ intent(Context context) {
        return new FrequenciesActivity_ .IntentBuilder_(context);
    }

    public static FrequenciesActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new FrequenciesActivity_ .IntentBuilder_(fragment);
    }

    public static FrequenciesActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new FrequenciesActivity_ .IntentBuilder_(supportFragment);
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
        mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // Cards are collected in the order frequency1 to frequency4, skipping any id the layout
        // lacks; this order decides which trend type each card gets in afterViewsInjected, and it
        // is also the order saveTrendComponents reads them back.
        List<TrendComponentConfigurationCard> collection_trendComponentConfigurationCard = new ArrayList<TrendComponentConfigurationCard>();
        TrendComponentConfigurationCard frequencyCard1 = ((TrendComponentConfigurationCard) hasViews.internalFindViewById(R.id.frequency1));
        TrendComponentConfigurationCard frequencyCard2 = ((TrendComponentConfigurationCard) hasViews.internalFindViewById(R.id.frequency2));
        TrendComponentConfigurationCard frequencyCard3 = ((TrendComponentConfigurationCard) hasViews.internalFindViewById(R.id.frequency3));
        TrendComponentConfigurationCard frequencyCard4 = ((TrendComponentConfigurationCard) hasViews.internalFindViewById(R.id.frequency4));
        if (frequencyCard1!= null) {
            collection_trendComponentConfigurationCard.add(frequencyCard1);
        }
        if (frequencyCard2!= null) {
            collection_trendComponentConfigurationCard.add(frequencyCard2);
        }
        if (frequencyCard3!= null) {
            collection_trendComponentConfigurationCard.add(frequencyCard3);
        }
        if (frequencyCard4!= null) {
            collection_trendComponentConfigurationCard.add(frequencyCard4);
        }
        frequencies = collection_trendComponentConfigurationCard;
        // Runs only after the frequencies list is assigned, since afterViewsInjected iterates over
        // it.
        afterViewsInjected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back key, so it also saves through navigateBack;
        // other items get the base handling.
        if (item.getItemId() == android.R.id. home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each field is set only when its key is present; without the channel extra
     * selectedChannelPosition stays 0, the first analog channel, and without the default values
     * extra that field stays null so the cards are bound with hasChanges true.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MEASUREMENT_CONFIGURATION_EXTRA)) {
                measurementConfiguration = ((MeasurementConfiguration) extras_.getParcelable(MEASUREMENT_CONFIGURATION_EXTRA));
            }
            if (extras_.containsKey(MEASUREMENT_TYPE_EXTRA)) {
                // The measurement type travels as a Serializable enum, while the configuration and
                // the default point travel as Parcelables.
                measurementType = ((MeasurementPoint.MeasurementType) extras_.getSerializable(MEASUREMENT_TYPE_EXTRA));
            }
            if (extras_.containsKey(DEFAULT_VALUES_MEASUREMENT_POINT_EXTRA)) {
                defaultValuesMeasurementPoint = ((MeasurementPoint) extras_.getParcelable(DEFAULT_VALUES_MEASUREMENT_POINT_EXTRA));
            }
            if (extras_.containsKey(SELECTED_CHANNEL_POSITION_EXTRA)) {
                selectedChannelPosition = extras_.getInt(SELECTED_CHANNEL_POSITION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent re-reads all four extras; the cards bound in afterViewsInjected are
        // not rebound here.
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
                FrequenciesActivity_ .super.showSnackbar(title);
            }

        }, 0L);
    }

    @Override
    public void showSnackbar(final String title, final BaseActivity.SnackbarStatus snackbarStatus) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FrequenciesActivity_ .super.showSnackbar(title, snackbarStatus);
            }

        }, 0L);
    }

    @Override
    void requestRuntimePermission(final String permission) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FrequenciesActivity_ .super.requestRuntimePermission(permission);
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
     * fragment, remembering the fragment so the edited point comes back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<FrequenciesActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FrequenciesActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FrequenciesActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), FrequenciesActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then framework fragment, then an activity context; a
            // plain context cannot receive a result, so the activity is just started and the
            // returned point is lost.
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
         * The configuration is cast to Parcelable to pick the parcelable extra overload, matching
         * the getParcelable read in injectExtras_.
         */
        public FrequenciesActivity_ .IntentBuilder_ measurementConfiguration(MeasurementConfiguration measurementConfiguration) {
            return super.extra(MEASUREMENT_CONFIGURATION_EXTRA, (Parcelable) measurementConfiguration);
        }

        /**
         * Stored as a Serializable enum, read back with getSerializable.
         */
        public FrequenciesActivity_ .IntentBuilder_ measurementType(MeasurementPoint.MeasurementType measurementType) {
            return super.extra(MEASUREMENT_TYPE_EXTRA, measurementType);
        }

        /**
         * Optional; when set, the cards start with hasChanges false and the default point's
         * limits.
         */
        public FrequenciesActivity_ .IntentBuilder_ defaultValuesMeasurementPoint(MeasurementPoint defaultValuesMeasurementPoint) {
            return super.extra(DEFAULT_VALUES_MEASUREMENT_POINT_EXTRA, (Parcelable) defaultValuesMeasurementPoint);
        }

        /**
         * Stored as an int; it indexes the configuration's analog channel list, so it must be
         * within that list's size.
         */
        public FrequenciesActivity_ .IntentBuilder_ selectedChannelPosition(int selectedChannelPosition) {
            return super.extra(SELECTED_CHANNEL_POSITION_EXTRA, selectedChannelPosition);
        }

    }

}
