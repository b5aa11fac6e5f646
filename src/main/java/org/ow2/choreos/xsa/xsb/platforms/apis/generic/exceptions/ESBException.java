/*
 * Extends PrimitiveException, unlike the other exception types here, which extend
 * ChoreosException; its constructors only forward their arguments.
 */
package org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.PrimitiveException;

public class ESBException extends PrimitiveException {

    /**
     * Relies on the implicit call to the parent's no-argument constructor.
     */
    public ESBException() {
    }

    public ESBException(final String message) {
	super(message);
    }

    public ESBException(final String message, final Throwable cause) {
	super(message, cause);
    }

    public ESBException(final Throwable cause) {
	super(cause);
    }

}
