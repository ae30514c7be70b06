/*
 * Contract for sending a ByteBuffer to the device over a chosen communication channel, with or
 * without a completion callback.
 */
package com.soltador.imx.communication.dataModels;

import com.soltador.imx.communication.protocol.IMxProtocolCompletion;

import java.nio.ByteBuffer;

public interface IMxDataHandler
{
    void dataToDevice(IMxGeneral.CommunicationChannel channel, ByteBuffer data);
    void dataToDevice(IMxGeneral.CommunicationChannel channel, ByteBuffer data, IMxProtocolCompletion completion);
}
