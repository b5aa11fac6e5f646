/*
 * A ChoreosException subtype with no added state; its four constructors mirror the parent's and
 * pass the message and cause through unchanged.
 */
package org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;

public class UnknownPrimitiveException extends ChoreosException {

    /**
     * The message and cause are left to the parent's no-argument constructor.
     */
    public UnknownPrimitiveException() {
    }

    public UnknownPrimitiveException(final String message) {
	super(message);
    }

    public UnknownPrimitiveException(final String message, final Throwable cause) {
	super(message, cause);
    }

    public UnknownPrimitiveException(final Throwable cause) {
	super(cause);
    }

}
