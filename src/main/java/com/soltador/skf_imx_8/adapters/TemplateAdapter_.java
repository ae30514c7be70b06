/*
 * Creates template adapters from a context; both factories and rebind copy it into the inherited
 * field through init_, and the root fragment is only kept.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;

public final class TemplateAdapter_
        extends TemplateAdapter
{

    private Context appContext;
    private Object rootFragment;

    private TemplateAdapter_(Context context) {
        appContext = context;
        init_();
    }

    private TemplateAdapter_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
        init_();
    }

    public static TemplateAdapter_ getInstance_(Context context) {
        return new TemplateAdapter_(context);
    }

    public static TemplateAdapter_ getInstance_(Context context, Object rootFragment) {
        return new TemplateAdapter_(context, rootFragment);
    }

    private void init_() {
        context = appContext;
    }

    public void rebind(Context context) {
        appContext = context;
        init_();
    }

}
