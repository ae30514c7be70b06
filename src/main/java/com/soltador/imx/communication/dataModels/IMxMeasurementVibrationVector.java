/*
 * Holds one vibration component's magnitude, phase, alarm level and warning level as given, and
 * decodes the raw status word into a PointStatus of individual flags at construction.
 */
package com.soltador.imx.communication.dataModels;

/**
 * @class IMxMeasurementVibrationVector
 * @brief A vibration measurement component within imx-50
 *
 *
 */
public class IMxMeasurementVibrationVector {
	public float magnitude;
	public float phase;
	public float alarmLevel;
	public float warningLevel;
	public PointStatus pointStatus;

	protected IMxMeasurementVibrationVector(float magnitude, float phase, float alarmLevel, float warningLevel, int status) {
		this.magnitude = magnitude;
		this.phase = phase;
		this.alarmLevel = alarmLevel;
		this.warningLevel = warningLevel;
		this.pointStatus = new PointStatus(status);
	}
}
