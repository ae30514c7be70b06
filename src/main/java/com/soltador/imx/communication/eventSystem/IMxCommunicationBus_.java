/*
 * Lazily creates and returns one shared IMxCommunicationBus for the process. getInstance_ builds
 * it on the first call from the application context, so later callers get the same bus whatever
 * Context they pass.
 */
package com.soltador.imx.communication.eventSystem;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IMxCommunicationBus_
    extends IMxCommunicationBus
{

    private Context context_;
    private Object rootFragment_;
    private static IMxCommunicationBus_ instance_;

    private IMxCommunicationBus_(Context context) {
        context_ = context;
    }

    private IMxCommunicationBus_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static IMxCommunicationBus_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while the bus is built and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new IMxCommunicationBus_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
