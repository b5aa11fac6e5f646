package org.ow2.choreos.xsa.xsb.platforms.apis.generic.data;

/**
 * The root of the platform's checked exceptions; the Logging aspect logs each one that a part of a
 * platform throws.
 */
public class ChoreosException extends Exception {

	public ChoreosException() {
	}

	public ChoreosException(final String message) {
		super(message);
	}

	public ChoreosException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ChoreosException(final Throwable cause) {
		super(cause);
	}
}
