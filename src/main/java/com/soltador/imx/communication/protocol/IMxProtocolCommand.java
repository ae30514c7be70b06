/*
 * Builds one request frame for an IMx device and tracks that request until its reply, error or
 * timeout. A caller gets the bytes from toCommandData, which also picks the timeout for the type
 * and starts the watchdog timer. The caller then feeds each accumulated receive buffer to
 * handleResponse until it consumes a frame. handleResponse dispatches on the frame's first byte to
 * the text-command, write-config or measurement handlers, which set state and report through the
 * completion handler or the measurement read handler. The timer task and handleResponse share
 * state and receivedData under the object's lock, and cancel, setComplete and doCompletion stop
 * the timer.
 */
package com.soltador.imx.communication.protocol;

import android.util.Log;

import com.soltador.imx.communication.TimeSyncDate;
import com.soltador.imx.communication.dataModels.IMxGeneral;
import com.soltador.imx.communication.dataModels.IMxMeasurement;
import com.soltador.imx.communication.dataModels.IMxMeasurementPoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Single read/write command
 */
public class IMxProtocolCommand
{
    private static final String LOG_NAME = "IMxProtocolCommand";

    /**
     * Command types
     */
    public enum Type
    {
        GetHWType, GetHWXType, GetHWMACAddress, GetFWVersion, GetTemp, GetAICC, ReadTime, WriteTime,
        ReadNetworkConfiguration, ReadMachineConfiguration, WriteNetworkConfiguration,
        WriteMachineConfiguration, EnterMaintenanceMode, ExitMaintenanceMode, Ack,
        ReadMeasurementValue, ReadMeasurementSpectraWaveform,
        TestTx
    }

    /**
     * States of the command
     */
    public enum State
    {
        Waiting, Running, CompleteSuccess, CompleteError, CompleteErrorTimeout
    }

    /**
     * Status in header byte 2 of a reply; the handlers treat anything other than COMM_STATUS_OK as
     * failure.
     */
    public final static byte COMM_STATUS_OK = 0;
    public final static byte COMM_STATUS_ERROR = 10;

    /**
     * Frame layout: a 16-byte header with status at byte 2, length at byte 4 and an int read as
     * the session at byte 12. Text replies carry a 20-byte prefix whose last byte, 19, is the
     * command status.
     */
    public final static int IMX_PROTOCOL_COMM_CMD_SIZE = 20;
    public final static int IMX_PROTOCOL_COMM_HEADER_LENGTH_OFFSET = 4;
    public final static int IMX_PROTOCOL_COMM_HEADER_STATUS_OFFSET = 2;
    public final static int IMX_PROTOCOL_COMM_HEADER_SEQNO_OFFSET = 12;
    public final static int IMX_PROTOCOL_COMM_HEADER_SIZE = 16;
    public final static byte IMX_PROTOCOL_CMD_SYSTEM_HEADER_SIZE = 4;
    public final static int IMX_PROTOCOL_CMD_SIZE = 4;
    public final static int IMX_PROTOCOL_CMD_STATUS_OFFSET = 19;
    /**
     * Command status in byte 19 of a text reply. OK and PARTIAL both count as success, and PARTIAL
     * leaves a configuration read waiting for more frames.
     */
    public final static byte CMD_STATUS_OK = 0;
    public final static byte CMD_STATUS_STARTED = 1;
    public final static byte CMD_STATUS_PARTIAL = 2;
    public final static byte CMD_STATUS_ERR_UNKNOWN = -1;
    public final static byte CMD_STATUS_ERR_INVALID_ARG = -2;
    public final static byte CMD_STATUS_ERR_BUSY = -3;
    public final static byte CMD_STATUS_ERR_OTHER = -4;

    private final static byte OBSERVER_DATA_LOGGVALUES = 103; // g
    private final static byte OBSERVER_DATA_LOGGSPECTRA = 101; // e
    private final static byte OBSERVER_DATA_EVENT = 116; // t
    /**
     * Values sent in the first header byte of a request; handleResponse dispatches on this same
     * byte.
     */
    private final static byte ORDER_SPECTRA = 0x01;
    private final static byte ORDER_SETTIME = 0x02;
    private final static byte ORDER_LOGGVALUES = 0x03;
    private final static byte ORDER_REBOOT = 0x07;
    private final static byte ORDER_TEXT_SETTINGS = 0x0A;
    private final static byte ORDER_SYSTEM_SETTINGS = 0x0F;
    private final static byte ORDER_CMD = 0x13;
    private final static byte ORDER_ACK = 0x0B;

