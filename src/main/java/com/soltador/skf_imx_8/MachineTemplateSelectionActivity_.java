/*
 * Extends MachineTemplateSelectionActivity with its setup. In onCreate it assigns the bus,
 * communication, session, cache, report, data and adapter fields and calls afterInject. Once
 * setContentView runs, it binds the main layout, toolbar and template list and calls
 * afterViewsInjected, which builds the list. The toolbar Up button acts as Back. Snackbar and
 * permission calls are queued onto the main thread, the bus handlers pass straight to the base
 * class, and IntentBuilder_ creates the launch Intent for this screen.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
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
import com.soltador.skf_imx_8.adapters.CompanyTemplatesAdapter_;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.eventSystem.events.OnTemplateInfoSelected;
import com.soltador.skf_imx_8.eventSystem.events.OnTemplateSelected;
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

public final class MachineTemplateSelectionActivity_ extends com.soltador.skf_imx_8.MachineTemplateSelectionActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This notifier is the current one only while init_ runs, so the registration in init_
     * attaches to this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean map for this activity; getBean returns null for a class that was never stored.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();

    public MachineTemplateSelectionActivity_()
    {
    }

    /**
     * Runs before super.onCreate, so afterInject and the base onCreate see the assigned fields.
     * The adapter is assigned here, before afterViewsInjected hands it to the list.
     */
    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(this);
        communicationBus = IMxCommunicationBus_.getInstance_(this);
        iMxCommunication = IMxCommunication_.getInstance_(this);
        sessionTimer = SessionTimer_.getInstance_(this);
        cacheManager = CacheManager_.getInstance_(this);
        generatePDFReport = GeneratePDFReports_.getInstance_(this);
        dataHolder = DataHolder_.getInstance_(this);
        adapter = CompanyTemplatesAdapter_.getInstance_(this, null);
        afterInject();
    }

    public static IntentBuilder_ intent(Context context)
    {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment)
    {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment)
    {
        return new IntentBuilder_(fragment);
    }

    public <T> T getBean(Class<T> beanClass)
    {
        return (T)beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T t)
    {
        beans_.put(beanClass, t);
    }

    /**
     * The toolbar Up arrow arrives as android.R.id.home and is treated as Back. Leaving this way
     * without picking a template keeps the activity's default result, RESULT_CANCELED.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        if (menuitem.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        } else
        {
            return super.onOptionsItemSelected(menuitem);
        }
    }

    /**
     * setContentView comes after init_ because the view-change listener and the adapter must
     * already exist when afterViewsInjected builds the list.
     */
    public void onCreate(Bundle bundle)
    {
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
        setContentView(R.layout.activity_machine_template_selection);
    }

    public <T extends View> T internalFindViewById(int i)
    {
        return findViewById(i);
    }

    /**
     * The template list must be bound before afterViewsInjected, which attaches the layout manager
     * and adapter to it.
     */
    public void onViewChanged(HasViews hasviews)
    {
        mainLayout = (CoordinatorLayout)hasviews.internalFindViewById(R.id.mainLayout);
        toolbar = (Toolbar)hasviews.internalFindViewById(R.id.toolbar);
        templateList = (RecyclerView)hasviews.internalFindViewById(R.id.templateList);
        afterViewsInjected();
    }

    /**
     * Each overload notifies this activity's own notifier rather than the current one, so views
     * still bind after onCreate has restored the previous notifier.
     */
    public void setContentView(int i)
    {
        super.setContentView(i);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Queued on the main thread and run after this returns, so bus handlers on other threads can
     * call it.
     */
    public void showSnackbar(final String message)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MachineTemplateSelectionActivity_.super.showSnackbar(message);
            }
        }, 0L);
    }

    public void showSnackbar(final String message, final SnackbarStatus snackbarStatus)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MachineTemplateSelectionActivity_.super.showSnackbar(message, snackbarStatus);
            }
        }, 0L);
    }

    void requestRuntimePermission(final String permission)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MachineTemplateSelectionActivity_.super.requestRuntimePermission(permission);
            }
        }, 0L);
    }

    /**
     * The bus handlers from here on do not switch threads; each forwards to the base method on the
     * thread that delivers the event.
     */
    @Subscribe
    public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded oncommunicationpermissionneeded)
    {
        super.onCommunicationPermissionNeeded(oncommunicationpermissionneeded);
    }

    @Subscribe
    public void onMeasurementEvent(OnMeasurementEvent onmeasurementevent)
    {
        super.onMeasurementEvent(onmeasurementevent);
    }

    @Subscribe
    public void onSessionExpired(OnSessionExpired onsessionexpired)
    {
        super.onSessionExpired(onsessionexpired);
    }

    @Subscribe
    public void onTemplateInfoSelected(OnTemplateInfoSelected ontemplateinfoselected)
    {
        super.onTemplateInfoSelected(ontemplateinfoselected);
    }

    /**
     * The base handler sets the result and then goes back.
     */
    @Subscribe
    public void onTemplateSelected(OnTemplateSelected ontemplateselected)
    {
        super.onTemplateSelected(ontemplateselected);
    }


    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        /**
         * Launches this screen expecting a result, from whichever sender was stored at
         * construction. When a fragment launched it, the result goes to that fragment's
         * onActivityResult rather than its activity's.
         */
        public PostActivityStarter startForResult(int i)
        {
            if (fragmentSupport_ != null)
                fragmentSupport_.startActivityForResult(intent, i, lastOptions);
            else
            if (fragment_ != null)
                fragment_.startActivityForResult(intent, i, lastOptions);
            else
            if (context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, i, lastOptions);
            else
                context.startActivity(intent, lastOptions);
            // The starter uses the builder's context, which is the host activity when a fragment
            // was given.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_(Context context)
        {
            super(context, com.soltador.skf_imx_8.MachineTemplateSelectionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment)
        {
            // Keeps the platform fragment so startForResult can launch from it, while its host
            // activity becomes the builder's context.
            super(fragment.getActivity(), com.soltador.skf_imx_8.MachineTemplateSelectionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment)
        {
            super(fragment.getActivity(), com.soltador.skf_imx_8.MachineTemplateSelectionActivity_.class);
            fragmentSupport_ = fragment;
        }
    }

}
