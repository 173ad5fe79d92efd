package com.syrera.common.util;

import java.util.Map;
import java.util.TreeMap;

public final class StringTools {

	private StringTools() {
	}

	/**
	 * True for a non-null primitive wrapper or String.
	 */
	public static boolean checkBaseParamType(Object param) {
		return null != param && ClassTools.isBaseDataType(param.getClass());
	}

	/**
	 * The entries in key order as k=v joined by &amp;, e.g. {b=2, a=1} gives "a=1&amp;b=2".
	 */
	public static String sorts(Map<String, String> map) {
		StringBuilder sbf = new StringBuilder();
		for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(map).entrySet()) {
			if (sbf.length() > 0) {
				sbf.append("&");
			}
			sbf.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sbf.toString();
	}
}