    private final static byte U16_SIZE = 2;
    private final static byte U32_SIZE = 4;
    private final static byte U64_SIZE = 8;
    private final static byte U8_SIZE = 1;

    /**
     * Decoded reply text for text commands other than configuration reads and maintenance mode.
     */
    public String result = "";
    public State state = State.Waiting;
    public Type currentType;
    /**
     * Outgoing payload appended after the frame body. For configuration reads it instead collects
     * the received file across partial frames.
     */
    public ByteBuffer configuration;
    public ArrayList<IMxMeasurementPoint> measurementPoints;

    /**
     * Sum of the lengths of complete frames handled; the timer compares it with timeoutCompareData
     * to detect progress.
     */
    private int receivedData = 0;
    /**
     * Bytes buffered at the last handleResponse call, zeroed once a whole frame is consumed; only
     * toString reports it.
     */
    private int pendingData = 0;
    /**
     * The timer's last snapshot of receivedData. Starting at -1 makes the first tick always count
     * as progress.
     */
    private int timeoutCompareData = -1;
    private Timer timeoutTimer = null;
    /**
     * Timeout period in milliseconds, chosen per type by toCommandData; 0 disables the timer.
     */
    private int timeoutTime = 0;

    /**
     * Each constructor sets only one of these two handlers. On timeout the measurement handler
     * takes precedence.
     */
    private IMxProtocolCommandCompletion completionHandler;
    private IMxProtocolMeasurementRead readHandler;

    public boolean[] measurementPointsRead;

    /**
     * Constructor
     * 
     * @param type command type
     * @param completionHandler completion handler
     */
    public IMxProtocolCommand(Type type, IMxProtocolCommandCompletion completionHandler)
    {
        this.currentType = type;
        this.completionHandler = completionHandler;
    }

    /**
     * Constructor
     * 
     * @param type command type
     * @param arguments configuration data sent with the command
     * @param completionHandler completion handler
     */
    public IMxProtocolCommand(Type type, ByteBuffer arguments,
            IMxProtocolCommandCompletion completionHandler)
    {
        this.currentType = type;
        this.configuration = arguments;
        this.completionHandler = completionHandler;
    }

    /**
     * Constructor
     * 
     * @param type command type
     * @param points measurement points to read data for
     * @param readHandler handler to call when a reading is ready
     */
    public IMxProtocolCommand(Type type, ArrayList<IMxMeasurementPoint> points,
            IMxProtocolMeasurementRead readHandler)
    {
        // Used for measurement reads. The points list is kept by reference, and toCommandData can
        // remove entries from it.
        this.currentType = type;
        this.measurementPoints = points;
        this.readHandler = readHandler;
    }


