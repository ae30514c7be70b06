/*
 * Creates ChannelAdapter instances through static factories and copies the given context into the
 * inherited context field, which row creation reads. rebind swaps in a new context the same way,
 * and rows created afterwards use it.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;

public final class ChannelAdapter_ extends ChannelAdapter {

  private Context context_;
  private Object rootFragment_;

  private ChannelAdapter_(Context context) {
    context_ = context;
    init_();
  }

  private ChannelAdapter_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static ChannelAdapter_ getInstance_(Context context) {
    return new ChannelAdapter_(context);
  }

  public static ChannelAdapter_ getInstance_(Context context, Object rootFragment) {
    return new ChannelAdapter_(context, rootFragment);
  }

  private void init_() {
    context = context_;
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
