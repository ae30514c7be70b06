/*
 * Concrete FirmwareAdapter that callers obtain through getInstance_. It stores the given Context
 * and copies it into the injected context field that onCreateItemView uses to build rows. rebind
 * later swaps that Context, and the two-argument factory also keeps a root fragment reference.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;

public final class FirmwareAdapter_
    extends FirmwareAdapter
{

    private Context context_;
    private Object rootFragment_;

    private FirmwareAdapter_(Context context) {
        context_ = context;
        rootFragment_ = null;
        init_();
    }

    private FirmwareAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static FirmwareAdapter_ getInstance_(Context context) {
        return new FirmwareAdapter_(context);
    }

    public static FirmwareAdapter_ getInstance_(Context context, Object rootFragment) {
        return new FirmwareAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
