/*
 * Concrete LiveMeasurementPointAdapter created through getInstance_, which keeps the passed
 * Context and copies it into the inherited context field before any row is built. rebind later
 * points that field at a new Context. The two-argument factory also stores a root fragment
 * reference.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;

public final class LiveMeasurementPointAdapter_
    extends LiveMeasurementPointAdapter
{

    private Context context_;
    private Object rootFragment_;

    private LiveMeasurementPointAdapter_(Context context) {
        context_ = context;
        rootFragment_ = null;
        init_();
    }

    private LiveMeasurementPointAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static LiveMeasurementPointAdapter_ getInstance_(Context context) {
        return new LiveMeasurementPointAdapter_(context);
    }

    public static LiveMeasurementPointAdapter_ getInstance_(Context context, Object rootFragment) {
        return new LiveMeasurementPointAdapter_(context, rootFragment);
    }

    private void init_() {
        // Kept apart from the constructors so rebind can refresh the inherited field in the same
        // way.
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
