/*
 * Each getInstance_ call creates a new EditableSensorParameterAdapter and fills its dataHolder and
 * context from the given context, for use by onCreateItemView and onTempChanged.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;

import com.soltador.skf_imx_8.dataholder.DataHolder_;

public final class EditableSensorParameterAdapter_
    extends EditableSensorParameterAdapter
{

    private Context context_;
    private Object rootFragment_;

    private EditableSensorParameterAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private EditableSensorParameterAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static EditableSensorParameterAdapter_ getInstance_(Context context) {
        return new EditableSensorParameterAdapter_(context);
    }

    public static EditableSensorParameterAdapter_ getInstance_(Context context, Object rootFragment) {
        return new EditableSensorParameterAdapter_(context, rootFragment);
    }

    private void init_() {
        dataHolder = DataHolder_.getInstance_(context_);
        context = context_;
    }

    /**
     * rebind gets the data holder again for the new context, as well as replacing the context used
     * for rows built later.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
