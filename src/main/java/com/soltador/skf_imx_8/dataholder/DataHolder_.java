/*
 * Subclass that turns DataHolder into a process-wide singleton bound to the application context
 * and moves every file write onto BackgroundExecutor tasks. getInstance_ builds the instance once
 * and runs setContext, so loading stays synchronous while saves return at once. Each task calls
 * the parent's save, and any Throwable goes to the default uncaught exception handler. Because
 * saves run later, saveSensorList writes whatever sensorList holds when the task runs, not what it
 * held when it was queued.
 */
package com.soltador.skf_imx_8.dataholder;

import android.content.Context;

import com.soltador.skf_imx_8.dataModels.ConfigurationTemplate;
import com.soltador.skf_imx_8.dataModels.Firmware;
import com.soltador.skf_imx_8.network.enlight.EnlightSession;
import com.soltador.skf_imx_8.network.enlight.TemplateType;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataHolder_
    extends DataHolder
{

    /**
     * Created on the first getInstance_ call and kept for the life of the process.
     */
    private static DataHolder_ instance_;
    private Context context_;
    private Object rootFragment_;

    private DataHolder_(Context context) {
        context_ = context;
    }

    private DataHolder_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static DataHolder_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is set to null while the instance is built and initialised, then the
            // previous one is put back.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holding the application context rather than the caller's keeps the singleton from
            // retaining an Activity.
            instance_ = new DataHolder_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        setContext(context_);
    }

    @Override
    void saveEnlightSession(Context context, final EnlightSession lastEnlightSession) {
        // Queued with no delay, and the caller returns before the file is written.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DataHolder_.super.saveEnlightSession(context, lastEnlightSession);
                } catch (Throwable e) {
                    // The caller has already returned, so a failure here is handed to the
                    // process's default uncaught exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void saveSensorList(Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DataHolder_.super.saveSensorList(context);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void saveFirmwareList(Context context, final List<Firmware> firmwareList) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DataHolder_.super.saveFirmwareList(context, firmwareList);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void saveTemplateList(Context context, final List<ConfigurationTemplate> templateList, final TemplateType templateType) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DataHolder_.super.saveTemplateList(context, templateList, templateType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
