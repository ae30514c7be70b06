/*
 * Supplies the session timer as one shared instance, wiring in the data holder and the bus and
 * registering with the bus. The blocking startTimer loop is moved onto a background executor so
 * the caller returns at once. Logout events are posted from the UI thread.
 */
package com.soltador.skf_imx_8.utils;

import android.content.Context;

import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionTimer_
        extends SessionTimer
{

    private static SessionTimer_ instance_;
    private Context context_;

    private SessionTimer_(Context context) {
        context_ = context;
    }

    private SessionTimer_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private Object rootFragment_;

    /**
     * Only the first call builds the instance, and it keeps the application context rather than
     * the caller's.
     */
    public static SessionTimer_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SessionTimer_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        dataHolder = DataHolder_.getInstance_(context_);
        bus = OttoBus_.getInstance_(context_);
        // Registration comes after both fields are set because it uses bus.
        register();
    }

    @Override
    void sendLogoutEvent() {
        // The timer loop and logoutIfSessionExpired both reach this override, so OnSessionExpired
        // is posted on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SessionTimer_.super.sendLogoutEvent();
            }


        }, 0L);
    }

    @Override
    public void startTimer() {
        // Each call queues a new task. Because active is static, a task started while a loop is
        // already running returns immediately.
        BackgroundExecutor.execute( new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SessionTimer_.super.startTimer();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }


        });
    }

}
