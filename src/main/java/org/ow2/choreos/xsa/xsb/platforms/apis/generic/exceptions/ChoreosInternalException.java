/*
 * A ChoreosException subtype with no fields; as a distinct type, a catch block can tell it apart
 * from other ChoreosException kinds.
 */
package org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;

public class ChoreosInternalException extends ChoreosException {

    /**
     * The message and cause stay whatever the parent's no-argument constructor leaves.
     */
    public ChoreosInternalException() {
    }

    public ChoreosInternalException(final String message, final Throwable cause) {
	super(message, cause);
    }

    public ChoreosInternalException(final String message) {
	super(message);
    }

    public ChoreosInternalException(final Throwable cause) {
	super(cause);
    }


}
