/*
 * Each getInstance_ call creates a new CompanyAdapter and copies the given context into the
 * context field that onCreateItemView uses to build rows.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;

public final class CompanyAdapter_
    extends CompanyAdapter
{

    private Context context_;
    private Object rootFragment_;

    private CompanyAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private CompanyAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static CompanyAdapter_ getInstance_(Context context) {
        return new CompanyAdapter_(context);
    }

    public static CompanyAdapter_ getInstance_(Context context, Object rootFragment) {
        return new CompanyAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Only rows created after this call use the new context; rows already built keep the one they
     * were made with.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
