/*
 * Row for one configuration template that shows its name and, depending on the template type,
 * either an upload date or an info button. Clicks on the row or on the info button post events on
 * the bus carrying the bound template. The view listens on the bus only while attached to a
 * window.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltador.skf_imx_8.dataModels.ConfigurationTemplate;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnTemplateInfoSelected;
import com.soltador.skf_imx_8.eventSystem.events.OnTemplateSelected;
import com.soltador.skf_imx_8.network.enlight.TemplateType;

import java.text.DateFormat;

public class TemplateView extends RelativeLayout {

    TextView templateName;

    TextView templateUploadDateText;

    ImageView templateInfoButton;

    String template;

    OttoBus bus;

    ConfigurationTemplate item;

    public TemplateView(Context context) {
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

    public void bind(ConfigurationTemplate item, TemplateType type) {
        // Network templates show their last modified date in the default locale's date format and
        // hide the info button; machine templates do the reverse. Any other type, null included,
        // leaves both views as a previous bind set them.
        if (type instanceof TemplateType.NetworkTemplate) {
            templateInfoButton.setVisibility(GONE);
            DateFormat df = DateFormat.getDateInstance(DateFormat.DEFAULT);
            templateUploadDateText.setText(df.format(item.getLastModified()));
            templateUploadDateText.setVisibility(VISIBLE);
        } else if (type instanceof TemplateType.MachineTemplate) {
            templateInfoButton.setVisibility(VISIBLE);
            templateUploadDateText.setVisibility(GONE);
        }
        templateName.setText(item.getDisplayName());
        templateName.setContentDescription(item.getDisplayName());

        // Stored after the views are set; both click handlers post this item, which is null before
        // the first bind.
        this.item = item;
    }

    void rowLayoutClicked(){
        bus.post(new OnTemplateSelected(item));
    }

    void templateInfoButtonClicked() {
        bus.post(new OnTemplateInfoSelected(item));

    }
}