    /**
     * Returns a little-endian frame positioned at 0. It holds a 16-byte header (type, one-byte
     * session, zero status, dataSize, total length, sequence number, zero), then the text request
     * or the point list, then any configuration bytes. For example, "get fw/ver" gives 16 + 4 + 10
     * + 1 = 31 bytes, and three points without text give 16 + 3*4 + 8 = 36. It also restarts the
     * timeout timer, except for TestTx.
     */
    public ByteBuffer toCommandData(int sessionId, int seqnbr)
    {
        int tcPointBytes = 0;
        ByteBuffer byteBuffer = null;
        int pointDataSize = 0;
        int dataSize = 0;
        // Only spectra/waveform requests carry the sequence number
        int sequenceNumber = 0;
        int requestType = ORDER_CMD;
        String requestText = "";
        if (measurementPoints != null)
            tcPointBytes = measurementPoints.size();
        if (tcPointBytes > 0)
            pointDataSize = tcPointBytes * U32_SIZE + U64_SIZE;
        // Default of 5 s; the cases below override it for slower operations.
        timeoutTime = 5000;
        switch (currentType)
        {
            case GetHWType:
                requestType = ORDER_CMD;
                dataSize = 0;
                requestText = "get hw/type";
                break;
            case GetHWXType:
                requestType = ORDER_CMD;
                dataSize = 0;
                requestText = "get hw/xtype";
                break;
            case GetAICC:
                requestType = ORDER_CMD;
                dataSize = 0;
                requestText = "get ai/cc";
                break;
            case ReadTime:
                requestType = ORDER_CMD;
                dataSize = 0;
                requestText = "tm/time";
                break;
            case WriteTime:
                requestType = ORDER_CMD;
                dataSize = 0;
                String time = TimeSyncDate.timeSyncStringFromDate(new Date());
                requestText = "tm/time " + time;
                break;
            case GetHWMACAddress:
                requestType = ORDER_CMD;
                requestText = "get hw/macaddr";
                dataSize = 0;
                break;
            case GetFWVersion:
                requestType = ORDER_CMD;
                requestText = "get fw/ver";
                dataSize = 0;
                break;
            case GetTemp:
                requestType = ORDER_CMD;
                requestText = "get sm/temp";
                dataSize = 0;
                break;
            case ReadNetworkConfiguration:
                requestType = ORDER_CMD;
                requestText = "getcfg sys";
                dataSize = 0;
                break;
            case ReadMachineConfiguration:
                timeoutTime = 8000;
                requestType = ORDER_CMD;
                requestText = "getcfg mon";
                dataSize = 0;
                break;
            case EnterMaintenanceMode:
                // When arguments were supplied, the text gets a trailing space and newline, and
                // the arguments follow it in the frame.
                if (configuration != null)
                    requestText = "maint \n";
                else
                    requestText = "maint";
                requestType = ORDER_CMD;
                dataSize = 0;
                timeoutTime = 45000;
                break;
            case ExitMaintenanceMode:
                requestType = ORDER_REBOOT;
                timeoutTime = 30000;
                requestText = "";
                dataSize = 0;
                break;
            case WriteNetworkConfiguration:
                requestType = ORDER_SYSTEM_SETTINGS;
                timeoutTime = 10000;
                requestText = "";
                dataSize = 0;
                break;
            case WriteMachineConfiguration:
                requestType = ORDER_TEXT_SETTINGS;
                timeoutTime = 10000;
                requestText = "";
                dataSize = 0;
                break;
            case Ack:
                requestType = ORDER_ACK;
                timeoutTime = 0;
                requestText = "";
                dataSize = 0;
                break;
            case ReadMeasurementValue:
                requestType = ORDER_LOGGVALUES;
                timeoutTime = 60000;
                requestText = "";
                dataSize = 0;
                break;
            case ReadMeasurementSpectraWaveform:
                requestType = ORDER_SPECTRA;
                timeoutTime = 60000;
                requestText = "";
                // Only this type sets dataSize to 1 and carries seqnbr.
                dataSize = 1;
                sequenceNumber = seqnbr;
                break;
            case TestTx:
                // TestTx bypasses framing. It stamps a running counter at every 19-byte offset of
                // the supplied buffer and returns that buffer without starting a timer. For a
                // 57-byte buffer, ints 0, 1 and 2 land at offsets 0, 19 and 38.
                for (int i = 0; i < configuration.limit(); i += 19)
                {
                    configuration.position(i);
                    configuration.putInt(i / 19);
                }
                configuration.position(0);
                timeoutTime = 0;
                return configuration;
        }
        int totalSize = IMX_PROTOCOL_COMM_HEADER_SIZE;
        int localSize = 0;
        // Text takes a 4-byte lead field, the ASCII bytes and one zero terminator. Point lists are
        // sized only when there is no text.
        if (requestText.length() > 0)
        {
            localSize += 4 + requestText.length() + 1;
            totalSize += localSize;
        }
        else
        {
            if (tcPointBytes > 0)
                totalSize += pointDataSize;
        }
        if (configuration != null && configuration.limit() > 0)
            totalSize += configuration.limit();
        // A fresh array is zero-filled, so skipped bytes and the text terminator need no explicit
        // writes.
        byte[] byteArray = new byte[totalSize];
        byteBuffer = ByteBuffer.wrap(byteArray);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put((byte) requestType);
        // The session id has a single byte; values above 255 are sent as 0.
        if (sessionId <= 255)
            byteBuffer.put((byte) sessionId);
        else
            byteBuffer.put((byte) 0);
        byteBuffer.put((byte) 0);
        byteBuffer.put((byte) dataSize);
        // Total frame length, header included.
        byteBuffer.putInt(byteArray.length);
        byteBuffer.putInt(sequenceNumber);
        byteBuffer.putInt(0);

        if (requestText.length() > 0)
        {
            byteBuffer.put((byte) 0x04);
            // Skip the bytes of the argument field
            byteBuffer.position(byteBuffer.position() + 3);

            try
            {
                byteBuffer.put(requestText.getBytes("ASCII"));
            }
            catch (Exception e)
            {
            }
        }
        else if (tcPointBytes > 0)
        {
            if (measurementPoints.size() > 0)
            {
                byteBuffer.putLong(0); // Flags
                for (Iterator<IMxMeasurementPoint> iterator = measurementPoints.iterator(); iterator.hasNext(); )
                {
                    IMxMeasurementPoint p = iterator.next();
                    // If a point's databaseID fails to convert, the point is removed from the
                    // shared list and 0 fills its slot. This keeps the frame at the size computed
                    // above.
                    try
                    {
                        byteBuffer.putInt(new Integer(p.databaseID));
                    }
                    catch (Exception e)
                    {
                        Log.d(LOG_NAME, "Removing invalid point: " + p.databaseID);
                        iterator.remove();
                        byteBuffer.putInt(0);
                    }
                }
            }
        }

        if (configuration != null && configuration.limit() > 0)
        {
            // put copies from position to limit, so the position is reset before the copy. It is
            // reset again afterwards so the same buffer can be sent again.
            configuration.position(0);
            byteBuffer.put(configuration);
            configuration.position(0);
        }
        // Rewind so the caller sends from the first byte.
        byteBuffer.position(0);
        // Every built frame restarts the timeout, so resending a command gives it a fresh period.
        restartTimer();
        return byteBuffer;
    }

