/*
 * Concrete MeterModeAdapter made through getInstance_, which stores the Context and writes it into
 * the injected context field that onCreateItemView uses to build SATChannelView rows. rebind
 * changes that Context, and the two-argument factory also stores a root fragment reference.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;

public final class MeterModeAdapter_
    extends MeterModeAdapter
{

    private Context context_;
    private Object rootFragment_;

    private MeterModeAdapter_(Context context) {
        context_ = context;
        rootFragment_ = null;
        init_();
    }

    private MeterModeAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static MeterModeAdapter_ getInstance_(Context context) {
        return new MeterModeAdapter_(context);
    }

    public static MeterModeAdapter_ getInstance_(Context context, Object rootFragment) {
        return new MeterModeAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
