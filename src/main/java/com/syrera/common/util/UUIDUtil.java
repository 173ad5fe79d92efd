package com.syrera.common.util;

import java.util.UUID;

public final class UUIDUtil {

	private UUIDUtil() {
	}

	/**
	 * A fresh random UUID as 32 hex digits.
	 */
	public static String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
