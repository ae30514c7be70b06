/*
 * Subclass of CacheManager that hands out one shared instance bound to the application context. It
 * assigns the data holder and bus before setContext loads the stored timestamps.
 */
package com.soltador.skf_imx_8.utils;

import android.content.Context;

import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CacheManager_
    extends CacheManager
{

    private static CacheManager_ instance_;
    private Context context_;
    private Object rootFragment_;

    private CacheManager_(Context context) {
        context_ = context;
    }

    private CacheManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static CacheManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is detached during construction and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CacheManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Runs once, on the first getInstance_, so timestamps are loaded before any caller can use the
     * instance.
     */
    private void init_() {
        dataHolder = DataHolder_.getInstance_(context_);
        bus = OttoBus_.getInstance_(context_);
        setContext(context_);
    }

}
