package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for one vibration-monitoring device, on Robolectric's Bluetooth shadows (the real device
 * can't be had here). It advertises, takes the app's GATT connection, runs the packet layer (counters
 * and ACKs, notifications of at most 20 bytes delivered one looper task at a time), greets, and
 * answers the protocol's commands from its own state: its clock, hardware, firmware, the network
 * and measurement configurations as written (byte for byte), maintenance mode, and readings
 * computed from its clock and each point's DBID. Writes, maintenance, exit and a new firmware end
 * in a reboot: the link drops and the next connection greets with the new state.
 * Everything it does runs on the main looper.
 */
public class SimulatedDevice {

    static final UUID SERVICE = UUID.fromString("2f306325-dd1d-4734-b092-341649023d30");
    static final UUID PROTOCOL = UUID.fromString("2f306325-dd1d-4734-b092-341649023d31");
    static final UUID CONTROL = UUID.fromString("2f306325-dd1d-4734-b092-341649023d32");
    static final UUID VERSION = UUID.fromString("2f306325-dd1d-4734-b092-341649023d33");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte[] GREETING = {0x4E, (byte) 0xE5, 0x69, 0x4D, 0x61, 0x73};
    private static final Object REBOOT = new Object();
    private static final int CHUNK = 200;

    // What the device keeps across reboots.
    public final String mac;
    public String name;
    public final int unitId;
    public final int serial;
    public int boot = 1;
    /** Set by the first network configuration written; advertised as status flag 0x08. */
    public boolean configured;
    /** The network configuration blob ("getcfg sys"), or null when the device has none. */
    public byte[] sys;
    /** The measurement configuration text ("getcfg mon"), or null. */
    public byte[] mon;
    public int configId;
    public boolean maintenance;
    public byte[] satConfig;
    public byte[] packageId = new byte[16];
    public String firmware = "7.3.1";
    /** Device clock minus the phone's clock, in ms. */
    public long clockOffset;
    /** Status byte that configuration writes are answered with; 0 accepts them. */
    public byte writeStatus;
    /** How many of the next value reads it refuses (answers with a non-zero status), as when busy. */
    public int readsToRefuse;
    /** How long it takes to answer a value read, in ms (a slow link). */
    public int readDelay;
    /** How hard the machine it watches vibrates: vibration readings scale with it (1 runs smoothly). */
    public float vibration = 1f;
    final int rssi;

    final BluetoothDevice bluetoothDevice;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean switchedOff;
    private Link link;

    SimulatedDevice(String address, String mac, String name, int unitId, int serial, int rssi) {
        this.mac = mac;
        this.name = name;
        this.unitId = unitId;
        this.serial = serial;
        this.rssi = rssi;
        bluetoothDevice = ShadowBluetoothDevice.newInstance(address);
        shadowOf(bluetoothDevice).setName(name);
        shadowOf(bluetoothDevice).setGattConnectionInterceptor(gatt -> {
            if (!switchedOff) {
                link = new Link(gatt);
            }
        });
    }

    void switchOff() {
        switchedOff = true;
        if (link != null) {
            link.open = false;
        }
    }

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** The advertisement: flags, the service UUID, status flags, id and MAC, and the name. */
    ScanResult scanResult() {
        ByteBuffer adv = ByteBuffer.allocate(62).order(ByteOrder.LITTLE_ENDIAN);
        adv.put(new byte[]{2, 1, 6, 17, 7});
        adv.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        int flags = (configured ? 0x08 : 0) | (maintenance ? 0x20 : 0);
        adv.put(new byte[]{13, (byte) 0xFF, 0x0E, 0x04, 0, (byte) flags}).putShort((short) unitId);
        for (String part : mac.split(":")) {
            adv.put((byte) Integer.parseInt(part, 16));
        }
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        adv.put((byte) (text.length + 1)).put((byte) 9).put(text);
        return new ScanResult(bluetoothDevice, ScanRecord.parseFromBytes(Arrays.copyOf(adv.array(), adv.position())),
                rssi, SystemClock.elapsedRealtimeNanos());
    }

