package com.syrera.common.util;

import com.syrera.common.aop.cache.CacheKey;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * Reads cache key parts from the arguments of an advised method.
 */
public final class AopTargetUtils {

	private AopTargetUtils() {
	}

	/**
	 * One value per field name, in order: the named property of the argument marked @CacheKey, or
	 * "" where that value is null or no such argument carries the property.
	 */
	public static String[] parseKey(String[] fieldKeys, Method method, Object[] args) {
		String[] values = new String[fieldKeys.length];
		Annotation[][] pas = method.getParameterAnnotations();
		for (int k = 0; k < fieldKeys.length; k++) {
			values[k] = "";
			for (int i = 0; i < pas.length && "".equals(values[k]); i++) {
				if (null == args[i] || !isCacheKey(pas[i])) {
					continue;
				}
				BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(args[i]);
				if (wrapper.isReadableProperty(fieldKeys[k])) {
					Object value = wrapper.getPropertyValue(fieldKeys[k]);
					values[k] = null == value ? "" : value.toString();
				}
			}
		}
		return values;
	}

	private static boolean isCacheKey(Annotation[] annotations) {
		for (Annotation an : annotations) {
			if (an instanceof CacheKey) {
				return true;
			}
		}
		return false;
	}
}
