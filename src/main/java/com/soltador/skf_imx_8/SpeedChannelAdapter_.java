/*
 * Creates SpeedChannelAdapter objects for a given context and copies that context into the
 * inherited context field. Each getInstance_ call builds a new object rather than sharing one, and
 * rebind swaps in another context through the same copy step.
 */
package com.soltador.skf_imx_8;

import android.content.Context;

public final class SpeedChannelAdapter_
    extends SpeedChannelAdapter
{

    private Context context_;
    private Object rootFragment_;

    private SpeedChannelAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private SpeedChannelAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SpeedChannelAdapter_ getInstance_(Context context) {
        return new SpeedChannelAdapter_(context);
    }

    public static SpeedChannelAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SpeedChannelAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