    /**
     * Replaces any running timer with one that ticks every timeoutTime ms. A tick that finds
     * receivedData unchanged since the previous tick times the command out. With no data at all, a
     * 5000 ms command fails on the second tick, 10 s after sending. Ticks after completion do
     * nothing.
     */
    private void restartTimer()
    {
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
        if (timeoutTime != 0)
        {
            timeoutTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run()
                {
                    // This lock is shared with handleResponse, so the progress check and the
                    // timeout state change never interleave with frame handling.
                    synchronized (IMxProtocolCommand.this)
                    {
                        if (state != State.Waiting && state != State.Running)
                            return;
                        if (timeoutCompareData != receivedData)
                        {
                            timeoutCompareData = receivedData;
                            return;
                        }
                        Log.d(LOG_NAME, "No progress on command: " + IMxProtocolCommand.this);
                        state = State.CompleteErrorTimeout;
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                    // Handlers run after the lock is released; measurement reads get the timeout
                    // as a null measurement.
                    if (readHandler != null)
                        readHandler.onMeasurementRead(IMxProtocolCommand.this, null);
                    else if (completionHandler != null)
                        completionHandler.onCompletion(IMxProtocolCommand.this);
                }
            };
            timeoutTimer.schedule(task, timeoutTime, timeoutTime);
        }
    }

    /**
     * Takes the receive buffer whose position is the count of bytes received so far, and reads the
     * header with absolute gets in that buffer's own byte order. Returns 0 if fewer than 16 bytes,
     * or fewer than the frame's length field, have arrived. Otherwise it returns that length so
     * the caller can drop the frame. A frame that arrives after a timeout is consumed but not
     * processed.
     */
    public synchronized int handleResponse(ByteBuffer dataBuffer)
    {
        byte commandType;
        byte statusCode;
        int dataLen = 0;
        int sessionId = 0;
        pendingData = dataBuffer.position();

        if (dataBuffer.position() >= IMX_PROTOCOL_COMM_HEADER_SIZE)
        {
            commandType = dataBuffer.get(0);
            statusCode = dataBuffer.get(IMX_PROTOCOL_COMM_HEADER_STATUS_OFFSET);
            dataLen = dataBuffer.getInt(IMX_PROTOCOL_COMM_HEADER_LENGTH_OFFSET);
            sessionId = dataBuffer.getInt(IMX_PROTOCOL_COMM_HEADER_SEQNO_OFFSET);
            if (dataBuffer.position() < dataLen)
                return 0;
            // Counting the frame here is what the timer treats as progress, including frames
            // ignored below.
            receivedData += dataLen;
            pendingData = 0;
            if (state == State.CompleteErrorTimeout)
                return dataLen;
            switch (commandType)
            {
                case ORDER_CMD:
                    handleCommandResponse(dataBuffer, statusCode, dataLen);
                    break;
                case ORDER_TEXT_SETTINGS:
                case ORDER_SYSTEM_SETTINGS:
                    handleWriteConfigResponse(statusCode);
                    break;
                case ORDER_REBOOT:
                    handleWriteConfigResponse(statusCode);
                    break;
                case OBSERVER_DATA_LOGGSPECTRA:
                case OBSERVER_DATA_LOGGVALUES:
                    // Measurement frames of the other kind than this command asked for are only
                    // logged and consumed.
                    if (currentType == Type.ReadMeasurementValue && commandType == OBSERVER_DATA_LOGGSPECTRA)
                    {
                        Log.d("IMxProtocolCommand", "Ignoring extra measurement: " + commandType + " length: " + dataLen);
                        break;
                    }
                    else if (currentType == Type.ReadMeasurementSpectraWaveform && commandType == OBSERVER_DATA_LOGGVALUES)
                    {
                        Log.d("IMxProtocolCommand", "Ignoring extra measurement: " + commandType + " length: " + dataLen);
                        break;
                    }
                    handleMeasurementRead(dataBuffer, commandType, statusCode, dataLen, sessionId);
                    break;
                // These types are consumed without action.
                case OBSERVER_DATA_EVENT:
                case ORDER_ACK:
                case ORDER_SETTIME:
                case ORDER_SPECTRA:
                    break;
            }
        }
        return dataLen;
    }

