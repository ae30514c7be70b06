/*
 * Pairs a firmware response with its bytes and reads the version identifier from them once, at
 * construction.
 */
package com.soltador.skf_imx_8.network.enlight

import com.soltador.imx.communication.protocol.IMxProtocol
import java.nio.ByteBuffer

class FirmwareResponseWithData(val rawFirmwareResponse: RawFirmwareResponse, val data: ByteArray) {
    val identifier: String = IMxProtocol.firmwareGetVersion(ByteBuffer.wrap(data))
}
