package com.syrera.common.util;

import org.springframework.util.ClassUtils;

public final class ClassTools {

	private ClassTools() {
	}

	/**
	 * True for primitives, their wrappers and String.
	 */
	public static boolean isBaseDataType(Class<?> clazz) {
		return String.class == clazz || ClassUtils.isPrimitiveOrWrapper(clazz);
	}
}
