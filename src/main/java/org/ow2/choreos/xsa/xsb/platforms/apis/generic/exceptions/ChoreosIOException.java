/*
 * A ChoreosException subtype that adds no state; its four constructors only forward the message
 * and cause to the parent.
 */
package org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;

public class ChoreosIOException extends ChoreosException {

    /**
     * There is no explicit super call, so the parent's no-argument constructor runs.
     */
    public ChoreosIOException() {
    }

    public ChoreosIOException(final String message, final Throwable cause) {
	super(message, cause);
    }

    public ChoreosIOException(final String message) {
	super(message);
    }

    public ChoreosIOException(final Throwable cause) {
	super(cause);
    }
}
