/*
 * Provides the measurement reader as one shared instance, wired to the app bus, the device
 * communication bus, the communication object and the data holder. Read commands are always sent
 * from the UI thread, while the timeout ticker runs on a background executor. The two bus handlers
 * are restated with @Subscribe and delegate unchanged.
 */
package com.soltador.skf_imx_8.utils;

import android.content.Context;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnDeviceCommandEvent;
import com.soltador.imx.communication.eventSystem.events.OnMeasurementReading;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeasurementReader_
        extends MeasurementReader
{

    private static MeasurementReader_ instance_;
    private Context context_;

    private MeasurementReader_(Context context) {
        context_ = context;
    }

    private MeasurementReader_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private Object rootFragment_;

    /**
     * Only the first call builds the instance, from the application context. Later callers share
     * the same object and its request state.
     */
    public static MeasurementReader_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MeasurementReader_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        bus = OttoBus_.getInstance_(context_);
        communicationBus = IMxCommunicationBus_.getInstance_(context_);
        iMxCommunication = IMxCommunication_.getInstance_(context_);
        dataHolder = DataHolder_.getInstance_(context_);
        // init() registers with both buses, so it must run after both bus fields are set.
        init();
    }

    @Override
    void requestNext() {
        // Because the work is posted to the UI thread, the send and the secondsSinceLastEvent
        // reset happen after this returns, including when it is called from the ticker thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MeasurementReader_.super.requestNext();
            }


        }, 0L);
    }

    @Override
    void requestSpectra() {
        // Spectra reads are also sent from the UI thread, in the same order the events post them.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MeasurementReader_.super.requestSpectra();
            }


        }, 0L);
    }

    @Override
    void timeoutChecker() {
        // The base method calls timeoutChecker() again after each tick, which lands back here. As
        // a result, every one-second tick becomes a new background task instead of a deeper call
        // on the same stack.
        BackgroundExecutor.execute( new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MeasurementReader_.super.timeoutChecker();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }


        });
    }

    @Override
    @Subscribe
    public void onDeviceCommandEvent(final OnDeviceCommandEvent deviceCommandEvent) {
        super.onDeviceCommandEvent(deviceCommandEvent);
    }

    @Override
    @Subscribe
    public void onMeasurementReading(final OnMeasurementReading e) {
        super.onMeasurementReading(e);
    }

}
