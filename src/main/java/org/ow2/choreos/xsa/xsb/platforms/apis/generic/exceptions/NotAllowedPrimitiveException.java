package org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;

/**
 * When a primitive is registered by some ESB service unit but it is not allowed
 * for the platform.
 */
public class NotAllowedPrimitiveException extends ChoreosException {

    /**
     * The no-argument form calls the implicit ChoreosException() constructor; the others forward
     * message and cause as given.
     */
    public NotAllowedPrimitiveException() {

    }

    public NotAllowedPrimitiveException(final String s) {
	super(s);
    }

    public NotAllowedPrimitiveException(final String s, final Throwable t) {
	super(s, t);
    }

    public NotAllowedPrimitiveException(final Throwable t) {
	super(t);
    }
}
