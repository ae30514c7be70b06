/*
 * Event carrying the Channel of a selected row; there is no setter, so the channel stays as set at
 * construction.
 */
package com.soltador.skf_imx_8.eventSystem.events;

import com.soltador.skf_imx_8.dataModels.Channel;

public class OnChannelRowSelected {
    private Channel channel;

    public OnChannelRowSelected(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }
}
