/*
 * Each getInstance_ call creates a new CompanyTemplatesAdapter and copies the given context into
 * the context field that onCreateItemView uses to build rows.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;

public final class CompanyTemplatesAdapter_
    extends CompanyTemplatesAdapter
{

    private Context context_;
    private Object rootFragment_;

    private CompanyTemplatesAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private CompanyTemplatesAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static CompanyTemplatesAdapter_ getInstance_(Context context) {
        return new CompanyTemplatesAdapter_(context);
    }

    public static CompanyTemplatesAdapter_ getInstance_(Context context, Object rootFragment) {
        return new CompanyTemplatesAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    /**
     * The new context applies only to rows created after this call.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
