/*
 * Creates threshold adapters with a context and copies that context into the inherited field,
 * which onCreateItemView uses to build each row; the root fragment is only kept.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;

public final class PreviewThresholdAdapter_
    extends PreviewThresholdAdapter
{

    private Context appContext;
    private Object rootFragment;

    private PreviewThresholdAdapter_(Context context) {
        appContext = context;
        init_();
    }

    private PreviewThresholdAdapter_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
        init_();
    }

    public static PreviewThresholdAdapter_ getInstance_(Context context) {
        return new PreviewThresholdAdapter_(context);
    }

    public static PreviewThresholdAdapter_ getInstance_(Context context, Object rootFragment) {
        return new PreviewThresholdAdapter_(context, rootFragment);
    }

    private void init_() {
        context = appContext;
    }

    /**
     * Swaps in a new context; only rows created after this call use it.
     */
    public void rebind(Context context) {
        appContext = context;
        init_();
    }

}
