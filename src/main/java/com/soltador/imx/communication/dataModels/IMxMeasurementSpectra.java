/*
 * Parses one completed spectra measurement from a byte buffer into display-ready arrays. The base
 * constructor reads the common header. Only when the status is CompletedOK and a matching
 * measurement point is found does this constructor read a fixed header, followed in order by the
 * magnitude, optional phase, time waveform and speed pulse blocks. The time waveform is scaled
 * through the inherited point's setMeasurementResultParameters, then turned into a power spectrum
 * with its peak and overall value by SpectrumAnalyser. Any read error marks the measurement
 * Failed.
 */
package com.soltador.imx.communication.dataModels;

import com.soltador.imx.communication.SpectrumAnalyser;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * @class IMxMeasurementSpectra
 * @brief A Spectra object within imx-50
 *
 *
 */
public class IMxMeasurementSpectra extends IMxMeasurement {

	public enum Averaging {
		Frequency,
		Time
	}

	/**
	 * Bit in the flags byte that says a phase block follows the magnitude block.
	 */
	private static final byte SPECFLAG_PHASE = (byte)0x0001;

	public float freqRange;

	public float[] magnitudeSpectrum;
	public short[] phaseSpectrum;
	public IMxGeneral.SignalWindow window;
	public IMxMeasurementPoint.SensorUnit spectraUnit;
	public IMxMeasurementPoint.SensorUnit timesigUnit;
	public int averages;
	public Averaging averageType;

	public float timeWaveformSampleRate;
	public float[] timeWaveform;
	public float timeWaveFormMax;
	public float timeWaveFormMin;
	public String timeWaveFormLabel;
	public float[] timeWaveformFFT;
	public FrequencyValue timeWaveformFFTMax;
	public float timeWaveFormFFTOverall;

	public float[] speedPulsePositions;

	public float speedMin;
	public float speedMax;

	//Process
	public float analogueMin;
	public float analogueMax;

	protected IMxMeasurementSpectra(ByteBuffer measurementBuffer, ArrayList<IMxMeasurementPoint> measurementPoints) {
		super(measurementBuffer);

		if ((this.status == Status.CompletedOK) && IMxMeasurement.matchMeasurementPoint(this, measurementPoints)) {
			try {
				this.freqRange = measurementBuffer.getFloat();
				// The three lengths are signed shorts, and a block is read only when its length is
				// above zero, so a zero or negative length skips that block.
				short specLen = measurementBuffer.getShort();
				short timeWaveLen = measurementBuffer.getShort();
				short speedPulseLen = measurementBuffer.getShort();
				byte flags = measurementBuffer.get();
				this.window = measurementBuffer.get() == 0 ? IMxGeneral.SignalWindow.Hanning : IMxGeneral.SignalWindow.Rectangular;
				// unitFromByte maps 0 to Acceleration, 1 to Velocity and any other byte to
				// Displacement.
				this.spectraUnit = IMxMeasurementPoint.unitFromByte(measurementBuffer.get());
				this.timesigUnit = IMxMeasurementPoint.unitFromByte(measurementBuffer.get());
				this.averages = measurementBuffer.get();
				this.averageType = measurementBuffer.get() == 0 ? Averaging.Frequency : Averaging.Time;

				// The device sends a divisor: for example, a value of 0.5 gives 0.001 / 0.5 =
				// 0.002 per spectrum count.
				float spectraScaleFactor = .001f / measurementBuffer.getFloat();
				float timeWaveformScaleFactor = measurementBuffer.getFloat(); 
				this.timeWaveformSampleRate = measurementBuffer.getFloat();
				// These four floats and the one after analogueMax are read only to move past their
				// bytes.
				measurementBuffer.getFloat();
				measurementBuffer.getFloat();
				measurementBuffer.getFloat();
				measurementBuffer.getFloat();
				this.speedMin = measurementBuffer.getFloat();
				this.speedMax = measurementBuffer.getFloat();
				this.analogueMin = measurementBuffer.getFloat();
				this.analogueMax = measurementBuffer.getFloat();
				measurementBuffer.getFloat();

				if (specLen > 0) {
					this.magnitudeSpectrum = new float[specLen];
					for (int i = 0; i < specLen; i++) {
						// Masking with 0xFFFF reads each bin as unsigned, so a raw short of -1
						// becomes 65535 before scaling.
						this.magnitudeSpectrum[i] = ((float)((int)measurementBuffer.getShort() & 0xFFFF) * spectraScaleFactor);
					}
					if ((flags & SPECFLAG_PHASE) > 0) {
						this.phaseSpectrum = new short[specLen];
						for (int i = 0; i < specLen; i++) {
							this.phaseSpectrum[i] = measurementBuffer.getShort();
						}
					}
				}
				if (timeWaveLen > 0) {
					// This must run before the sample loop, because it sets the waveform scale
					// factor, the pre-spectra scale factor and the integration count that the loop
					// and the FFT use.
					point.setMeasurementResultParameters(this.timesigUnit, timeWaveformScaleFactor);
					this.timeWaveFormLabel = point.getTimeWaveformLabel();
					this.timeWaveform = new float[timeWaveLen];
					float[] fftSource = new float[timeWaveLen];

					for (int i = 0; i < timeWaveLen; i++) {
						short timeVal = measurementBuffer.getShort();
						this.timeWaveform[i] = timeVal * point.waveFormScaleFactor;
						fftSource[i] = timeVal * point.preSpectraScaleFactor;
						if (this.timeWaveform[i] > this.timeWaveFormMax)this.timeWaveFormMax = this.timeWaveform[i];
						if (this.timeWaveform[i] < this.timeWaveFormMin)this.timeWaveFormMin = this.timeWaveform[i];
					}

					this.timeWaveformFFT = SpectrumAnalyser.calculatePowerSpectrum(fftSource, IMxGeneral.SignalWindow.Hanning, this.timeWaveformSampleRate, point.integration);
					int FFTMaxIndex = SpectrumAnalyser.findMax(this.timeWaveformFFT);
					// A peak below 1.0 has its frequency reported as 0. Otherwise the frequency is
					// the bin index times sampleRate / timeWaveLen; for example, bin 10 at 2560
					// samples per second over 1024 samples gives 25.
					if (Math.abs(this.timeWaveformFFT[FFTMaxIndex]) < 1.0d) {
						this.timeWaveformFFTMax = new FrequencyValue(FFTMaxIndex, 0, this.timeWaveformFFT[FFTMaxIndex]);
					} else {
						this.timeWaveformFFTMax = new FrequencyValue(FFTMaxIndex, FFTMaxIndex *(this.timeWaveformSampleRate/timeWaveLen), this.timeWaveformFFT[FFTMaxIndex]);
					}
					this.timeWaveFormFFTOverall = SpectrumAnalyser.calculateOverall(this.timeWaveformFFT);
				}

				if (speedPulseLen > 0) {
					this.speedPulsePositions = new float[speedPulseLen];
					for (int i = 0; i < speedPulseLen; i++) {
						this.speedPulsePositions[i] = measurementBuffer.getFloat();
					}
				}
			}
			catch (Exception e) {
				// This catches a buffer shorter than its lengths promise; fields read before the
				// error keep their values.
				this.status = Status.Failed;
			}
		} else {
			this.status = Status.Failed;
		}
	}
}
