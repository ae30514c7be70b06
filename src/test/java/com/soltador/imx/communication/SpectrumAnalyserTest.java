package com.soltador.imx.communication;

import static org.junit.Assert.assertEquals;

import com.soltador.imx.communication.dataModels.IMxGeneral;

import org.junit.Test;

public class SpectrumAnalyserTest {

	@Test
	public void anIntegratedBinIsDividedByTwoPiTimesItsOwnFrequency() {
		// 256 samples at 256 Hz: bin i is i Hz. A sine at 8 Hz peaks in bin 8.
		float[] wave = SpectrumAnalyser.testSinus(new float[]{1f}, new int[]{8}, 256, 256);
		float acceleration = SpectrumAnalyser.calculatePowerSpectrum(wave, IMxGeneral.SignalWindow.Hanning, 256, 0)[8];
		float velocity = SpectrumAnalyser.calculatePowerSpectrum(wave, IMxGeneral.SignalWindow.Hanning, 256, 1)[8];
		assertEquals(acceleration * 1000 / (2 * Math.PI * 8), velocity, velocity * 0.001);
	}
}
