package com.soltador.imx.communication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device clock as text for the "tm/time" command: "yyyy-MM-dd HH:mm:ss" in UTC, the layout the
 * device also uses for the date in its network configuration header.
 */
public class TimeSyncDate {

	private static final String timeSyncFormat = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Locale.ENGLISH keeps ASCII digits whatever the phone's locale.
	 */
	private static SimpleDateFormat getDateFormat() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(timeSyncFormat, Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat;
	}

	/**
	 * Reads the bare time or a "tm/time=..." reply, with or without quotes. Text that holds no time
	 * gives the epoch: callers need a date, and a device clock that far behind is simply set.
	 */
	public static Date dateFromTimeSyncString(String timeSyncString) {
		String time = timeSyncString.substring(timeSyncString.indexOf('=') + 1).replace("\"", "").trim();
		try {
			return getDateFormat().parse(time);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	/**
	 * Whole seconds only; milliseconds are dropped.
	 */
	public static String timeSyncStringFromDate(Date date) {
		return getDateFormat().format(date);
	}
}
