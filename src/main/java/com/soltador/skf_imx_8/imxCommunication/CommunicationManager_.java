/*
 * Subclass of CommunicationManager that supplies a single shared instance, fills in its bus and
 * data holder, and reroutes selected calls to other threads. Every event-posting override hands
 * the call to UiThreadExecutor with no delay, so the parent posts on the main thread whatever
 * thread the caller is on. scan is sent to BackgroundExecutor, so startScan and afterInject return
 * at once.
 */
package com.soltador.skf_imx_8.imxCommunication;

import android.content.Context;

import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.SATChannelValues;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementPointDataUpdate;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommunicationManager_
    extends CommunicationManager
{

    private static CommunicationManager_ instance_;
    private Context context_;
    private Object rootFragment_;

    private CommunicationManager_(Context context) {
        context_ = context;
    }

    private CommunicationManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Created on the first call and kept in a static field; later calls ignore their context
     * argument.
     */
    public static CommunicationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is detached while the instance is built and put
            // back afterwards, whatever it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context, so the stored context is not tied to the caller's
            // screen.
            instance_ = new CommunicationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Fields are assigned before afterInject, since afterInject registers this object on the bus
     * and a null bus would throw there.
     */
    private void init_() {
        bus = OttoBus_.getInstance_(context_);
        dataHolder = DataHolder_.getInstance_(context_);
        afterInject();
    }

    @Override
    void notifyDeviceListUpdated(final List<Device> devices) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CommunicationManager_.super.notifyDeviceListUpdated(devices);
            }

        }
        , 0L);
    }

    @Override
    void notifyDeviceChanged(final Device device) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CommunicationManager_.super.notifyDeviceChanged(device);
            }

        }
        , 0L);
    }

    @Override
    void postFakeReadingsEvent(final SATChannelValues values) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CommunicationManager_.super.postFakeReadingsEvent(values);
            }

        }
        , 0L);
    }

    @Override
    void postFakeReadingsEvent(final OnMeasurementPointDataUpdate update) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CommunicationManager_.super.postFakeReadingsEvent(update);
            }

        }
        , 0L);
    }

    @Override
    void scan() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    CommunicationManager_.super.scan();
                } catch (Throwable throwable) {
                    // Any failure in the scan is passed to the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

}
