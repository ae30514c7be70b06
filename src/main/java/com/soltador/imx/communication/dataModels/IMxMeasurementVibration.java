package com.soltador.imx.communication.dataModels;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * @class IMxMeasurementVibration
 * @brief A measurement point within imx-50
 *
 *
 */
public class IMxMeasurementVibration extends IMxMeasurement {
	/**
	 * The bytes required to store the bias voltage and vibration components
	 * one 4byte float bias, four 4byte floats and one 4byte int for each of five components
	 */
	private static final int VIB_COMPONENTS_BYTES = 104;
	/**
	 * The measurement units collected
	 */
	public static final int VIB_COMPONENTS = 5;
	/**
	 * The overall magnitude
	 * <br>(1n) - component one
	 * <br>(s) - c2 sub harmonic
	 * <br>(2n) - c3 super harmonic
	 * <br>(o) - c4 remaining
	 * <br>(rms) - c5 rms
	 */
	public static final int VIB_COMPONENT_OVERALL = 4;
	/**
	 * vibration components of magnitude and phase alarm and warning levels and status flags
	 */
	public IMxMeasurementVibrationVector[] components = new IMxMeasurementVibrationVector[VIB_COMPONENTS];
	/**
	 * the bias voltage of the sensor input
	 */
	public float biasVoltage;

	/**
	 * The 104 bytes hold a 4-byte bias, then five blocks of five values: magnitudes, phases,
	 * alarms, warnings, status ints. That is 4 + 5*5*4 = 104. Values are grouped by field, not by
	 * component, hence the separate arrays.
	 */
	protected IMxMeasurementVibration(ByteBuffer buffer) {
		super(buffer);

		if ((buffer.remaining() >= VIB_COMPONENTS_BYTES) && (this.status == Status.CompletedOK)) {
			this.biasVoltage = buffer.getFloat();

			float[] magnitude = new float[VIB_COMPONENTS];
			float[] phase = new float[VIB_COMPONENTS];
			float[] alarm = new float[VIB_COMPONENTS];
			float[] warning = new float[VIB_COMPONENTS];
			int[] status = new int[VIB_COMPONENTS];

			for (int i = 0; i < VIB_COMPONENTS; i++) {
				magnitude[i] = buffer.getFloat();
			}

			for (int i = 0; i < VIB_COMPONENTS; i++) {
				phase[i] = buffer.getFloat();
			}

			for (int i = 0; i < VIB_COMPONENTS; i++) {
				alarm[i] = buffer.getFloat();
			}

			for (int i = 0; i < VIB_COMPONENTS; i++) {
				warning[i] = buffer.getFloat();
			}

			for (int i = 0; i < VIB_COMPONENTS; i++) {
				status[i] = buffer.getInt();
			}

			// Each vector combines the i-th entry of every block.
			for (int i = 0; i < VIB_COMPONENTS; i++) {
				this.components[i] = new IMxMeasurementVibrationVector(magnitude[i], phase[i], alarm[i], warning[i], status[i]);
			}
		} else {
			this.status = Status.Failed;
		}
		// Moving to the limit stops any further parsing of this buffer after a failed record.
		if (this.status == Status.Failed) {
			((Buffer) buffer).position(buffer.limit());
		}
	}
	
	/**
	 * component runs from 0 to VIB_COMPONENTS-1, and VIB_COMPONENT_OVERALL selects the overall. A
	 * level of 0 or below counts as unset, and magnitude must exceed it strictly. Components stay
	 * null after a failed parse.
	 */
	public ReadingStatus getReadingStatus(int component) {
		IMxMeasurementVibrationVector vector = this.components[component];
		if (vector.pointStatus.cable) {
			return ReadingStatus.SystemFault;
		} else if (vector.pointStatus.oor) {
			return ReadingStatus.OutOfMeasurementRange;
		} else if (vector.alarmLevel > 0 && vector.magnitude > vector.alarmLevel) {
			return ReadingStatus.Alarm;
		} else if (vector.warningLevel > 0 && vector.magnitude > vector.warningLevel) {
			return ReadingStatus.Warning;
		} else if (vector.pointStatus.unstable) {
			return ReadingStatus.Unstable;
		} else if (vector.pointStatus.lock) {
			return ReadingStatus.OutOfActiveRange;
		} else if (vector.pointStatus.transient_) {
			return ReadingStatus.Transient;
		} else {
			return ReadingStatus.Good;
		}
	}
}
