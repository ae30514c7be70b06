/*
 * Row view for one firmware entry: bind fills the channel name and the install button. A tap on
 * the info icon posts a FirmwareInfoRequest on the OttoBus, and a tap on the button posts a
 * FirmwareInstallRequest; both carry the bound Firmware. The view is registered with the bus only
 * while attached to a window, and bind must run before a tap so the request carries a firmware.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataModels.Firmware;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.FirmwareInfoRequest;
import com.soltador.skf_imx_8.eventSystem.events.FirmwareInstallRequest;
import com.soltador.skf_imx_8.utils.Branding;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_firmware)
public class FirmwareView extends LinearLayout {

    @ViewById
    RelativeLayout rowLayout;
    @ViewById
    TextView channelName;
    @ViewById
    ImageView infoImage;
    @ViewById
    Button buttonInstall;
    @Bean
    OttoBus bus;

    /**
     * Set by bind and read by both click handlers; null until the first bind.
     */
    private Firmware firmware;

    public FirmwareView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bus.unregister(this);
    }

    public void bind(Firmware firmware, String currentFirmware) {
        this.firmware = firmware;

        channelName.setText(firmware.getDisplayName(getContext()));
        // The tag holds the version, while the installed check below compares the identifier.
        buttonInstall.setTag(firmware.getVersion());
        // When currentFirmware is null, equals returns false and the row shows the enabled install
        // button.
        if(firmware.getIdentifier().equals(currentFirmware)) {
            buttonInstall.setEnabled(false);
            buttonInstall.setVisibility(VISIBLE);
            buttonInstall.setText(getContext().getString(R.string.installed));
        } else {
            buttonInstall.setEnabled(true);
            buttonInstall.setText(getContext().getString(R.string.install));
        }

        infoImage.setContentDescription("More Info");

        // Only hides the icon; nothing in bind makes it visible again.
        if (Branding.Companion.getShouldHideFirmwareReleaseNotes()) {
            infoImage.setVisibility(View.INVISIBLE);
        }
    }

    @Click
    void infoImage() {
        bus.post(new FirmwareInfoRequest(firmware));
    }

    @Click
    void buttonInstall() {
        bus.post(new FirmwareInstallRequest(firmware));
    }
}
