/*
 * Event carrying the modified Channel in a public, mutable field.
 */
package com.soltador.skf_imx_8.eventSystem.events;

import com.soltador.skf_imx_8.dataModels.Channel;

public class OnChannelModified {
    public Channel channel;

    public OnChannelModified(Channel channel){
        this.channel = channel;
    }
}
