/*
 * Creates PDF report adapters from a context: each factory and rebind copy the given context into
 * the inherited context field through init_, and the root fragment is only kept.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;

public final class SATReportPDFAdapter_
        extends SATReportPDFAdapter
{

    private Context appContext;
    private Object rootFragment;

    private SATReportPDFAdapter_(Context context) {
        appContext = context;
        init_();
    }

    private SATReportPDFAdapter_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
        init_();
    }

    public static SATReportPDFAdapter_ getInstance_(Context context) {
        return new SATReportPDFAdapter_(context);
    }

    public static SATReportPDFAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SATReportPDFAdapter_(context, rootFragment);
    }

    private void init_() {
        context = appContext;
    }

    public void rebind(Context context) {
        appContext = context;
        init_();
    }

}
