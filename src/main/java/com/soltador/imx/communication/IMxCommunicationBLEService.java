/*
 * Runs a Bluetooth LE GATT link to one device. It splits outgoing protocol byte streams into small
 * characteristic writes and passes incoming notifications back to the device's protocol object.
 * After connect, service discovery matches characteristics against the handlers registered in the
 * constructor, and those handlers queue notification-enable and read commands. pollCommandQueue
 * then issues one GATT operation at a time, and each GATT callback completes its operation and
 * polls again. Every protocol packet carries a one-byte header with a 5-bit counter; written
 * packets wait in an ack queue until the device acknowledges them, and a retransmit request
 * rewinds the counter and resends them. Disconnection fails every queued, running and
 * unacknowledged command.
 */
package com.soltador.imx.communication;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltador.imx.communication.dataModels.IMxBLECharacteristicHandler;
import com.soltador.imx.communication.dataModels.IMxBLECommand;
import com.soltador.imx.communication.dataModels.IMxBLEConnectionHandler;
import com.soltador.imx.communication.dataModels.IMxDataHandler;
import com.soltador.imx.communication.dataModels.IMxDeviceBLE;
import com.soltador.imx.communication.dataModels.IMxGeneral;
import com.soltador.imx.communication.protocol.IMxProtocolCompletion;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class IMxCommunicationBLEService implements IMxDataHandler {

    private static final String LOG_NAME = "IMxCommBLEService";

    /**
     * Standard Client Characteristic Configuration descriptor, written by
     * setCharacteristicNotification to turn notifications or indications on or off.
     */
    protected static final UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUIDFromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Matched against characteristic UUIDs during discovery, because gattStructure is looked up
     * with characteristic.getUuid(); each one selects a handler from the constructor.
     */
    protected static final UUID IMX_SERVICE_PROTOCOL_UUID = UUIDFromString("2f306325-dd1d-4734-b092-341649023d31");
    protected static final UUID IMX_SERVICE_CONTROL_UUID = UUIDFromString("2f306325-dd1d-4734-b092-341649023d32");
    protected static final UUID IMX_SERVICE_DONGLE_VERSION_UUID = UUIDFromString("2f306325-dd1d-4734-b092-341649023d33");

    /**
     * Also serves as the packet size: sendData puts mtuSize - 1 = 19 payload bytes after the
     * header byte.
     */
    protected static final int DEFAULT_MTU = 20;
    /**
     * When more than this many commands are queued after a sendData call, progress reporting
     * starts for the whole queue.
     */
    protected static final int LARGE_TRANSMIT_LIMIT = 40;

    /**
     * Header layout: bit 7 marks a data packet, bit 6 an acknowledgement, bit 5 a request for
     * acknowledgement, and bits 0-4 hold a counter that wraps at 32.
     */
    private static final int PP_COUNTER_MASK = 0x1F;
    private static final int PP_DATA_BIT = 0x80;
    private static final int PP_ACK_BIT = 0x40;
    private static final int PP_REQ_ACK_BIT = 0x20;
    /**
     * Size of the 5-bit counter space; ack differences are computed modulo this value.
     */
    private static final int PP_SEND_WINDOW = 32;
    /**
     * Sending pauses once this many written protocol packets are unacknowledged. The packet that
     * brings the count to this value asks the device for an ack.
     */
    private static final int PP_WAIT_ACK_WINDOW = 16;
    /**
     * Commands waiting to be issued; it holds both setup commands and data packets.
     */
    private ConcurrentLinkedQueue<IMxBLECommand> mCommandQueue = new ConcurrentLinkedQueue<>();
    /**
     * Protocol packets already written but not yet acknowledged, oldest first; after a retransmit
     * request this queue becomes the head of the command queue.
     */
    private ConcurrentLinkedQueue<IMxBLECommand> ackQueue = new ConcurrentLinkedQueue<>();
    private BluetoothGatt bluetoothGatt;
    private Context appContext;
    private IMxDeviceBLE imxDeviceBLE;
    /**
     * The single GATT operation in flight. A new command is taken only when this is null or
     * complete.
     */
    private IMxBLECommand runningCommand;
    /**
     * Handlers keyed by characteristic UUID, filled once in the constructor and consulted on
     * discovery, read and change.
     */
    private HashMap<UUID, IMxBLECharacteristicHandler> gattStructure = new HashMap<>();
    private HashMap<UUID, BluetoothGattCharacteristic> characteristicMap = new HashMap<>();
    private IMxBLEConnectionHandler bleConnectionHandler;
    private BluetoothGattCharacteristic protocolCharacteristic;
    private BluetoothGattCharacteristic controlCharacteristic;
    private IMxGeneral.BLEConnection bleConnection = IMxGeneral.BLEConnection.Disconnected;
    private int mtuSize = DEFAULT_MTU;
    private int largeTransmit = 0;
    private int largeTransmitDone = 0;
    /**
     * Counter for the next outgoing header; only its low 5 bits are sent, and a retransmit rewinds
     * it.
     */
    private int counterTransmit = 0;
    /**
     * Counter of the oldest unacknowledged packet, advanced by the number of packets each ack
     * releases.
     */
    private int counterNextPacket = 0;
    /**
     * Counter named by the device when it asks for an ack or repeats one; -1 means no retransmit
     * is pending.
     */
    private int requestAckPacket = -1;
    /**
     * Sends a bare ack request when sending is blocked on a full ack queue; it is cancelled when
     * any ack arrives or the link drops.
     */
    private Timer ackMissingTimer = null;

    /**
     * The device object also acts as connection handler, receiving state changes and transmit
     * progress. Each handler's onDiscover only queues work; the queue runs after discovery
     * finishes.
     */
    public IMxCommunicationBLEService(Context context, @NonNull IMxDeviceBLE imxDeviceBLE) {
        this.imxDeviceBLE = imxDeviceBLE;
        this.appContext = context;

        this.bleConnectionHandler = imxDeviceBLE;

        this.gattStructure.put(IMX_SERVICE_PROTOCOL_UUID, new IMxBLECharacteristicHandler() {
            @Override
            public void onDiscover(@NonNull BluetoothGattCharacteristic characteristic) {
                // Finding this characteristic marks the link Connected, which lets
                // pollCommandQueue start issuing the queued setup commands.
                protocolCharacteristic = characteristic;
                mCommandQueue.add(new IMxBLECommand(IMxBLECommand.COMMAND.NOTIFY_INDICATE_ON, characteristic));
                notifyBLEConnectionUpdated(IMxGeneral.BLEConnection.Connected);
            }

            @Override
            public void onRead(@NonNull BluetoothGattCharacteristic characteristic) {
                // Both reads and notifications of this characteristic arrive here, so every
                // incoming protocol packet goes through the header handling.
                notifyDataFromDevice(IMxGeneral.CommunicationChannel.Protocol, characteristic.getValue());

            }
        });

        this.gattStructure.put(IMX_SERVICE_CONTROL_UUID, new IMxBLECharacteristicHandler() {
            @Override
            public void onDiscover(@NonNull BluetoothGattCharacteristic characteristic) {
                controlCharacteristic = characteristic;
                mCommandQueue.add(new IMxBLECommand(IMxBLECommand.COMMAND.NOTIFY_INDICATE_ON, characteristic));
            }

            @Override
            public void onRead(@NonNull BluetoothGattCharacteristic characteristic) {
                // notifyDataFromDevice acts only on the Protocol channel, so control data goes no
                // further than this call.
                notifyDataFromDevice(IMxGeneral.CommunicationChannel.Control, characteristic.getValue());
            }
        });

        this.gattStructure.put(IMX_SERVICE_DONGLE_VERSION_UUID, new IMxBLECharacteristicHandler() {
            @Override
            public void onDiscover(@NonNull BluetoothGattCharacteristic characteristic) {
                // A single read whose value is only logged.
                mCommandQueue.add(new IMxBLECommand(IMxBLECommand.COMMAND.READ, characteristic));
            }

            @Override
            public void onRead(@NonNull BluetoothGattCharacteristic characteristic) {
                Log.i(LOG_NAME, "Dongle version: " + IMxGeneral.convertBytesToString(characteristic.getValue()));
            }
        });
    }

    /**
     * Does nothing while a GATT object exists. autoConnect false makes a direct connection
     * attempt, and further progress arrives through bluetoothGattCallback.
     */
    public void connect() {
        if (bluetoothGatt == null) {
            notifyBLEConnectionUpdated(IMxGeneral.BLEConnection.Connecting);
            bluetoothGatt = imxDeviceBLE.bluetoothDevice.connectGatt(appContext, false, bluetoothGattCallback);
        }
    }

    /**
     * Writes the two-byte control value directly, outside the command queue, then drops the
     * connection. The Disconnecting state makes the next poll fail all pending commands.
     * gatt.close() runs later in onConnectionStateChange, on the gatt object passed to that
     * callback.
     */
    public void disconnect() {
        if (bluetoothGatt != null) {
            notifyBLEConnectionUpdated(IMxGeneral.BLEConnection.Disconnecting);

            if (controlCharacteristic != null) {
                byte[] data = new byte[]{(byte) 2, (byte) 1};
                controlCharacteristic.setValue(data);
                bluetoothGatt.writeCharacteristic(controlCharacteristic);
            }

            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt = null;
            }
        }
    }

    /**
     * Stores the state before informing the handler, so pollCommandQueue sees the new state in any
     * call the handler triggers.
     */
    private void notifyBLEConnectionUpdated(@NonNull IMxGeneral.BLEConnection bleConnection) {
        this.bleConnection = bleConnection;
        bleConnectionHandler.onConnectionUpdated(bleConnection);
    }

    /**
     * Handles only Protocol data of at least one byte. The header is always processed, the payload
     * only when there is more than one byte, and the queue is polled afterwards because an ack may
     * have freed room.
     */
    private void notifyDataFromDevice(@NonNull IMxGeneral.CommunicationChannel channel, @NonNull byte[] data) {
        if (channel == IMxGeneral.CommunicationChannel.Protocol && data.length > 0) {

            // first byte is the packet protocol header, the rest is payload
            int packetData = data[0] & 0xFF;
            handlePacketProtocolFromDevice(packetData);

            if (data.length > 1 && imxDeviceBLE != null && imxDeviceBLE.protocol != null) {
                // The buffer shares the array, starting at position 1 with limit data.length, so
                // the protocol object sees only the payload.
                ByteBuffer byteBuffer = ByteBuffer.wrap(data, 1, data.length - 1);
                imxDeviceBLE.protocol.dataFromDevice(channel, byteBuffer);
            }
            pollCommandQueue();
        }
    }

    private void handlePacketProtocolFromDevice(int packetData) {
        // A zero header carries no ack and no data flag.
        if (packetData == 0x00) {
            return;
        } else if ((packetData & PP_DATA_BIT) > 0) {
            Log.e(LOG_NAME, "IMx is using data packet protocol during transmit? - TODO FIX");
        }

        if ((packetData & PP_ACK_BIT) > 0) {

            int counter = packetData & PP_COUNTER_MASK;
            // Example: counterNextPacket 30 and ack counter 2 give (2 - 30) & 31 = 4, so four
            // packets are released if at least four are waiting. The mask keeps diff in the range
            // 0..31 across counter wrap.
            int diff = (counter - (counterNextPacket & PP_COUNTER_MASK)) & PP_COUNTER_MASK;
            boolean reqAck = (packetData & PP_REQ_ACK_BIT) > 0;
            // Progress is reported every propagateCount packets, and never more often than every
            // 20; for example, largeTransmit 2500 gives 2500 / 100 + 1 = 26.
            int propagateCount = Math.max((largeTransmit / 100) + 1, 20);

            // clear timer for ack request
            if (ackMissingTimer != null) {
                ackMissingTimer.cancel();
                ackMissingTimer.purge();
                ackMissingTimer = null;
            }

            // An ack that claims more packets than are waiting is rejected and only logged.
            if (!(diff > PP_SEND_WINDOW || diff > ackQueue.size())) {
                // valid difference
                if (reqAck || diff == 0) {
                    // A diff of 0 means nothing new was acknowledged, so the device is repeating
                    // its last ack. Like an explicit request, this marks a retransmit from that
                    // counter.
                    requestAckPacket = counter;
                    Log.e(LOG_NAME, "Request ACK from IMx: " + counter + " diff: " + diff);
                }

                int removePackets = handleQueues(counter, diff);

                // Each released packet counts once. The final report, at largeTransmit, resets
                // both counters so that a later large send can start tracking again.
                if (largeTransmit > 0 && removePackets > 0) {
                    for (int x = 0; x < removePackets; x++) {
                        largeTransmitDone++;
                        if (largeTransmitDone % propagateCount == 0 || largeTransmitDone == largeTransmit) {
                            bleConnectionHandler.onDataTransmitProgress(largeTransmit, largeTransmitDone);
                            if (largeTransmitDone == largeTransmit) {
                                largeTransmitDone = 0;
                                largeTransmit = 0;
                            }
                        }
                    }
                }
            } else {
                Log.w(LOG_NAME, "IMx sent extra ACK: " + counter + " diff: " + diff + " ack q size" + ackQueue.size());
            }
        }
    }

    // header byte: data bit, optional request-ack bit and the 5-bit transmit counter
    private byte handlePacketProtocolToDevice(boolean ack) {
        // Example: counterTransmit 37 with ack true gives 0x80 + 0x20 | (37 & 0x1F = 5) = 0xA5,
        // and counterTransmit becomes 38.
        int data = ack ? PP_REQ_ACK_BIT : 0;
        data += PP_DATA_BIT;
        return (byte) (data | (PP_COUNTER_MASK & counterTransmit++));
    }


    /**
     * Called again from GATT callbacks, incoming data and sendData. It returns at once while a
     * command is still running, so GATT operations are issued strictly one at a time.
     */
    private synchronized void pollCommandQueue() {
        if (runningCommand == null || runningCommand.complete) {

            // While disconnected, every pending, running and unacknowledged command is
            // completed unsuccessfully and the command and ack queues are emptied.
            if (bleConnection == IMxGeneral.BLEConnection.Disconnected || bleConnection == IMxGeneral.BLEConnection.Disconnecting) {
                for (IMxBLECommand dataCommand : ackQueue) {
                    dataCommand.setComplete(false);
                }
                ackQueue.clear();
                if (runningCommand != null) {
                    runningCommand.setComplete(false);
                    runningCommand = null;
                }
                for (IMxBLECommand dataCommand : mCommandQueue) {
                    dataCommand.setComplete(false);
                }
                mCommandQueue.clear();
                return;
            }

            // With an empty queue nothing is issued.
            if (mCommandQueue.size() > 0) {
                if (bleConnection != IMxGeneral.BLEConnection.Connected) {
                    return; // wait for full connection
                }

                // if the queue of data without an ack is more then x wait for ack.
                if (ackQueue.size() >= PP_WAIT_ACK_WINDOW) {

                    // In case the ack is not received response to the ack request with requesting an ack
                    if (ackMissingTimer != null) {
                        ackMissingTimer.cancel();
                        ackMissingTimer.purge();
                    }
                    // Each blocked poll reschedules the timer, so the request goes out 1 s after
                    // the last poll that found the ack queue full.
                    ackMissingTimer = new Timer();

                    ackMissingTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer thread and copies the field first, because
                            // disconnect may set it to null. The one-byte write carries only the
                            // request bit, with no data bit or counter, and bypasses the command
                            // queue.
                            BluetoothGatt gatt = bluetoothGatt;
                            if(gatt != null) {
                                Log.w(LOG_NAME, "NO ack. request ack");
                                byte[] data = {(byte) PP_REQ_ACK_BIT};
                                protocolCharacteristic.setValue(data);
                                gatt.writeCharacteristic(protocolCharacteristic);
                            }
                        }
                    }, 1000L);
                    return; // wait for ack
                }

                // The command leaves the queue here; a protocol write moves to the ack queue in
                // onCharacteristicWrite.
                runningCommand = getCommandFromQueue();
                if (runningCommand != null) {
                    switch (runningCommand.command) {
                        case READ:
                            bluetoothGatt.readCharacteristic(runningCommand.characteristic);
                            break;
                        case WRITE:
                            if (runningCommand.characteristic == protocolCharacteristic) {
                                // The header is rewritten on every send, so packets resent after a
                                // retransmit take counters from the rewound counterTransmit. A
                                // packet asks for an ack when it is the last packet of a send or
                                // when it fills the window, for example with 15 packets already
                                // waiting.
                                runningCommand.data[0] = handlePacketProtocolToDevice(runningCommand.lastPacket || ackQueue.size()+1 >= PP_WAIT_ACK_WINDOW);
                            }
                            runningCommand.characteristic.setValue(runningCommand.data);
                            bluetoothGatt.writeCharacteristic(runningCommand.characteristic);
                            break;
                        case NOTIFY_INDICATE_ON:
                            setCharacteristicNotification(runningCommand.characteristic, true);
                            break;
                        case NOTIFY_INDICATE_OFF:
                            setCharacteristicNotification(runningCommand.characteristic, false);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Enables local delivery, then writes the descriptor, and onDescriptorWrite completes the
     * command. Notification is chosen when the property allows it, otherwise indication. Without
     * the descriptor the command completes at once, the queue moves on and false is returned;
     * otherwise writeDescriptor's result is returned.
     */
    private boolean setCharacteristicNotification(@NonNull BluetoothGattCharacteristic characteristic, boolean enable) {

        bluetoothGatt.setCharacteristicNotification(characteristic, enable);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
        if (descriptor != null) {
            if (enable) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }
            } else {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            return bluetoothGatt.writeDescriptor(descriptor);
        }
        runningCommand.setComplete();
        pollCommandQueue();
        return false;
    }

    /**
     * Example: "2902" becomes 00002902-0000-1000-8000-00805F9B34FB. Any other length is parsed as
     * a full UUID, and UUID.fromString throws IllegalArgumentException on malformed input.
     */
    protected static UUID UUIDFromString(String uuid) {
        // Bluetooth SIG characteristic & descriptor UUIDs are 16bits
        // when added and parsed to/from a 128bit UUID they look like this:
        // 0000xxxx-0000-1000-8000-00805F9B34FB
        if (uuid.length() == 4) {
            return UUID.fromString("0000" + uuid.toUpperCase() + "-0000-1000-8000-00805F9B34FB");
        }

        return UUID.fromString(uuid.toUpperCase());
    }

    @Override
    public int hashCode() {
        // Identity follows the Bluetooth device, so two services built for one device hash alike.
        return imxDeviceBLE.bluetoothDevice.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // same type
        if (!(obj instanceof IMxCommunicationBLEService))
            return false;

        // same reference
        if (obj == this)
            return true;

        // Compares hash codes only, so any two services whose devices hash alike count as equal.
        return ((IMxCommunicationBLEService) obj).hashCode() == hashCode();
    }

    protected final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // Only STATE_CONNECTED triggers work here. Both header counters restart at zero for
            // each new connection.
            if (status == BluetoothGatt.GATT_SUCCESS && newState != BluetoothGatt.STATE_DISCONNECTED) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        counterTransmit = 0;
                        counterNextPacket = 0;
                        notifyBLEConnectionUpdated(IMxGeneral.BLEConnection.Negotiating);
                        gatt.discoverServices();
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // Any disconnect, whatever its status, closes the GATT object and clears
                // per-connection state. The running command is failed and the timer is cancelled;
                // the Disconnected state plus the poll then fail the remaining queued and
                // unacknowledged commands.
                gatt.close();
                largeTransmit = 0;
                largeTransmitDone = 0;
                characteristicMap.clear();

                if (runningCommand != null && !runningCommand.complete) {
                    runningCommand.setComplete(false);
                }
                runningCommand = null;
                bluetoothGatt = null;

                if (ackMissingTimer != null) {
                    ackMissingTimer.cancel();
                    ackMissingTimer.purge();
                    ackMissingTimer = null;
                }

                notifyBLEConnectionUpdated(IMxGeneral.BLEConnection.Disconnected);
                pollCommandQueue();
            }

            // todo handle failure in GATT connection
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            // The discovery status is not checked. Every characteristic of every service is
            // examined, so setup commands queue in discovery order.
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    UUID uuid = characteristic.getUuid();

                    IMxBLECharacteristicHandler characteristicHandler = gattStructure.get(uuid);
                    if (characteristicHandler != null) {
                        characteristicMap.put(uuid, characteristic);
                        // trigger onDiscover
                        characteristicHandler.onDiscover(characteristic);
                    }
                }
            }

            // Starts the setup commands queued by the onDiscover calls; they run only if the
            // protocol characteristic was found, since only its handler sets Connected.
            pollCommandQueue();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            IMxBLECharacteristicHandler characteristicHandler = gattStructure.get(characteristic.getUuid());
            if (characteristicHandler != null) {
                characteristicHandler.onRead(characteristic);
            }
            // assume characteristic read can only be called through command queue
            runningCommand.setComplete();
            // A read completes the running command and the next one is issued.
            pollCommandQueue();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            IMxBLECharacteristicHandler characteristicHandler = gattStructure.get(characteristic.getUuid());
            if (characteristicHandler != null) {
                characteristicHandler.onRead(characteristic);
            }
            // Notifications do not complete the running command; this poll lets an ack they
            // carried unblock sending.
            pollCommandQueue();
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            runningCommand.setComplete();
            pollCommandQueue();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Completes the notification-enable command started by setCharacteristicNotification.
            runningCommand.setComplete();
            pollCommandQueue();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            // A failed write clears only the success flag; the packet still moves to the ack queue
            // below.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // TODO: handle BLE error write
                Log.w(LOG_NAME, "GATT Write error : " + status);
                if (runningCommand != null) {
                    runningCommand.success = false;
                }
            }
            // Only protocol writes advance the queue here, moving the finished write from running
            // to unacknowledged.
            if (characteristic == protocolCharacteristic) {
                moveRunningToAck();
                pollCommandQueue();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Only logs the value; mtuSize is not changed here, so packets keep the DEFAULT_MTU
            // size.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(LOG_NAME, "onMtuChanged: " + mtu);
            }
        }
    };


    // implement IMxDataHandler

    @Override
    public void dataToDevice(@NonNull IMxGeneral.CommunicationChannel channel, @NonNull ByteBuffer byteBuffer) {
        sendData(channel, byteBuffer, null);
    }

    @Override
    public void dataToDevice(@NonNull IMxGeneral.CommunicationChannel channel, @NonNull ByteBuffer byteBuffer, @Nullable IMxProtocolCompletion completion) {
        sendData(channel, byteBuffer, completion);
    }

    /**
     * Reads from the buffer's position to its limit and advances the position. Example: 45 bytes
     * with dataSize 19 give payloads of 19, 19 and 7, in arrays of 20, 20 and 8 bytes, and only
     * the last one carries the completion. An empty buffer queues nothing, and other channels are
     * ignored.
     */
    private void sendData(IMxGeneral.CommunicationChannel channel, ByteBuffer byteBuffer, @Nullable IMxProtocolCompletion completion) {

        if (channel == IMxGeneral.CommunicationChannel.Protocol) {

            // one byte of every packet is reserved for the packet protocol header
            final int dataSize = (mtuSize - 1);

            while (byteBuffer.position() < byteBuffer.limit()) {

                int packageSize = dataSize;
                if (packageSize > (byteBuffer.limit() - byteBuffer.position())) {
                    packageSize = (byteBuffer.limit() - byteBuffer.position());
                }

                byte[] data = new byte[(packageSize + 1)];
                byteBuffer.get(data, 1, packageSize);

                boolean lastPackage = (byteBuffer.position() == byteBuffer.limit());
                // Inside this branch the channel is always Protocol, so the protocol
                // characteristic is chosen.
                IMxBLECommand command = new IMxBLECommand(IMxBLECommand.COMMAND.WRITE,
                        (channel == IMxGeneral.CommunicationChannel.Protocol ? protocolCharacteristic : controlCharacteristic),
                        data, lastPackage, (lastPackage ? completion : null));

                addCommandToQueue(command);
            }
            // largeTransmit counts the whole queue, including commands queued before this call.
            if (channel == IMxGeneral.CommunicationChannel.Protocol && largeTransmit == 0 && mCommandQueue.size() > LARGE_TRANSMIT_LIMIT) {
                largeTransmit = mCommandQueue.size();
                largeTransmitDone = 0;
                bleConnectionHandler.onDataTransmitProgress(largeTransmit, 0);
            }
            pollCommandQueue();
        }
    }

    private synchronized void addCommandToQueue(@NonNull IMxBLECommand command) {
        mCommandQueue.add(command);
    }

    @Nullable
    private synchronized IMxBLECommand getCommandFromQueue() {
        return mCommandQueue.poll();
    }

    // removes all packets acknowledged up to the given counter from the ack queue
    private synchronized int handleQueues(int counter, int diff) {
        // Counts packets from the head of the ack queue until one whose header counter equals the
        // ack counter, so the ack names the first packet the device still needs. Example: waiting
        // counters 5, 6, 7, 8 with ack counter 7 release two packets; with no match, all of them
        // are released.
        int last = 0;
        for (IMxBLECommand command : ackQueue) {
            int ackPacket = command.data[0] & PP_COUNTER_MASK;
            if (ackPacket != counter) {
                last++;
            } else {
                break;
            }
        }

        // A count that differs from diff is only logged; the count, not diff, decides how many
        // packets are released.
        if (last != diff) {
            Log.e(LOG_NAME, "IMx difference removePackets: "+last+" diff: " + diff);
        }

        counterNextPacket += last;

        for(int x = 0;x < last;x++){
            IMxBLECommand command = ackQueue.poll();
            command.setComplete();
        }

        handleRequestAck();

        return last;
    }

    /**
     * IMx wants previous packages again, add packets back to the start of the queue to transmit them
     */
    private synchronized void handleRequestAck() {
        // Example: with counterTransmit 12 and packets 9, 10 and 11 waiting, the counter rewinds
        // to 9, and the queue becomes 9, 10, 11 followed by the pending commands. The retransmit
        // is deferred while a command is running; moveRunningToAck calls this method again after
        // that write completes.
        if (requestAckPacket >= 0 && runningCommand == null) {
            counterTransmit -= ackQueue.size();
            Log.w(LOG_NAME, "IMx wants retransmit of: "+requestAckPacket+" ack q: "+ackQueue.size()+" new counter "+counterTransmit+"("+(counterTransmit&PP_COUNTER_MASK)+")");
            requestAckPacket = -1;


            while(mCommandQueue.size() > 0){
                ackQueue.add(mCommandQueue.poll());
            }
            // The swap replaces the command queue object: the old ack queue now holds the resend
            // order, and a fresh empty queue collects new unacknowledged packets.
            mCommandQueue = ackQueue;
            ackQueue = new ConcurrentLinkedQueue<>();

        } else if(requestAckPacket >= 0){
            Log.w(LOG_NAME, "Wait for retransmit, ack q size: "+ackQueue.size()+" command q: "+mCommandQueue.size()+"1");
        }
    }


    /**
     * Called after each protocol write completes; a deferred retransmit also takes effect here.
     */
    private synchronized void moveRunningToAck() {
        if (runningCommand != null) {
            ackQueue.add(runningCommand);
            runningCommand = null;

            handleRequestAck();
        }
    }
}
