/*
 * Callback an IMxProtocolCommand calls when it finishes, fails or times out.
 */
package com.soltador.imx.communication.protocol;

public interface IMxProtocolCommandCompletion
{
    public void onCompletion(IMxProtocolCommand command);
}
