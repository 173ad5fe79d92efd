/*
 * Renders any object's fields as text by reflection through commons-lang.
 */
package com.syrera.common.util;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

public final class BeanTools {

	private BeanTools() {
	}

	/**
	 * The bean's fields as text.
	 */
	public static String beanToString(Object bean) {
		return ReflectionToStringBuilder.toString(bean);
	}
}
