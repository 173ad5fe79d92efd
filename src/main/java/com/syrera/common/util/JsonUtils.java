/*
 * Turns any object into JSON text with fastjson's default settings.
 */
package com.syrera.common.util;

import com.alibaba.fastjson.JSON;

public final class JsonUtils {

	private JsonUtils() {
	}

	public static String getJosnFromObject(Object obj) {
		return JSON.toJSONString(obj);
	}
}
