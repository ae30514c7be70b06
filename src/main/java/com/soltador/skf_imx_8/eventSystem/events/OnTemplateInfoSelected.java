/*
 * Event carrying the ConfigurationTemplate whose info was selected. It is set at construction and
 * can be replaced through the setter. Its content is the same as OnTemplateSelected, so receivers
 * tell the two apart by type.
 */
package com.soltador.skf_imx_8.eventSystem.events;

import com.soltador.skf_imx_8.dataModels.ConfigurationTemplate;

public class OnTemplateInfoSelected {
    private ConfigurationTemplate template;

    public OnTemplateInfoSelected(ConfigurationTemplate template) {
        this.template = template;
    }

    public ConfigurationTemplate getTemplate() {
        return template;
    }

    public void setTemplate(ConfigurationTemplate template) {
        this.template = template;
    }
}
