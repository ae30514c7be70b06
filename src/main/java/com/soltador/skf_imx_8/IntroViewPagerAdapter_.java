package com.soltador.skf_imx_8;

import android.content.Context;

/**
 * Each getInstance_ call builds a new adapter; nothing is cached or shared between calls.
 */
public final class IntroViewPagerAdapter_
    extends IntroViewPagerAdapter
{

    private Context context_;
    private Object rootFragment_;

    private IntroViewPagerAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private IntroViewPagerAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static IntroViewPagerAdapter_ getInstance_(Context context) {
        return new IntroViewPagerAdapter_(context);
    }

    public static IntroViewPagerAdapter_ getInstance_(Context context, Object rootFragment) {
        return new IntroViewPagerAdapter_(context, rootFragment);
    }

    /**
     * The adapter injects nothing, so the body is empty.
     */
    private void init_() {
    }

    /**
     * Replaces the held context and reruns init_.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
