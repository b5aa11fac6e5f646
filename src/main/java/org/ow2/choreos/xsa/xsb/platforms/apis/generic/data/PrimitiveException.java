/*
 * Checked exception for a middleware primitive that failed; its four constructors only pass the
 * message and cause on to ChoreosException and add no state.
 */
package org.ow2.choreos.xsa.xsb.platforms.apis.generic.data;

/**
 * A middleware primitive failed.
 */
public class PrimitiveException extends ChoreosException {

	public PrimitiveException() {
	}

	public PrimitiveException(final String message) {
		super(message);
	}

	public PrimitiveException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public PrimitiveException(final Throwable cause) {
		super(cause);
	}
}
