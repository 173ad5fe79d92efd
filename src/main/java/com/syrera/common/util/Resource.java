package com.syrera.common.util;

import java.io.IOException;

/**
 * The application's settings, read from a .properties file whose keys are paths such as
 * "interface/crm/reqsystem/address".
 */
public class Resource {

	private final Property property;

	public Resource(String fileName) throws IOException {
		this.property = new Property(fileName);
	}

	/**
	 * The settings under one node, e.g. "interface/crm/reqsystem".
	 */
	public Args getArgs(String node) {
		return new Args(property, node);
	}
}
