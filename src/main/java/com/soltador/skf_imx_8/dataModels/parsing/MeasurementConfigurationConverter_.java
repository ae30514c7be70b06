/*
 * Factory subclass of MeasurementConfigurationConverter: each getInstance_ call builds a new
 * instance holding the given Context and, optionally, a root fragment object. rebind swaps the
 * Context and reruns init_, whose body is empty.
 */
package com.soltador.skf_imx_8.dataModels.parsing;

import android.content.Context;

public final class MeasurementConfigurationConverter_ extends MeasurementConfigurationConverter {
    private Context context_;
    private Object rootFragment_;

    private MeasurementConfigurationConverter_(Context context) {
        this.context_ = context;
        init_();
    }

    private MeasurementConfigurationConverter_(Context context, Object rootFragment) {
        this.context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static MeasurementConfigurationConverter_ getInstance_(Context context) {
        return new MeasurementConfigurationConverter_(context);
    }

    public static MeasurementConfigurationConverter_ getInstance_(Context context, Object rootFragment) {
        return new MeasurementConfigurationConverter_(context, rootFragment);
    }

    /**
     * Replaces only the Context; the root fragment given at creation is kept.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }
}
