/*
 * Concrete IMxListAdapter obtained via getInstance_, which stores the given Context and assigns it
 * to the injected context field that onCreateItemView uses to build rows. rebind replaces that
 * Context, and the two-argument factory also keeps a root fragment reference.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;

public final class IMxListAdapter_
    extends IMxListAdapter
{

    private Context context_;
    private Object rootFragment_;

    private IMxListAdapter_(Context context) {
        context_ = context;
        rootFragment_ = null;
        init_();
    }

    private IMxListAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static IMxListAdapter_ getInstance_(Context context) {
        return new IMxListAdapter_(context);
    }

    public static IMxListAdapter_ getInstance_(Context context, Object rootFragment) {
        return new IMxListAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