    /**
     * Framing check for data that belongs to no command. It returns 0 until the whole frame is
     * buffered, then logs it and returns its length so it can be discarded.
     */
    public static int handleExtraData(ByteBuffer dataBuffer)
    {
        byte commandType;
        byte statusCode;
        int dataLen = 0;
        if (dataBuffer.position() >= IMX_PROTOCOL_COMM_HEADER_SIZE)
        {
            commandType = dataBuffer.get(0);
            statusCode = dataBuffer.get(IMX_PROTOCOL_COMM_HEADER_STATUS_OFFSET);
            dataLen = dataBuffer.getInt(IMX_PROTOCOL_COMM_HEADER_LENGTH_OFFSET);
            if (dataBuffer.position() < dataLen)
                return 0;
            Log.d(LOG_NAME, "Ignoring extra data: " + commandType + " status: " + statusCode + " length: " + dataLen);
        }
        return dataLen;
    }

    /**
     * Text replies carry a 20-byte prefix that ends with the command status. Configuration payload
     * starts one byte later, so those reads need at least 21 bytes. A frame that is too short
     * fails and completes at once.
     */
    private void handleCommandResponse(ByteBuffer dataBuffer, byte statusCode, int dataLen)
    {
        final boolean readsConfiguration = currentType == Type.ReadNetworkConfiguration
                || currentType == Type.ReadMachineConfiguration;
        final int minimumLength = readsConfiguration ? IMX_PROTOCOL_COMM_CMD_SIZE + 1 : IMX_PROTOCOL_COMM_CMD_SIZE;
        if (dataLen < minimumLength)
        {
            Log.e(LOG_NAME, "Handle command - incorrect length: " + dataLen);
            state = State.CompleteError;
            doCompletion();
            return;
        }
        final byte cmdStatusCode = dataBuffer.get(IMX_PROTOCOL_CMD_STATUS_OFFSET);
        // The header status must be OK and the command status OK or PARTIAL.
        if (statusCode != COMM_STATUS_OK || (cmdStatusCode != CMD_STATUS_OK && cmdStatusCode != CMD_STATUS_PARTIAL))
        {
            state = State.CompleteError;
        }
        else
        {
            int lastPos = dataBuffer.position();
            if (currentType == Type.ReadNetworkConfiguration || currentType == Type.ReadMachineConfiguration)
            {
                dataBuffer.position(IMX_PROTOCOL_COMM_CMD_SIZE + 1);
                // Appends this frame's payload to what earlier partial frames gave. For example, a
                // PARTIAL frame of length 121 adds 100 bytes and a final OK frame of length 71
                // adds 50, leaving 150. A PARTIAL status leaves the state as it is, so no
                // completion fires until the OK frame.
                byte[] invalidFile = new byte[dataLen - IMX_PROTOCOL_COMM_CMD_SIZE - 1];
                dataBuffer.get(invalidFile);
                // Merge all partial incoming data into a single buffer
                if (this.configuration == null)
                    this.configuration = ByteBuffer.wrap(invalidFile);
                else
                {
                    ByteBuffer configurationBuffer = ByteBuffer.allocate(configuration.limit() + invalidFile.length);
                    configurationBuffer.put(configuration);
                    this.configuration = configurationBuffer.put(invalidFile);
                    // Rewind the merged buffer so the next merge and the reader start at its first
                    // byte.
                    configuration.position(0);
                }
                if (cmdStatusCode == CMD_STATUS_OK)
                    state = State.CompleteSuccess;
            }
            else if (currentType == Type.EnterMaintenanceMode)
            {
                state = State.CompleteSuccess;
            }
            else if (currentType == Type.ExitMaintenanceMode)
            {
                state = State.CompleteSuccess;
            }
            else
            {
                // Other commands take everything after the 20-byte prefix as the reply text.
                dataBuffer.position(IMX_PROTOCOL_COMM_CMD_SIZE);
                byte[] invalidFile = new byte[dataLen - IMX_PROTOCOL_COMM_CMD_SIZE];
                dataBuffer.get(invalidFile);
                this.result = IMxGeneral.convertBytesToString(invalidFile);
                state = State.CompleteSuccess;
            }
            // Restores the caller's position, which marks how much data is buffered.
            dataBuffer.position(lastPos);
        }
        // Completion fires only once a final state has been reached.
        if (state != State.Waiting && state != State.Running)
            doCompletion();
    }

