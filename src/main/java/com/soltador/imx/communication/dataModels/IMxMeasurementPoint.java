package com.soltador.imx.communication.dataModels;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * @class IMxMeasurementPoint
 * @brief The collector measurement point data
 *
 * Represents a measurement point, one or more of which are created when a collector
 * measurement is initiated to set up the data conversion for use in displays and
 * analysis/
 *
 */
public class IMxMeasurementPoint implements Parcelable {
	/**
	 * Log reference
	 */
	private static final String LOG_NAME = "IMxMeasurementPoint";
	/**
	 * imx-50 charger scale type
	 */
	public enum SensorUnit {
		/**
		 * measurement is in acceleration units
		 */
		Acceleration,
		/**
		 * measurement is in velocity units
		 */
		Velocity,
		/**
		 * measurement is in displacement units
		 */
		Displacement}

	/**
	 * imx-50 charger Measurement Type
	 */
	public enum Type {
		/**
		 * measurement is digital state
		 */
		Digital,
		/**
		 * measurement is spped(rpm)
		 */
		Speed,
		/**
		 * measurement is process
		 */
		Process,
		/**
		 * measurement is acceleration
		 */
		Acceleration,
		/**
		 * measurement is velocity
		 */
		Velocity,
		/**
		 * measurement is displacement
		 */
		Displacement,
		/**
		 * measurement is acceleration envelope
		 */
		AccelerationEnvelope,
		/**
		 * measurement is of another type
		 */
		Other
	}

	/**
	 * the measurement point setup id
	 */
	public String databaseID;
	/**
	 * the type of measurement Type
	 */
	public Type targetType;
	/**
	 * convert the sensor voltage to the target type 1 = ACC, 0.1 = Vel, 0.01 = Disp, 1 = other
	 */
	public float scaleFactor;
	/**
	 * the conversion of this measurement point
	 * <br>0 - none - acceleration with an imperial time waveform
	 * <br>1 - single - velocity
	 * <br>2 - double - displacement
	 */
	public int integration = 0; //0=none, 1=single, 2=double
	/**
	 * the sensor unit of this measurement point
	 */
	private SensorUnit sensorUnit = SensorUnit.Acceleration;
	/**
	 * scale factor for time waveform to convert to values above
	 */
	protected float waveFormScaleFactor = 1.0f;
	/**
	 * scale factor for time waveform to fft based on the types convertion
	 */
	protected float preSpectraScaleFactor = 1.0f;
	/**
	 * setting that identifies this point to have a imperial time waveform
	 */
	private boolean waveformImperial = false;
	/**
	 * setting that identifies this point to support a spectra
	 */
	private boolean supportsSpectra = false;

	/**
	 * Convert a sensor unit that is of format byte to the sensor unit data type in this class
	 * @param unit the byte sensor unit to convert
	 * @return the identified sensor unit
	 */
	public static SensorUnit unitFromByte (byte unit) {
		// Values 0 and 1 map to acceleration and velocity. 2 and every other byte, including
		// negative ones, map to displacement, so this never returns null.
		SensorUnit sensorUnit;
		switch (unit) {
		  case 0 : sensorUnit = SensorUnit.Acceleration; break;
		  case 1 : sensorUnit = SensorUnit.Velocity; break;
		  default:
		  case 2 : sensorUnit = SensorUnit.Displacement; break;
		}
		return sensorUnit;
	}

	/**
	 * Construct a measurement point from a parcel
	 * @param buffer the data describing the point
	 */
	protected IMxMeasurementPoint(Parcel buffer) {
		// Fields are read in exactly the order writeToParcel writes them. Changing one side
		// without the other shifts every later value.
		this.databaseID = buffer.readString();
		//Get targetType, note that null object requires workaround
		int ordinal = buffer.readInt();
		// -1 stands for a null type; any other value is an enum ordinal. Reordering or inserting
		// Type constants changes what parcelled points decode to, and an out of range ordinal
		// throws.
		this.targetType = ordinal == -1 ? null : Type.values()[ordinal];
		this.scaleFactor = buffer.readFloat();
		this.integration = buffer.readInt();

		int unit = buffer.readInt();
		// Same -1 convention for a null sensor unit, indexed into SensorUnit ordinals.
		sensorUnit = unit == -1 ? null : SensorUnit.values()[unit];

		this.waveFormScaleFactor = buffer.readFloat();
		this.preSpectraScaleFactor = buffer.readFloat();
    	// Booleans travel as one byte each, and any nonzero byte reads as true.
    	this.waveformImperial = buffer.readByte() != 0;
    	this.supportsSpectra = buffer.readByte() != 0;
	}
	/**
	 * Construct a measurement point from a existing point
	 * @param mp the measurement point
	 */
	public IMxMeasurementPoint(IMxMeasurementPoint mp) {
		this.databaseID = mp.databaseID;
		this.targetType = mp.targetType;
		this.scaleFactor = mp.scaleFactor;
    	this.waveformImperial = mp.waveformImperial;
    	this.supportsSpectra = mp.supportsSpectra;
	}

