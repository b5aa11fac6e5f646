/*
 * Checked exception for a system connection that cannot be opened, as acceptSynchronousConnection
 * declares. Each constructor only passes message and cause on to ChoreosException, so a handler of
 * ChoreosException also catches this one.
 */
package org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;

/**
 * A connection of a system could not be opened.
 */
public class ConnectionException extends ChoreosException {

	public ConnectionException() {
	}

	public ConnectionException(final String message) {
		super(message);
	}

	public ConnectionException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ConnectionException(final Throwable cause) {
		super(cause);
	}
}
