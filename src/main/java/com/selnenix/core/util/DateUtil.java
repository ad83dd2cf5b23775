package com.selnenix.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private DateUtil() {
	}

	// Today's date in the given zone id (null or empty means the device zone) as "yyyy-MM-dd".
	public static String getCurrentDate(String timeZone) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		if (timeZone != null && !timeZone.trim().isEmpty()) {
			format.setTimeZone(TimeZone.getTimeZone(timeZone.trim()));
		}
		return format.format(new Date());
	}
}
