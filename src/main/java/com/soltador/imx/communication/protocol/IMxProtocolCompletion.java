package com.soltador.imx.communication.protocol;

import com.soltador.imx.communication.dataModels.IMxDevice;

/**
 * This is used to find out when custom and long data commands are completed
 */
public interface IMxProtocolCompletion
{
    void onDataSendCompletion(IMxDevice.CommandEvent event);
}