    /**
     * Write, settings and reboot replies succeed or fail on the header status byte alone.
     */
    private void handleWriteConfigResponse(byte statusCode)
    {
        setComplete(statusCode == CMD_STATUS_OK);
    }

    private void handleMeasurementRead(ByteBuffer dataBuf, byte commandType, byte statusCode, int dataLen, int sessionId)
    {
        // Rejects a bad status, a frame with no body past the header, or a length beyond the
        // buffered bytes.
        if (statusCode != COMM_STATUS_OK || dataLen <= IMX_PROTOCOL_COMM_HEADER_SIZE || dataLen > dataBuf.position())
        {
            Log.e("IMxProtocolCommand", "Handle measurement - incorrect status/length!");
            state = State.CompleteError;
        }
        else
        {
            int originalPosition = dataBuf.position();
            int originalLimit = dataBuf.limit();
            // Narrows the buffer to the frame body, bytes 16 up to dataLen, for parsing; limit and
            // position are restored afterwards for the caller.
            dataBuf.position(IMX_PROTOCOL_COMM_HEADER_SIZE);
            dataBuf.limit(dataLen);

            ArrayList<IMxMeasurement> measurements = IMxMeasurement.parse(dataBuf, commandType == OBSERVER_DATA_LOGGSPECTRA, sessionId,
                    measurementPoints);
            if (readHandler != null)
            {
                for (IMxMeasurement measurement : measurements)
                {
                    readHandler.onMeasurementRead(this, measurement);
                    Log.i("IMxProtocolCommand", "Points left: " + measurementPoints.size());
                }
            }
            // Success is declared only once measurementPoints is empty.
            if (measurementPoints != null && measurementPoints.size() == 0)
            {
                state = State.CompleteSuccess;
            }
            dataBuf.limit(originalLimit);
            dataBuf.position(originalPosition);
        }
        // Unless the state is Running, the timer stops and the read handler gets a null
        // measurement as the end signal. Otherwise the timeout restarts for the next frame.
        if (readHandler != null && state != State.Running)
        {
            if (timeoutTimer != null)
            {
                timeoutTimer.cancel();
                timeoutTimer.purge();
            }
            readHandler.onMeasurementRead(this, null);
        }
        else restartTimer();
    }

    /**
     * Stops the timer, sets a final state from passed and notifies the completion handler.
     * Measurement reads have no completion handler, so they are not notified here.
     */
    public void setComplete(boolean passed)
    {
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
        if (passed)
            state = State.CompleteSuccess;
        else
            state = State.CompleteError;
        if (completionHandler != null)
        {
            completionHandler.onCompletion(this);
        }
    }

    /**
     * Like setComplete, but keeps the state the caller has already set.
     */
    public void doCompletion()
    {
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
        if (completionHandler != null)
        {
            completionHandler.onCompletion(this);
        }
    }

    @Override
    public String toString()
    {
        return IMxProtocolCommand.LOG_NAME + ": " + currentType + " state: " + state + " data: " + receivedData + "/" + pendingData;
    }

    /**
     * Stops the timer without changing state or notifying anyone.
     */
    public void cancel()
    {
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
    }
}
