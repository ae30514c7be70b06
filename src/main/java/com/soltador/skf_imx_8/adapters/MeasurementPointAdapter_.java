/*
 * Concrete MeasurementPointAdapter reached through getInstance_, which records the given Context
 * and assigns it to the injected context field used by onCreateItemView to build threshold
 * widgets. rebind switches to another Context, and the second factory also holds a root fragment
 * reference.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;

public final class MeasurementPointAdapter_
    extends MeasurementPointAdapter
{

    private Context context_;
    private Object rootFragment_;

    private MeasurementPointAdapter_(Context context) {
        context_ = context;
        rootFragment_ = null;
        init_();
    }

    private MeasurementPointAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static MeasurementPointAdapter_ getInstance_(Context context) {
        return new MeasurementPointAdapter_(context);
    }

    public static MeasurementPointAdapter_ getInstance_(Context context, Object rootFragment) {
        return new MeasurementPointAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
