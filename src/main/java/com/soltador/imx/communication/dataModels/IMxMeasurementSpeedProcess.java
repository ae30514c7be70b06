/*
 * Decodes a speed or process reading, with its high and low alarm and warning limits, from a byte
 * buffer and ranks its state for display. After the base header, the constructor reads 28 bytes
 * and derives which valid limits are exceeded; on failure it moves the buffer to its limit.
 * getReadingStatus then combines those derived flags with the point status bits.
 */
package com.soltador.imx.communication.dataModels;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * @class IMxMeasurementSpeedProcess
 * @brief A Process or Speed measurement within imx-50
 *
 *
 */
public class IMxMeasurementSpeedProcess extends IMxMeasurement {
	/**
	 * Five 4-byte floats, four 1-byte validity flags and one 4-byte status int: 20 + 4 + 4.
	 */
	private static final int SPEED_BYTES = 28;
	public float value;
	public float highAlarm;
	public float highWarning;
	public float lowAlarm;
	public float lowWarning;
	public boolean highAlarmValid;
	public boolean highWarningValid;
	public boolean lowAlarmValid;
	public boolean lowWarningValid;
	public boolean highAlarmActive;
	public boolean highWarningActive;
	public boolean lowAlarmActive;
	public boolean lowWarningActive;
	public PointStatus pointStatus;

	protected IMxMeasurementSpeedProcess(ByteBuffer buffer) {
		super(buffer);

		if ((buffer.remaining() >= SPEED_BYTES) && (this.status == Status.CompletedOK)) {
			this.value = buffer.getFloat();
			this.highAlarm = buffer.getFloat();
			this.highWarning = buffer.getFloat();
			this.lowAlarm = buffer.getFloat();
			this.lowWarning = buffer.getFloat();
			this.highAlarmValid = buffer.get() > 0;
			this.highWarningValid = buffer.get() > 0;
			this.lowAlarmValid = buffer.get() > 0;
			this.lowWarningValid = buffer.get() > 0;
			this.pointStatus = new PointStatus(buffer.getInt());

			// Comparisons are strict and count only valid limits: a value of 12 with a valid high
			// alarm of 10 sets highAlarmActive, while a value of exactly 10 does not.
			if (this.highAlarmValid && (this.value > this.highAlarm)) this.highAlarmActive = true;
			if (this.highWarningValid && (this.value > this.highWarning)) this.highWarningActive = true;
			if (this.lowAlarmValid && (this.value < this.lowAlarm)) this.lowAlarmActive = true;
			if (this.lowWarningValid && (this.value < this.lowWarning)) this.lowWarningActive = true;
		} else {
			this.status = Status.Failed;
		}
		// Covers both a failed base header and too few bytes, leaving nothing remaining to read
		// from the buffer.
		if (this.status == Status.Failed) {
			((Buffer) buffer).position(buffer.limit());
		}
	}
	
	/**
	 * Checks in a fixed priority: cable fault, out of range, alarm, warning, unstable, lock,
	 * transient, then Good. Call this only on a CompletedOK reading, because pointStatus stays
	 * null otherwise.
	 */
	public ReadingStatus getReadingStatus() {
		if (this.pointStatus.cable) {
			return ReadingStatus.SystemFault;
		} else if (this.pointStatus.oor) {
			return ReadingStatus.OutOfMeasurementRange;
		} else if (this.highAlarmActive || this.lowAlarmActive) {
			return ReadingStatus.Alarm;
		} else if (this.highWarningActive || this.lowWarningActive) {
			return ReadingStatus.Warning;
		} else if (this.pointStatus.unstable) {
			return ReadingStatus.Unstable;
		} else if (this.pointStatus.lock) {
			return ReadingStatus.OutOfActiveRange;
		} else if (this.pointStatus.transient_) {
			return ReadingStatus.Transient;
		} else {
			return ReadingStatus.Good;
		}
	}

}
