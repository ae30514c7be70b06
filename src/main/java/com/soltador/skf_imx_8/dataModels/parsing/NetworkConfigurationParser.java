/*
 * Converts a NetworkConfiguration to and from a little-endian binary image. The image is a
 * 128-byte header (CRC-16, magic word, total length, addresses, type, version, UTC date and
 * names), followed by keyword-value text lines, each ended by a carriage return and a zero byte.
 * generate calls generateHeaderBuffer, appends the lines, then computes the CRC over every byte
 * after the CRC field and stores it at offset 0. parse checks the magic word, the length range and
 * that same CRC before reading the header and passing each text line by keyword to the
 * configuration's setters.
 */
package com.soltador.skf_imx_8.dataModels.parsing;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.dataModels.IMxGeneral;
import com.soltador.skf_imx_8.dataModels.IpAddress;
import com.soltador.skf_imx_8.dataModels.MobileSettings;
import com.soltador.skf_imx_8.dataModels.NetworkConfiguration;
import com.soltador.skf_imx_8.dataModels.WifiSettings;
import com.soltador.skf_imx_8.utils.StringUtilsKt;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NetworkConfigurationParser {

    /**
     * Any failure, including an empty or non-numeric string, yields the default, so a malformed
     * number never stops parsing.
     */
    private static int parseInt(String value, int default_) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return default_;
        }
    }

    /**
     * Returns "" for fields missing at the end of a short record, so the quote trimming and
     * parseInt calls below still receive a string.
     */
    private static String field(String[] values, int index) {
        return index < values.length ? values[index] : "";
    }

    /**
     * Last space-separated token after the keyword, or "" when nothing follows it.
     */
    private static String valueAfter(String line, String prefix) {
        String[] values = line.substring(line.indexOf(prefix) + prefix.length()).trim().split(" ");
        return values[values.length - 1];
    }

    /**
     * Expects two semicolon-separated fields; each is passed through StringUtilsKt.trim with the
     * double-quote character.
     */
    private static WifiSettings parseWifi(String value) {
        String[] values = value.split(";");
        return new WifiSettings(StringUtilsKt.trim(field(values, 0), '\"'), StringUtilsKt.trim(field(values, 1), '\"'));
    }

    /**
     * Fields 0, 3 and 6 are numeric codes, with 0 passed to fromInt when absent or non-numeric;
     * the other four are quote-trimmed text.
     */
    private static MobileSettings parseMobile(String value) {
        String[] values = value.split(";");
        return new MobileSettings(
                MobileSettings.SimDev.Companion.fromInt(parseInt(field(values, 0), 0)),
                StringUtilsKt.trim(field(values, 1), '\"'),
                StringUtilsKt.trim(field(values, 2), '\"'),
                MobileSettings.AuthType.Companion.fromInt(parseInt(field(values, 3), 0)),
                StringUtilsKt.trim(field(values, 4), '\"'),
                StringUtilsKt.trim(field(values, 5), '\"'),
                MobileSettings.Radio.Companion.fromInt(parseInt(field(values, 6), 0))
        );
    }

    /**
     * The status starts as InvalidData and changes only to InvalidCRC or ParsedOK, so any buffer
     * that fails the size, magic or length checks comes back as InvalidData. The buffer's own byte
     * order is switched to little-endian, and that setting remains after the call.
     */
    public static NetworkConfiguration parse(ByteBuffer buf) {
        NetworkConfiguration network = new NetworkConfiguration();
        network.setParseStatus(NetworkConfiguration.ParseStatus.InvalidData);
        if (buf != null && buf.limit() >= 8) {
            buf.position(0);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            int crc = 0xffff & buf.getShort();
            network.magicWord = 0xffff & buf.getShort();
            network.length = buf.getInt();

            // The declared length must lie between 300 and the buffer limit; a generated image
            // declares 1001.
            if (network.magicWord == magicWord && network.length <= buf.limit() && network.length >= minLength) {
                // Rewinds past the 2-byte CRC so the checksum covers bytes 2 to length-1, the same
                // range generate checksums when length is 1001.
                buf.position(2);
                byte[] data = new byte[network.length - 2];
                buf.get(data);
                int calcCrc = CRC.crc16(data);
                if (calcCrc != crc) {
                    network.setParseStatus(NetworkConfiguration.ParseStatus.InvalidCRC);
                    return network;
                }

                // Header layout: 8 start address, 12 entry address, 16 type, 18 major, 20 minor,
                // 22 date (10 bytes), 32 time (8 bytes), 40 header name (24 bytes), 64 reserved
                // (16 bytes).
                buf.position(8); // Start after 8 bytes.

                network.startAddress = buf.getInt();
                network.entryAddress = buf.getInt();
                network.typeNumber = buf.getShort();
                network.versionMajor = buf.getShort();
                network.versionMinor = buf.getShort();
                byte[] date = new byte[10];
                byte[] time = new byte[8];
                buf.get(date);
                buf.get(time);
                // Forms "yyyy-MM-dd HH:mm:ss", parsed as UTC; if parsing fails, the date falls
                // back to the current time.
                String d = new String(date) + " " + new String(time);

                SimpleDateFormat dp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dp.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dateTime = new Date();
                try {
                    dateTime = dp.parse(d);
                } catch (Exception ignored) {}
                network.setDate(dateTime);

                byte[] buffer = new byte[24];
                buf.get(buffer);
                network.headerName = IMxGeneral.convertBytesToString(buffer);

                // Skips offsets 64 to 79, where generateHeaderBuffer writes its headerName
                // argument; that value is not read back.
                buf.get(new byte[16]);

                buf.position(128); // Start position of content data.

                // Read null-terminated lines until an empty one is found.
                String line;
                do {
                    line = IMxGeneral.getNextNullTermString(buf);
                    String[] values;
                    String name = "";

                    // WIFI and MOBILE lines are tested first and take everything after the
                    // keyword, because their values are semicolon records rather than a single
                    // last token.
                    if (line.contains(wifiPfx)) {
                        String wifi = line.trim().substring(wifiPfx.length()).trim();
                        network.setWifiSettings(parseWifi(wifi));
                    } else if (line.contains(mobilePfx)) {
                        String mobile = line.trim().substring(mobilePfx.length()).trim();
                        network.setMobileSettings(parseMobile(mobile));
                    } else {
                        // For the other keywords the last space-separated token is the value, e.g.
                        // "  PORT          1000" gives name "1000" and value 1000.
                        values = line.trim().split(" ");
                        if (values.length > 0) {
                            name = values[values.length - 1];
                        }

                        int value = parseInt(name, 0);

                        // Matching uses contains, so the first keyword found anywhere in the line
                        // wins and the order of these tests matters; lines such as SYSTEM
                        // SETTINGS, END and DHCP DISABLED match none and change nothing.
                        if (line.contains(masconIdentityPfx)) {
                            network.setMasconIdentity(value);
                        } else if (line.contains(ipNumberPfx)) {
                            network.setIpAddress(valueAfter(line, ipNumberPfx));
                        } else if (line.contains(subnetMaskPfx)) {
                            network.setSubnetMask(valueAfter(line, subnetMaskPfx));
                        } else if (line.contains(gatewayPfx)) {
                            network.setGateWay(valueAfter(line, gatewayPfx));
                        } else if (line.contains(dnsPfx)) {
                            network.setDns(valueAfter(line, dnsPfx));
                        } else if (line.contains(loggComputerPfx)) {
                            // The first LOGG COMPUTER line sets the primary server with a default
                            // port of 1000. It is stored as an address when IpAddress accepts it,
                            // otherwise as a name, and "*" sets the port to 0. Any later line sets
                            // the failover alias instead.
                            IpAddress ipAddress = new IpAddress(name);
                            if (network.getServerNameOrAddress().equals("")) {
                                network.setServerPort(1000);
                                if (ipAddress.isValid) {
                                    network.setServerAddress(name);
                                } else {
                                    network.setServerName(name);
                                    if (name.equals("*")) {
                                        network.setServerPort(0);
                                    }
                                }
                            } else {
                                if (ipAddress.isValid) {
                                    network.setFailoverAliasServerAddress(name);
                                } else {
                                    network.setFailoverAliasServerName(name);
                                }
                                network.setFailoverAliasServerPort(1000);
                            }

                        } else if (line.contains(portPfx)) {
                            // generate writes each PORT line right after its LOGG COMPUTER line,
                            // so the port goes to the failover alias or to the primary server
                            // depending on isEnableFailoverAlias at that point.
                            if (network.isEnableFailoverAlias()) {
                                network.setFailoverAliasServerPort(value);
                            } else {
                                network.setServerPort(value);
                            }

                        } else if (line.contains(dhcpEnabledPfx)) {
                            network.setUseDHCP(true);
                        } else if (line.contains(usernamePfx)) {
                            network.setUsername(valueAfter(line, usernamePfx));
                        } else if (line.contains(passwordPfx)) {
                            network.setPassword(valueAfter(line, passwordPfx));
                        } else if (line.contains(netifPfx)) {
                            // The value is a ConnectionMethod ordinal, as written by generate; an
                            // index out of range leaves the method unchanged.
                            NetworkConfiguration.ConnectionMethod[] methods = NetworkConfiguration.ConnectionMethod.values();
                            if (value >= 0 && value < methods.length) {
                                network.setConnectionMethod(methods[value]);
                            }
                        }
                    }
                } while (!line.equals(""));

                // Only the success path rewinds; on an InvalidCRC return the position is left
                // after the checksummed data.
                buf.position(0); // Leave as we found.
                network.setParseStatus(NetworkConfiguration.ParseStatus.ParsedOK);
            }

        }

        return network;
    }


    /**
     * Smallest declared length parse accepts.
     */
    private final static int minLength = 300;

    /**
     * Size of every buffer generate produces; parse reads it back as the declared length.
     */
    private final static int totalLength = 1001; // Is a fixed number.

    private final static int magicWord = 0x1603;

    private final static String systemSettings = "SYSTEM SETTINGS";
    private final static String masconIdentityPfx = "MASCON IDENTITY";
    private final static String ipNumberPfx = "IP NUMBER";
    private final static String subnetMaskPfx = "SUBNET MASK";
    private final static String gatewayPfx = "GATEWAY";
    private final static String dnsPfx = "DNS";
    private final static String loggComputerPfx = "LOGG COMPUTER";
    private final static String portPfx = "PORT";
    private final static String dhcpEnabledPfx = "DHCP ENABLED";
    private final static String dhcpDisabledPfx = "DHCP DISABLED";
    private final static String usernamePfx = "USERNAME";
    private final static String passwordPfx = "PASSWORD";
    private final static String netifPfx = "NETIF";
    private final static String wifiPfx = "WIFI";
    private final static String mobilePfx = "MOBILE";
    private final static String end = "END";

    /**
     * Formatting bytes for generate: a single space, a two-space indent, and the carriage-return
     * plus zero-byte line terminator.
     */
    private static final byte space = 0x20;
    private static final byte[] tab = new byte[] { 0x20, 0x20 };
    private static final byte[] lineend = new byte[] { 0x0d, 0x00 };

    /**
     * Padding that aligns values, e.g. "IP NUMBER" (9) + 5, "GATEWAY" (7) + 7 and "PORT" (4) + 10
     * all reach 14 characters after the indent.
     */
    private static byte[] spaces(int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < b.length; i++) {
            b[i] = 0x20;
        }
        return b;
    }

    /**
     * Writes the header fields in the layout parse reads, with a zero CRC placeholder that
     * generate overwrites later. The version comes from minimumVersionRequired rather than from
     * the configuration. Both names are written without padding, so unwritten header bytes stay
     * zero from allocate. The returned buffer is positioned at 128, ready for content lines.
     */
    public static ByteBuffer generateHeaderBuffer(
            NetworkConfiguration networkConfiguration,
            IMxDevice.DeviceType devType,
            String headerName
            ) {

        MinimumFirmwareVersionRequired min = minimumVersionRequired(networkConfiguration,devType);

        int major = min.getMajor();
        int minor = min.getMinor();

        // Create buffer that is totalLength long.
        ByteBuffer buf = ByteBuffer.allocate(totalLength);
        buf.order(ByteOrder.LITTLE_ENDIAN);


        buf.putShort((short) 0); // CRC
        buf.putShort((short) magicWord); // Magic value.
        buf.putInt(totalLength); // The total length of the array.

        buf.putInt(networkConfiguration.startAddress); // Start flash address in MC.
        buf.putInt(networkConfiguration.entryAddress); // Entry function in MC.
        buf.putShort((short) networkConfiguration.typeNumber); // Data type
        buf.putShort((short) major); // Version major
        buf.putShort((short) minor); // Version minor

        Date date = networkConfiguration.getDate();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        tf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String ds =  df.format(date);
        String ts =  tf.format(date);

        buf.put(ds.getBytes()); // "YYYY-MM-DD"
        buf.put(ts.getBytes()); // "HH:MM:SS"
        buf.put(networkConfiguration.headerName.getBytes()); // String.

        // Reserved data starts at 64.
        buf.position(64);
        buf.put(headerName.getBytes());


        // Content data starts at 128.
        buf.position(128);

        return buf;
    }

    /**
     * Connection method is checked before device type, e.g. Wifi on an IMx16 gives 7.3 WIRELESS
     * rather than 6.907. Non-wireless 16-channel types give 6.907 GENERAL, and everything else
     * gives 0.0 NONE.
     */
    public static MinimumFirmwareVersionRequired minimumVersionRequired(NetworkConfiguration networkConfiguration, IMxDevice.DeviceType devType) {
        int major;
        int minor;

        FirmwareVersionRequiredReason reason;
        if (networkConfiguration.getConnectionMethod() == NetworkConfiguration.ConnectionMethod.Mobile
                || networkConfiguration.getConnectionMethod() == NetworkConfiguration.ConnectionMethod.Wifi) {
            major = 7;
            minor = 3;
            reason = FirmwareVersionRequiredReason.WIRELESS;

        } else if (devType == IMxDevice.DeviceType.IMxWith16Channels || devType == IMxDevice.DeviceType.IMx16 || devType == IMxDevice.DeviceType.IMx16Plus)  {
            major = 6;
            minor = 907;
            reason = FirmwareVersionRequiredReason.GENERAL;
        } else {
            major = 0;
            minor = 0;
            reason = FirmwareVersionRequiredReason.NONE;
        }

        return new MinimumFirmwareVersionRequired(major, minor, reason);
    }

    // Transform networkConfiguration into a byte array (ByteBuffer) for the IMx device settings.
    static public ByteBuffer generate(
            NetworkConfiguration networkConfiguration,
            IMxDevice.DeviceType devType,
            String headerName
    ) {
        // A null configuration yields null instead of a buffer.
        if (networkConfiguration == null) { return null; }

        ByteBuffer buf = generateHeaderBuffer(networkConfiguration, devType, headerName);

        buf.put(systemSettings.getBytes()).put(lineend);
        buf.put(tab).put(masconIdentityPfx.getBytes()).put(space).put(String.valueOf(networkConfiguration.getMasconIdentity()).getBytes()).put(lineend);
        buf.put(tab).put(ipNumberPfx.getBytes()).put(spaces(5)).put(networkConfiguration.getIpAddress().getBytes()).put(lineend);
        buf.put(tab).put(subnetMaskPfx.getBytes()).put(spaces(3)).put(networkConfiguration.getSubnetMask().getBytes()).put(lineend);
        buf.put(tab).put(gatewayPfx.getBytes()).put(spaces(7)).put(networkConfiguration.getGateWay().getBytes()).put(lineend);

        //  DNS is not allowed if IMx ID
        if ((networkConfiguration.isUseDHCP() == false) &&
                !networkConfiguration.getDns().equals("") &&
                (networkConfiguration.getHwDipSwitch() != NetworkConfiguration.HwDipSwitch.IMxIdAndIp)) {
            buf.put(tab).put(dnsPfx.getBytes()).put(spaces(11)).put(networkConfiguration.getDns().getBytes()).put(lineend);
        }

        // Server lines appear only when a server is set. "*" gets no PORT line, matching parse's
        // port 0 for "*", and the failover pair follows only when failover is enabled.
        if (networkConfiguration.getServerNameOrAddress().equals("") == false) {
            buf.put(tab).put(loggComputerPfx.getBytes()).put(space).put(networkConfiguration.getServerNameOrAddress().getBytes()).put(lineend);
            if (networkConfiguration.getServerNameOrAddress().equals("*") == false) {
                buf.put(tab).put(portPfx.getBytes()).put(spaces(10)).put(String.valueOf(networkConfiguration.getServerPort()).getBytes()).put(lineend);
            }

            if (networkConfiguration.isEnableFailoverAlias()) {
                buf.put(tab).put(loggComputerPfx.getBytes()).put(space).put(networkConfiguration.getFailoverAliasServerNameOrAddress().getBytes()).put(lineend);
                buf.put(tab).put(portPfx.getBytes()).put(spaces(10)).put(String.valueOf(networkConfiguration.getFailoverAliasServerPort()).getBytes()).put(lineend);
            }
        }

        // The DHCP line is always written, either enabled or disabled.
        buf.put(tab).put(networkConfiguration.isUseDHCP() ? dhcpEnabledPfx.getBytes() : dhcpDisabledPfx.getBytes()).put(lineend);

        // String.valueOf turns a null username or password into the text "null".
        buf.put(tab).put(usernamePfx.getBytes()).put(space).put(String.valueOf(networkConfiguration.getUsername()).getBytes()).put(lineend);
        buf.put(tab).put(passwordPfx.getBytes()).put(space).put(String.valueOf(networkConfiguration.getPassword()).getBytes()).put(lineend);


        // NETIF indicates the interface type; Ethernet is the default and is not written.
        if (networkConfiguration.getConnectionMethod() != NetworkConfiguration.ConnectionMethod.Ethernet) {
            buf.put(tab).put(netifPfx.getBytes()).put(spaces(4)).put(String.valueOf(networkConfiguration.getConnectionMethod().ordinal()).getBytes()).put(lineend);
        }
        if (networkConfiguration.getConnectionMethod() == NetworkConfiguration.ConnectionMethod.Wifi) {
            buf.put(tab).put(wifiPfx.getBytes()).put(spaces(5)).put(String.valueOf(networkConfiguration.getWifiSettings().toConfig()).getBytes()).put(lineend);
        } else if (networkConfiguration.getConnectionMethod() == NetworkConfiguration.ConnectionMethod.Mobile) {
            buf.put(tab).put(mobilePfx.getBytes()).put(spaces(3)).put(String.valueOf(networkConfiguration.getMobileSettings().toConfig()).getBytes()).put(lineend);
        }

        // Content longer than the 1001-byte buffer makes put throw BufferOverflowException.
        buf.put(end.getBytes()).put(lineend);

        buf.position(2);
        // Covers bytes 2 to 1000 and moves the position to the limit, hence the rewind before
        // writing the CRC at offset 0.
        int crc = CRC.crc16(buf);
        buf.position(0);
        buf.putShort((short) crc);

        // Rewound so the caller reads the image from its start.
        buf.position(0);
        return buf;
    }


}
