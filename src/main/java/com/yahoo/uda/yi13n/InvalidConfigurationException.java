package com.yahoo.uda.yi13n;

/**
 * Thrown by YI13N.start() when the configuration it is given cannot be used.
 */
public class InvalidConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidConfigurationException(String message) {
		super(message);
	}
}
