/*
 * Creates parameter adapters from a context. Both factories and rebind run init_, which copies the
 * context into the inherited field that onCreateItemView uses; the root fragment is only kept.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;

public final class SensorParameterAdapter_
    extends SensorParameterAdapter
{

    private Context appContext;
    private Object rootFragment;

    private SensorParameterAdapter_(Context context) {
        appContext = context;
        init_();
    }

    private SensorParameterAdapter_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
        init_();
    }

    public static SensorParameterAdapter_ getInstance_(Context context) {
        return new SensorParameterAdapter_(context);
    }

    public static SensorParameterAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SensorParameterAdapter_(context, rootFragment);
    }

    private void init_() {
        context = appContext;
    }

    public void rebind(Context context) {
        appContext = context;
        init_();
    }

}
