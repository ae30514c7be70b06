/*
 * Wraps the PDF report generator as one shared instance: getInstance_ builds it once from the
 * application context, fills in its bus, adapter and data-holder fields, then runs the inherited
 * init(). Report generation is moved onto a background executor and the send step onto the UI
 * thread, so callers return at once and each base method runs on the thread it expects.
 */
package com.soltador.skf_imx_8.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.soltador.skf_imx_8.adapters.SATReportPDFAdapter_;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GeneratePDFReports_
        extends GeneratePDFReports
{

    private static GeneratePDFReports_ instance_;
    private Context context_;

    private GeneratePDFReports_(Context context) {
        context_ = context;
    }

    private GeneratePDFReports_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private Object rootFragment_;

    /**
     * Only the first call creates the instance. Later calls get the same object and ignore the
     * context they pass.
     */
    public static GeneratePDFReports_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is detached while the fields are filled in and put back
            // afterwards, so construction runs with no notifier in place.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GeneratePDFReports_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        bus = OttoBus_.getInstance_(context_);
        // rootFragment_ is still null here, because getInstance_ uses the one-argument
        // constructor.
        analogChannelAdapter = SATReportPDFAdapter_.getInstance_(context_, rootFragment_);
        digitalChannelAdapter = SATReportPDFAdapter_.getInstance_(context_, rootFragment_);
        dataHolder = DataHolder_.getInstance_(context_);
        // init() runs last so that it sees every field above already set.
        init();
    }

    @Override
    public void sendPDFReport(final Bitmap pdf) {
        // With zero delay, the base send runs as soon as the UI thread picks up the task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GeneratePDFReports_.super.sendPDFReport(pdf);
            }


        }, 0L);
    }

    @Override
    public void generateSATPDF(final Device device, final DataHolder dataHolder, final Context context, final boolean satEnabledAC) {
        // The arguments are captured as finals, and the base generation runs later on a background
        // thread. Any Throwable goes to the default uncaught-exception handler rather than being
        // dropped inside the executor.
        BackgroundExecutor.execute( new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    GeneratePDFReports_.super.generateSATPDF(device, dataHolder, context, satEnabledAC);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }


        });
    }

    @Override
    public void generateDevicePDF(final Device device, final DataHolder dataHolder, final Context context) {
        // Follows the same pattern as generateSATPDF: the task is queued with zero delay, and
        // failures are forwarded to the default uncaught-exception handler.
        BackgroundExecutor.execute( new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    GeneratePDFReports_.super.generateDevicePDF(device, dataHolder, context);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }


        });
    }

}
