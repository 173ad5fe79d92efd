package com.syrera.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private DateUtils() {
	}

	/**
	 * Now as yyyy-MM-dd HH:mm:ss.
	 */
	public static String formatDefaultDate() {
		return formatDefaultDateString(DEFAULT_PATTERN);
	}

	/**
	 * Now in the given pattern, e.g. yyyyMMdd.
	 */
	public static String formatDefaultDateString(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
