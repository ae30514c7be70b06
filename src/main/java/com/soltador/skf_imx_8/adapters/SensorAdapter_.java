/*
 * Creates sensor adapters from a context. The factories and rebind all pass through init_, which
 * copies the context into the inherited field used to build each row.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;

public final class SensorAdapter_
        extends SensorAdapter
{

    private Context appContext;
    private Object rootFragment;

    private SensorAdapter_(Context context) {
        appContext = context;
        init_();
    }

    private SensorAdapter_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
        init_();
    }

    public static SensorAdapter_ getInstance_(Context context) {
        return new SensorAdapter_(context);
    }

    public static SensorAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SensorAdapter_(context, rootFragment);
    }

    private void init_() {
        context = appContext;
    }

    public void rebind(Context context) {
        appContext = context;
        init_();
    }

}
