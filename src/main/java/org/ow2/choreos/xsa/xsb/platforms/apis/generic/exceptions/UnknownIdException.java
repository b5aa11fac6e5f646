package org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;

/**
 * No system, handle, thread or pending primitive is known under the id.
 */
public class UnknownIdException extends ChoreosException {

	public UnknownIdException() {
	}

	public UnknownIdException(final String message) {
		super(message);
	}

	public UnknownIdException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public UnknownIdException(final Throwable cause) {
		super(cause);
	}
}
