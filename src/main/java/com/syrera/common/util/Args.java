package com.syrera.common.util;

/**
 * The settings of one node of a Resource.
 */
public class Args {

	private final Property property;

	private final String node;

	public Args(Property property, String node) {
		this.property = property;
		this.node = node;
	}

	/**
	 * Reads the key node + "/" + name, or the default when it is absent.
	 */
	public String get(String name, String defaultValue) {
		return property.getProperty(node + "/" + name, defaultValue);
	}
}
