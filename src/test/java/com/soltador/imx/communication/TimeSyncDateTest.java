/*
 * Checks that turning a date into the time-sync string and parsing it back gives an equal Date.
 */
package com.soltador.imx.communication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

public class TimeSyncDateTest {

	@Test
	public void dateSurvivesTheRoundTrip() {
		// The device string holds whole seconds.
		Date date = new Date(1700000123000L);
		assertEquals(date, TimeSyncDate.dateFromTimeSyncString(TimeSyncDate.timeSyncStringFromDate(date)));
	}
}
