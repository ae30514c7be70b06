/*
 * Event carrying a Bitmap held in a field named pdf; the setter can replace the Bitmap.
 */
package com.soltador.skf_imx_8.eventSystem.events;

import android.graphics.Bitmap;

public class OnPDFgenerated {
    private Bitmap pdf;

    public OnPDFgenerated(Bitmap pdf) {
        this.pdf = pdf;
    }

    public Bitmap getPdf() {
        return pdf;
    }

    public void setPdf(Bitmap pdf) {
        this.pdf = pdf;
    }
}
