/*
 * Formats durations and the current date-time; one shared formatter gets its pattern again on each
 * call.
 */
package com.lb.library;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	private static long lastTime = 0;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat();

	public static String formatDuration(long duration) {
		// Input is milliseconds: 0 gives 0:00, anything below 1000 gives 0:01, and other values
		// are floored to seconds, e.g. 65400 gives 1:05; minutes never roll over into hours.
		if (duration == 0) {
			return "0:00";
		} else if (duration < 1000) {
			return "0:01";
		}

		duration /= 1000;
		long minute = duration / 60;
		long second = duration % 60;
		return second < 10 ? minute + ":0" + second : minute + ":" + second;
	}

	public static void markTime() {
		lastTime = System.currentTimeMillis();
	}

	public static String getCurrentDateTime() {
		dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}
}
