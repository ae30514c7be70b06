/*
 * Creates ChannelCategoryAdapter instances through static factories. At construction and on each
 * rebind it loads the two category labels from the context's string resources and stores the
 * context used to build section views.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.content.res.Resources;

import com.soltador.skf_imx_8.R;

public final class ChannelCategoryAdapter_ extends ChannelCategoryAdapter {

  private Context context_;
  private Object rootFragment_;

  private ChannelCategoryAdapter_(Context context) {
    context_ = context;
    init_();
  }

  private ChannelCategoryAdapter_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static ChannelCategoryAdapter_ getInstance_(Context context) {
    return new ChannelCategoryAdapter_(context);
  }

  public static ChannelCategoryAdapter_ getInstance_(Context context, Object rootFragment) {
    return new ChannelCategoryAdapter_(context, rootFragment);
  }

  private void init_() {
    // Labels are read again on rebind so they come from the new context's resources. A null
    // context fails here at getResources.
    Resources resources_ = context_.getResources();
    digitalChannels = resources_.getString(R.string.digital_channels);
    analogChannels = resources_.getString(R.string.analog_channels);
    context = context_;
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