	/**
	 * Construct a measurement point from values
	 * @param databaseID the measurement point setup id
	 * @param targetType the type of measurement Type
	 * @param scaleFactor convert the sensor voltage to acceleration 1 = ACC, 0.1 = Vel, 0.01 = Disp
	 * @param waveformImperial setting that identifies this point to have a imperial time waveform
	 */
	public IMxMeasurementPoint(String databaseID, Type targetType, float scaleFactor, boolean waveformImperial) {
		this.databaseID = databaseID;
		this.targetType = targetType;
		this.scaleFactor = scaleFactor;
    	this.waveformImperial = waveformImperial;
    	this.supportsSpectra = false;
	}

	/**
	 * Construct a measurement point from values
	 * @param databaseID the measurement point setup id
	 * @param targetType the type of measurement Type
	 * @param scaleFactor convert the sensor voltage to acceleration 1 = ACC, 0.1 = Vel, 0.01 = Disp
	 * @param waveformImperial setting that identifies this point to have a imperial time waveform
	 * @param supportsSpectra setting that identifies this point to support a spectra
	 */
	public IMxMeasurementPoint(String databaseID, Type targetType, float scaleFactor, boolean waveformImperial, boolean supportsSpectra) {
		this.databaseID = databaseID;
		this.targetType = targetType;
		this.scaleFactor = scaleFactor;
    	this.waveformImperial = waveformImperial;
    	this.supportsSpectra = supportsSpectra;
	}

	/**
	 * toString for debug use
	 */
	@Override
	public String toString() {
		return "Meas Point: "+databaseID+" "+targetType+" SF: "+scaleFactor+(this.waveformImperial ? " WFI" : "");
	}

	/**
	 * Indicates whether the point supports spectra
	 * @return true if the point supports spectra
	 */
	public boolean isSupportsSpectra() {
		return this.supportsSpectra;
	}

	/**
	 * Indicates whether the scale factor is imperial
	 * @return true if the scale factor is imperial
	 */
	private boolean isScaleFactorImperial() {
		// The 0.7 threshold splits points into imperial and metric. With the documented factors, 1
		// counts as metric and 0.1 or 0.01 as imperial. isScaleFactorMetric is its exact
		// complement.
		return this.scaleFactor < 0.7f;
	}

	/**
	 * Indicates whether the scale factor is metric
	 * @return true if the scale factor is metric
	 */
	private boolean isScaleFactorMetric() {
		return this.scaleFactor >= 0.7f;
	}

