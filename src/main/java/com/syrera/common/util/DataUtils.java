package com.syrera.common.util;

import org.apache.commons.lang.StringUtils;

public final class DataUtils {

	private DataUtils() {
	}

	/**
	 * The number left-padded with zeros to length: (4, 7) gives "0007".
	 */
	public static String format(int length, int number) {
		return StringUtils.leftPad(String.valueOf(number), length, '0');
	}
}