    /** One GATT connection: the service, the app's callback wrapped, the packet layer and the session. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic protocol = characteristic(PROTOCOL);
        /** Notifications carry their own value, so the app's writes from other threads don't overwrite it. */
        final BluetoothGattCharacteristic incoming = characteristic(PROTOCOL);
        final ArrayDeque<Object> outbox = new ArrayDeque<>();
        final ThreadLocal<List<byte[]>> writing = ThreadLocal.withInitial(ArrayList::new);
        final ThreadLocal<int[]> depth = ThreadLocal.withInitial(() -> new int[1]);
        boolean open = true;
        boolean delivering;
        int expected;
        int acked;
        boolean greeted;
        boolean commandMode;
        ByteArrayOutputStream rx = new ByteArrayOutputStream();
        ByteArrayOutputStream image;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(protocol);
            service.addCharacteristic(characteristic(CONTROL));
            BluetoothGattCharacteristic version = new BluetoothGattCharacteristic(VERSION,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            version.setValue("1.0\0");
            service.addCharacteristic(version);
            shadowOf(gatt).addDiscoverableService(service);
            app = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(this);
            // Not from inside connectGatt: the app stores its gatt only when that returns.
            main.post(() -> shadowOf(gatt).notifyConnection(bluetoothDevice.getAddress()));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                open = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
            if (d.getCharacteristic() == protocol && d.getValue()[0] != 0) {
                main.post(() -> send(greeting()));
            }
        }

        /**
         * The app writes its next packet from inside this callback, so packets are taken in only
         * when the outermost write returns, when the app has moved them all to its ACK queue.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c != protocol) {
                app.onCharacteristicWrite(g, c, status);
                return;
            }
            List<byte[]> packets = writing.get();
            packets.add(c.getValue().clone());
            depth.get()[0]++;
            try {
                app.onCharacteristicWrite(g, c, status);
            } finally {
                if (--depth.get()[0] == 0) {
                    List<byte[]> batch = new ArrayList<>(packets);
                    packets.clear();
                    main.post(() -> batch.forEach(this::received));
                }
            }
        }

        /** Queues a notification; they reach the app one looper task at a time, in order. */
        void send(Object packet) {
            outbox.add(packet);
            if (!delivering) {
                delivering = true;
                main.post(this::deliver);
            }
        }

        void send(byte[] data) {
            for (int at = 0; at < data.length; at += 19) {
                byte[] packet = new byte[Math.min(19, data.length - at) + 1];
                System.arraycopy(data, at, packet, 1, packet.length - 1);
                send((Object) packet);
            }
        }

        void deliver() {
            delivering = false;
            Object next = outbox.poll();
            if (!open || next == null) {
                outbox.clear();
                return;
            }
            if (next == REBOOT) {
                outbox.clear();
                boot++;
                shadowOf(gatt).notifyDisconnection(bluetoothDevice.getAddress());
                return;
            }
            incoming.setValue((byte[]) next);
            app.onCharacteristicChanged(gatt, incoming);
            if (!outbox.isEmpty()) {
                delivering = true;
                main.post(this::deliver);
            }
        }

        /** The packet layer: in-order data is taken in, and an ACK goes back when one is asked for. */
        void received(byte[] packet) {
            if (!open) {
                return;
            }
            int header = packet[0] & 0xFF;
            boolean inOrder = (header & 0x80) != 0 && (header & 0x1F) == expected;
            if (inOrder) {
                expected = (expected + 1) & 0x1F;
            }
            if ((header & 0x20) != 0 && acked != expected) {
                acked = expected;
                send((Object) new byte[]{(byte) (0x40 | expected)});
            }
            if (inOrder) {
                (image != null ? image : rx).write(packet, 1, packet.length - 1);
                session();
            }
        }

