package com.soltador.imx.communication;

import com.soltador.imx.communication.dataModels.IMxGeneral;

public class SpectrumAnalyser {

	private static String tag = SpectrumAnalyser.class.getSimpleName();
	
	
	/**
	 * 
	 * @param data
	 *            time samples, the length must be a power of 2
	 * @param window
	 *            window applied before the FFT
	 * @param SampleRate
	 *            sample rate of the data
	 * @param unit
	 *            number of integrations applied to the spectrum (0: none)
	 * @return the spectrum, or null if data is empty
	 */
	public static float[] calculatePowerSpectrum(final float[] data, IMxGeneral.SignalWindow window, float SampleRate, int unit) {
		final int n = data.length;
		if (n == 0)
			return null;

		double reshapeScaler = 1.0;
		
		// Verify that n is a power of 2
		if ((n & (n - 1)) != 0)
			throw new IllegalArgumentException("FFT input must be length == 2^n");
				
		// Allocate window
		double[] windowCoefficients = new double[n];
		
		if (window == IMxGeneral.SignalWindow.Hanning) {
		    // Set reshapeScaler to correct for information loss by window
		    reshapeScaler = 2.0;
		}

		// Create window
		for (int i = 0; i < n; ++i) {
			if (window == IMxGeneral.SignalWindow.Hanning) {
				windowCoefficients[i] = 0.5*(1-Math.cos(2*Math.PI*i/(n - 1)));
			} else {
				windowCoefficients[i] = 1.0;
			}
		}

		// Apply window
		double[] real = new double[n];
		double[] imag = new double[n];

		for (int i = 0; i < data.length; ++i) {
			real[i] = data[i] * windowCoefficients[i];
			imag[i] = 0;
		}

		// Perform FFT
		transformRadix2(real, imag);

		float[] fftOut = calculateComplexModulus(real, imag, reshapeScaler);
				
		if (unit != 0) {
			// Width of one bin: 25600 Hz and 4096 samples give 2048 bins, and 25600/2/2048 = 6.25.
			final float integratedScalar = SampleRate / 2f / fftOut.length;
			// 2*pi / 1000, rounded to float precision
			float scalar = (float) Math.pow(0.006283185605614874, -unit);
			for (int i = 1; i < fftOut.length; i++) {
				fftOut[i] *= scalar;
				// With unit 1 in that example, bin 1 is divided by 6.25 and bin 10 by 62.5. Bin 0
				// is already 0 and is skipped.
				fftOut[i] *= (float) Math.pow(integratedScalar * i, -unit);
			}
		}
				
		return fftOut;
	}

	
	private static float[] calculateComplexModulus(double[] real, double[] imag, double reshapeScaler) {
		if (real.length != imag.length)
			return null;

		// Only the lower half of the FFT is kept, and each magnitude is divided by n/2. Bin 0 is
		// never written and stays 0. For n = 8 there are 4 bins, and indices 1 to 3 are filled.
		float[] result = new float[real.length / 2];
		for (int i = 1; i < result.length; i++) {
			double value = Math.sqrt(real[i] * real[i] + imag[i] * imag[i]);
			value *= reshapeScaler;
			value /= real.length / 2;
			result[i] = (float) value;
		}
		
		return result;	
	}
	
	
	/**
	 * Computes the discrete Fourier transform (DFT) of the given complex vector, storing the result back into the vector.
	 * The vector length must be a power of 2.
	 */
	private static void transformRadix2(double[] real, double[] imag) {
		// Initialization
		int n = real.length;
		// For n = 8 this is 3.
		int levels = 31 - Integer.numberOfLeadingZeros(n); // Equal to floor(log2(n))
		double[] cosTable = new double[n / 2];
		double[] sinTable = new double[n / 2];

		for (int i = 0; i < cosTable.length; i++) {
			cosTable[i] = Math.cos(2 * Math.PI * i / n);
			sinTable[i] = Math.sin(2 * Math.PI * i / n);
		}

		// Bit-reversed addressing permutation
		for (int i = 0; i < n; i++) {
			// Reverses the low levels bits of i: with levels 3, i = 1 (001) maps to 4 (100).
			// Swapping only when j > i swaps each pair once.
			int j = Integer.reverse(i) >>> (32 - levels);
			if (j > i) {
				double temp = real[i];
				real[i] = real[j];
				real[j] = temp;
				temp = imag[i];
				imag[i] = imag[j];
				imag[j] = temp;
			}
		}

		// Cooley-Tukey decimation-in-time radix-2 FFT
		for (int size = 2; size <= n; size *= 2) {
			int halfsize = size / 2;
			// For n = 8, size 2 uses only k = 0, while size 8 steps k through 0 to 3.
			int tablestep = n / size;
			for (int i = 0; i < n; i += size) {
				for (int j = i, k = 0; j < i + halfsize; j++, k += tablestep) {
					double tpre = real[j + halfsize] * cosTable[k] + imag[j + halfsize] * sinTable[k];
					double tpim = -real[j + halfsize] * sinTable[k] + imag[j + halfsize] * cosTable[k];
					real[j + halfsize] = real[j] - tpre;
					imag[j + halfsize] = imag[j] - tpim;
					real[j] += tpre;
					imag[j] += tpim;
				}
			}
			if (size == n) // Prevent overflow in 'size *= 2'
				break;
		}
	}

	public static float[] testSinus(float[] harmonics, int[] freqsHz, int Fs, int length) {

		float[] trace = new float[length];
	
		for (int h = 0; h < freqsHz.length; h++) {
			// Radians per sample, used only by the sine branch. The noise branch adds values in
			// [0, harmonics[h]). harmonics needs at least as many entries as freqsHz.
			float omega_i = (float)(2 * Math.PI * freqsHz[h] / Fs );

			for (int j = 0; j < trace.length; j++) {
				// A frequency of 0 adds random noise
				if (freqsHz[h] == 0 )
				{
					trace[j] += harmonics[h] * Math.random();
				} else {
					trace[j] += harmonics[h]  * (float)Math.sin(omega_i * j );
				}
			}
		}	
		
		return trace;

	}
	
	
	public static int findMax(float[] data) {
		// Starting at 0 means an empty array, or one with no value above 0, returns 0. Ties keep
		// the first index.
		float max = 0;
		int pos = 0;
	
		for (int i = 0; i < data.length; i++) {
			if (data[i] > max)
			{
				max = data[i];
				pos = i;			
			}
		}
	
		return pos;
	}

	public static float calculateOverall(float[] data) {
		double value=0;
		// The first samples are left out
		for (int i = 4; i < data.length; i++) {
			value += data[i]*data[i]*0.664225;
		}
	
		value = Math.sqrt(value);
	
		return (float)value;
	}
	
	
}
