package device;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * STAND-IN part of the simulated device: the readings it answers value reads ("g" frames) and
 * spectra reads ("e" frames) with, computed from the device clock and each point's DBID. The DBID
 * range tells the kind of point: 99991xxx speed, 99992xxx process, 99999xxx digital, else vibration.
 */
final class Readings {

    private static final int SPEED = 99991, PROCESS = 99992, DIGITAL = 99999;
    private static final int SPEC_LENGTH = 400, WAVE_LENGTH = 1024;
    private static final float RANGE = 1000f, SAMPLE_RATE = 2560f;

    private Readings() {
    }

    private static int kind(int point) {
        int base = point / 1000;
        return base == SPEED || base == PROCESS || base == DIGITAL ? base : 0;
    }

    /** A slow swing around a level, different for each point. */
    private static float swing(int point, long time, float level, float amplitude) {
        return (float) (level + amplitude * Math.sin(time / 20000.0 + point % 360));
    }

    private static float speed(long time) {
        return swing(SPEED, time, 1500f, 30f);
    }

    /** The 24-byte header of every record: time (days since 1899-12-30), point, speed, process, digital. */
    private static void header(ByteBuffer out, int point, long time) {
        out.putDouble(time / 86400000.0 + 25569.0).putInt(point).putFloat(speed(time))
                .putFloat(swing(PROCESS, time, 50f, 5f)).put((byte) 0).put((byte) 0x10).putShort((short) 0);
    }

    /**
     * One "g" frame holding a record for each point, grouped vibration, speed, process, digital; a
     * vibration point's bias is its analogue input's (the DBID's last three digits).
     */
    static byte[] values(int[] points, long time, int sequence, float vibration, Map<Integer, float[]> limits,
                         Map<Integer, Float> biases) {
        int[] count = new int[4];
        int length = 20;
        for (int point : points) {
            int kind = kind(point);
            int group = kind == 0 ? 0 : kind == SPEED ? 1 : kind == PROCESS ? 2 : 3;
            count[group]++;
            length += 24 + (group == 0 ? 104 : group == 3 ? 8 : 28);
        }
        ByteBuffer out = SimulatedDevice.frame(0x67, 0, sequence, length);
        for (int c : count) {
            out.put((byte) c);
        }
        for (int group = 0; group < 4; group++) {
            for (int point : points) {
                int kind = kind(point);
                if ((kind == 0 ? 0 : kind == SPEED ? 1 : kind == PROCESS ? 2 : 3) != group) {
                    continue;
                }
                header(out, point, time);
                if (group == 0) {
                    float overall = swing(point, time, 2.5f, 0.8f) * vibration;
                    float[] limit = limits.getOrDefault(point, new float[2]);
                    out.putFloat(biases.getOrDefault(point % 1000, 0f));
                    for (float share : new float[]{0.6f, 0.1f, 0.3f, 0.2f, 1f}) {
                        out.putFloat(overall * share);
                    }
                    // Phases; then alarm, warning levels and status words, each set for the overall value only.
                    out.put(new byte[4 * 9]).putFloat(limit[1]).put(new byte[4 * 4]).putFloat(limit[0]).put(new byte[4 * 4])
                            .putInt(limit[1] > 0 && overall > limit[1] ? 0x100 : limit[0] > 0 && overall > limit[0] ? 0x80 : 0);
                } else if (group == 3) {
                    out.put((byte) ((time / 10000 + point) % 2)).put(new byte[7]);
                } else {
                    out.putFloat(group == 1 ? speed(time) : swing(point, time, 50f, 5f)).put(new byte[24]);
                }
            }
        }
        return out.array();
    }

    /**
     * One "e" frame: a spectrum with peaks at the running speed and twice it, and its time waveform,
     * whose samples count 1 mV each in maintenance mode (raw voltages), else a thousandth of a unit.
     */
    static byte[] spectra(int point, long time, int sequence, boolean maintenance) {
        ByteBuffer out = SimulatedDevice.frame(0x65, 0, sequence, 16 + 24 + 64 + 2 * SPEC_LENGTH + 2 * WAVE_LENGTH);
        header(out, point, time);
        float turn = speed(time) / 60f;
        float amplitude = swing(point, time, 1000f, 200f);
        out.putFloat(RANGE).putShort((short) SPEC_LENGTH).putShort((short) WAVE_LENGTH).putShort((short) 0)
                .put(new byte[]{0, 0, 1, 0, 1, 0}).putFloat(1f).putFloat(maintenance ? 0.001f : 1f).putFloat(SAMPLE_RATE).put(new byte[16])
                .putFloat(1400f).putFloat(1600f).putFloat(0f).putFloat(100f).putFloat(0f);
        for (int bin = 0; bin < SPEC_LENGTH; bin++) {
            int order = Math.round(bin * RANGE / SPEC_LENGTH / turn);
            boolean peak = order >= 1 && order <= 2 && Math.abs(bin * RANGE / SPEC_LENGTH - order * turn) < RANGE / SPEC_LENGTH;
            out.putShort((short) (peak ? amplitude / order : 5));
        }
        for (int i = 0; i < WAVE_LENGTH; i++) {
            double t = i / SAMPLE_RATE;
            out.putShort((short) (amplitude * (Math.sin(2 * Math.PI * turn * t) + 0.5 * Math.sin(4 * Math.PI * turn * t + point))));
        }
        return out.array();
    }
}