	/**
	 * Sets the transformation settings for this point
	 * @param unit the collected sensor unit (i.e. acceleration)
	 * @param timeSampleScaleFactor the scale factor to apply to the voltage measurements to get real units
	 */
	protected void setMeasurementResultParameters(SensorUnit unit, float timeSampleScaleFactor) {

		// Derives the waveform and pre-spectra factors from the device's time sample factor and
		// sets the integration order. It must run before the factors or getTimeWaveformLabel are
		// used.
		this.sensorUnit = unit;

		//Is unity in g and type is acceleration, or unity is in inch and type is velocity or displacement
		this.waveFormScaleFactor = .001f/timeSampleScaleFactor;
		// Example: a timeSampleScaleFactor of 0.5 gives a waveform factor of 0.002. With a
		// scaleFactor of 0.1, the pre-spectra factor is 0.0002. Both divide by
		// timeSampleScaleFactor, so zero yields infinity.
		this.preSpectraScaleFactor = this.scaleFactor * .001f / timeSampleScaleFactor;

		// Other points stay in raw voltage. The pre-spectra factor ignores scaleFactor, and no
		// unit conversion or integration change happens.
		if (this.targetType == Type.Other) {
			//Just voltage
			this.preSpectraScaleFactor = this.waveFormScaleFactor;
		}
		else {
			switch (this.sensorUnit)
			{
			case Acceleration:
				// Acceleration waveforms are divided by 9.81 to go from m/s² to g when the point
				// is imperial by scale factor or flagged waveformImperial. For example, a sample
				// of 0.0981 becomes 0.01.
				if (this.isScaleFactorImperial() || this.waveformImperial) {
					this.waveFormScaleFactor /= SF_MPS_G;
				}

				// Integration follows the field's rule: one step to velocity, two to displacement.
				// Other targets leave the current value unchanged.
				switch (this.targetType)
				{
				case Velocity: this.integration = 1; break;
				case Displacement:
					this.integration = 2;
					break;
				default:
					break;
				}
				break;
			case Velocity:
				// Velocity and displacement waveforms switch to inches only by scale factor, not
				// by waveformImperial. Dividing by 25.4 turns 25.4 mm/s into 1 in/s.
				if (this.isScaleFactorImperial()) {
					this.waveFormScaleFactor /= SF_MM_INCH;
				}
				switch (this.targetType)
				{
				// A velocity sensor cannot yield acceleration, so only a warning is logged and
				// integration is left as is.
				case Acceleration:
					Log.w(LOG_NAME,"Measurement type: " + this.targetType + " cant convert from sensor unit: " + this.sensorUnit);
					break;
				case Displacement: this.integration = 1; break;

				default:
					break;
				}
				break;
			case Displacement:
				if (this.isScaleFactorImperial()) {
					this.waveFormScaleFactor /= SF_MM_INCH;
				}
				switch (this.targetType)
				{
				// Displacement is the last stage, so acceleration or velocity targets only log a
				// warning and no integration is set.
				case Acceleration:
				case Velocity:
					Log.w(LOG_NAME,"Measurement type: " + this.targetType + " cant convert from sensor unit: " + this.sensorUnit);
					break;

				default:
					break;
				}
				break;
			default:
				Log.w(LOG_NAME,"Measurement type: " + this.targetType + " unknown sensor unit " + this.sensorUnit);
				break;
			}
		}
	}
	/**
	 * Return the string label of the units if time waveform
	 * @return the string label of the units if time waveform
	 */
	protected String getTimeWaveformLabel() {
		// Returns null for Other targets on an acceleration sensor. Velocity and displacement
		// labels follow only the scale factor, while acceleration and envelope also show g units
		// when waveformImperial is set.
		String label = null;
		switch (this.sensorUnit)
		{
		case Acceleration:
			if (this.targetType == Type.AccelerationEnvelope) {
				label = (this.isScaleFactorMetric() && !this.waveformImperial) ? "m/s\u00B2(E)" : "gE";
			}
			else if (this.targetType != Type.Other) {
				label = (this.isScaleFactorMetric() && !this.waveformImperial) ? "m/s\u00B2" : "g";
			}
			break;

		case Velocity: label = this.isScaleFactorMetric() ? "mm/s" : "in/s"; break;
		case Displacement: label = isScaleFactorMetric() ? "\u03BCm" : "mils" ;	break;
		default:
		}
		return label;
	}

	/**
	 * Conversion constants: standard gravity in m/s² and millimetres per inch.
	 */
	private static final float SF_MPS_G = 9.81f;
	private static final float SF_MM_INCH = 25.4f;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.databaseID);

		// A null enum is written as -1, matching the -1 check in the Parcel constructor.
		int ordinal = targetType == null ? -1 : this.targetType.ordinal();
		dest.writeInt(ordinal);

		dest.writeFloat(scaleFactor);
		dest.writeInt(integration);

		int unit = sensorUnit == null ? -1 : sensorUnit.ordinal();
		dest.writeInt(unit);

		dest.writeFloat(waveFormScaleFactor);
		dest.writeFloat(preSpectraScaleFactor);
		dest.writeByte(this.waveformImperial ? (byte)1 : 0);
		dest.writeByte(this.supportsSpectra ? (byte)1 : 0);
	}

	public static final Parcelable.Creator<IMxMeasurementPoint> CREATOR
	= new Parcelable.Creator<IMxMeasurementPoint>() {
	public IMxMeasurementPoint createFromParcel(Parcel calibration) {
		return new IMxMeasurementPoint(calibration);
	}

	public IMxMeasurementPoint[] newArray(int size) {
		return new IMxMeasurementPoint[size];
	}
	};
}
