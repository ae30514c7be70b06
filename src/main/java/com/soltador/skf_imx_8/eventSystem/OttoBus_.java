/*
 * Keeps one process-wide OttoBus_ that is built lazily. The first getInstance_ call creates it
 * from the application context and runs the empty init_; every later call returns that same
 * object.
 */
package com.soltador.skf_imx_8.eventSystem;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OttoBus_ extends OttoBus
{

  private Context context_;

  private OttoBus_(Context context) {
    context_ = context;
  }

      private OttoBus_(Context context, Object rootFragment) {
      context_ = context;
      rootFragment_ = rootFragment;
  }

  public static OttoBus_ getInstance_(Context context) {
    if (instance_ == null) {
          // The current view-change notifier is taken out while the bus is built and put back
          // afterwards, so building the singleton leaves the notifier as it was.
          OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
      // The application context is stored rather than the caller's, so the long-lived singleton
      // does not keep an Activity alive.
      instance_ = new OttoBus_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }
    return instance_;
  }

  private static OttoBus_ instance_;
  private Object rootFragment_;

  private void init_() {
  }

}