        /** The session: the app's greeting reply, the firmware image, then command frames. */
        void session() {
            byte[] in = rx.toByteArray();
            int used = 0;
            if (image != null) {
                byte[] data = image.toByteArray();
                // A package's bytes 32-35 hold its length; the header is 72 bytes.
                if (data.length >= 72 && data.length >= u32(data, 32)) {
                    packageId = Arrays.copyOf(data, 16);
                    firmware = new String(data, 36, 16, StandardCharsets.US_ASCII).replace("\0", "").trim();
                    image = null;
                    send(REBOOT);
                }
                return;
            } else if (!greeted && in.length >= 40) {
                used = 40;
                greeted = true;
                byte[] offered = Arrays.copyOfRange(in, 24, 40);
                boolean wanted = !Arrays.equals(offered, new byte[16]) && !Arrays.equals(offered, packageId);
                commandMode = !wanted;
                image = wanted ? new ByteArrayOutputStream() : null;
                send(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) (wanted ? 1 : 0)).putShort((short) 4).array());
            } else if (commandMode && in.length >= 16 && in.length >= u32(in, 4)) {
                used = u32(in, 4);
                command(Arrays.copyOf(in, used));
            }
            if (used > 0) {
                rx = new ByteArrayOutputStream();
                rx.write(in, used, in.length - used);
                session();
            }
        }

        void command(byte[] frame) {
            int order = frame[0] & 0xFF;
            int sequence = u32(frame, 8);
            switch (order) {
                case 0x13:
                    text(frame);
                    break;
                case 0x0F:
                case 0x0A:
                    if (writeStatus == 0) {
                        byte[] data = Arrays.copyOfRange(frame, 16, frame.length);
                        if (order == 0x0F) {
                            sys = data;
                            configured = true;
                        } else {
                            mon = data;
                            configId++;
                            Matcher m = Pattern.compile("devName=\"([^\"]*)\"").matcher(new String(data, StandardCharsets.UTF_8));
                            if (m.find() && !m.group(1).isEmpty()) {
                                name = m.group(1);
                            }
                        }
                    }
                    send(frame(order, writeStatus, 0, 16).array());
                    if (writeStatus == 0) {
                        send(REBOOT);
                    }
                    break;
                case 0x07:
                    maintenance = false;
                    satConfig = null;
                    send(frame(order, 0, 0, 16).array());
                    send(REBOOT);
                    break;
                case 0x03:
                    byte[] answer = readsToRefuse > 0 ? frame(0x67, 1, sequence, 20).array()
                            : Readings.values(points(frame), now(), sequence, vibration, limits(), biases());
                    readsToRefuse = Math.max(0, readsToRefuse - 1);
                    main.postDelayed(() -> send(answer), readDelay);
                    break;
                case 0x01:
                    for (int point : points(frame)) {
                        send(Readings.spectra(point, now(), sequence, maintenance));
                    }
                    break;
                default:
                    // 0x0B (Ack) and anything else need no answer.
            }
        }

        void text(byte[] frame) {
            int end = 20;
            while (end < frame.length && frame[end] != 0) {
                end++;
            }
            String text = new String(frame, 20, end - 20, StandardCharsets.ISO_8859_1);
            if (text.startsWith("maint")) {
                maintenance = true;
                satConfig = text.length() > 5 ? Arrays.copyOfRange(frame, 27, frame.length - 1) : null;
                answer(0, text);
                send(REBOOT);
            } else if (text.equals("get hw/type")) {
                answer(0, "hw/type=\"8\"");
            } else if (text.equals("get hw/xtype")) {
                answer(0, "hw/xtype=6");
            } else if (text.equals("get ai/cc")) {
                answer(0, "ai/cc={4.01,3.98,4.02,4.00,3.99,4.03,4.00,4.01}");
            } else if (text.equals("get fw/ver")) {
                answer(0, "fw/ver=\"" + firmware + "\"");
            } else if (text.equals("getcfg sys")) {
                configuration(sys);
            } else if (text.equals("getcfg mon")) {
                configuration(maintenance && satConfig != null ? satConfig : mon);
            } else if (text.equals("tm/time")) {
                answer(0, clock().format(now()));
            } else if (text.startsWith("tm/time ")) {
                try {
                    clockOffset = clock().parse(text.substring(8)).getTime() - System.currentTimeMillis();
                    answer(0, clock().format(now()));
                } catch (ParseException e) {
                    answer(-2, "invalid time");
                }
            } else {
                answer(-1, "unknown command");
            }
        }

        void answer(int status, String text) {
            byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
            send(frame(0x13, 0, 0, 21 + bytes.length).put(new byte[]{4, 0, 0, (byte) status}).put(bytes).array());
        }

        /** "getcfg": the stored bytes in chunks, PARTIAL until the last, which is OK. */
        void configuration(byte[] data) {
            if (data == null) {
                answer(-1, "no configuration");
                return;
            }
            for (int at = 0; at < data.length; at += CHUNK) {
                int size = Math.min(CHUNK, data.length - at);
                byte status = (byte) (at + size < data.length ? 2 : 0);
                send(frame(0x13, 0, 0, 21 + size).put(new byte[]{4, 0, 0, status, 0}).put(data, at, size).array());
            }
        }

        byte[] greeting() {
            return ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN).put(GREETING).putShort((short) 40)
                    .putShort((short) unitId).putShort((short) boot).putInt(boot).putInt(serial)
                    .putInt(mon != null ? configId : 0).array();
        }
    }

    /**
     * Each vibration point's overall warning and alarm levels, by DBID, from its measurement
     * configuration: a point's last "WA warning alarm" line (those before it are its F1-F4).
     */
    Map<Integer, float[]> limits() {
        Map<Integer, float[]> limits = new HashMap<>();
        int point = 0;
        for (String line : mon == null ? new String[0] : new String(mon, StandardCharsets.UTF_8).split("\r\n")) {
            String[] words = line.trim().split(" ");
            if (words[0].equals("DBID")) {
                point = Integer.parseInt(words[1]);
            } else if (words[0].equals("WA")) {
                limits.put(point, new float[]{Float.parseFloat(words[1]), Float.parseFloat(words[2])});
            }
        }
        return limits;
    }

    /**
     * Each analogue input's bias in mV, by channel number, as the configuration in force feeds it:
     * about 11.5 V over a sensor fed with current (ICP), 24 V over a fed input with no sensor (open),
     * none unfed. Its sensors are those of its own measurement configuration.
     */
    Map<Integer, Float> biases() {
        Map<Integer, Float> biases = new HashMap<>();
        List<Integer> wired = inputs(mon, false);
        for (int input : inputs(maintenance && satConfig != null ? satConfig : mon, true)) {
            biases.put(input, wired.contains(input) ? 11500f : 24000f);
        }
        return biases;
    }

    /** The analogue inputs that a configuration names a sensor on, or only those it feeds with current. */
    private static List<Integer> inputs(byte[] configuration, boolean fed) {
        List<Integer> inputs = new ArrayList<>();
        int input = 0;
        for (String line : configuration == null ? new String[0] : new String(configuration, StandardCharsets.UTF_8).split("\r\n")) {
            if (line.startsWith("SENSOR A")) {
                input = Integer.parseInt(line.split(" ")[1].substring(1));
            }
            if (line.startsWith(fed ? "CURRENTFEED ON" : "SENSOR A")) {
                inputs.add(input);
            }
        }
        return inputs;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    /** A response frame's 16-byte header: type, status, total length and sequence. */
    static ByteBuffer frame(int type, int status, int sequence, int length) {
        ByteBuffer frame = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        frame.put((byte) type).put((byte) 0).put((byte) status).put((byte) 0).putInt(length).putInt(0).putInt(sequence);
        return frame;
    }

    private static int[] points(byte[] frame) {
        int[] points = new int[(frame.length - 24) / 4];
        for (int i = 0; i < points.length; i++) {
            points[i] = u32(frame, 24 + 4 * i);
        }
        return points;
    }

    static int u32(byte[] data, int at) {
        return ByteBuffer.wrap(data, at, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /** The device clock as text: "yyyy-MM-dd HH:mm:ss", UTC. */
    static SimpleDateFormat clock() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
