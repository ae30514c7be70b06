package com.soltador.imx.communication.dataModels;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * IMx digital measurement reading
 */
public  class IMxMeasurementDigital
        extends IMxMeasurement
{

    /** Number of digital measurement bytes */
    private static final int DIG_BYTES = 8;

    /** Current digital measurement value */
    public int value;
    /** Describe the status of this channel */
    public PointStatus pointStatus;

    /**
     * IMxMeasurement digital measurement reading constructor from byte array
     * @param data measurement data
     */
    protected IMxMeasurementDigital(ByteBuffer data){
        super(data);
        // Needs 8 bytes after the header: a signed value byte, 3 skipped bytes, then a 4-byte
        // point status.
        if (data.remaining()>=DIG_BYTES && status==Status.CompletedOK) {
            // Read measurement data
            value = data.get();
            data.get();
            data.getShort();
            pointStatus = new PointStatus(data.getInt());
        }
        else
            status = Status.Failed;
        // On failure the buffer is moved to its limit, so parse stops instead of reading later
        // records out of alignment.
        if (status==IMxMeasurement.Status.Failed)
            ((Buffer) data).position(data.limit());
    }

}
