/*
 * A ChoreosException subtype carrying only a message and cause; each constructor hands its
 * arguments unchanged to the matching parent constructor.
 */
package org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;

public class DOMParsingException extends ChoreosException {

    /**
     * This implicitly calls the parent's no-argument constructor.
     */
    public DOMParsingException() {
    }

    public DOMParsingException(final String message) {
	super(message);
    }

    public DOMParsingException(final String message, final Throwable cause) {
	super(message, cause);
    }

    public DOMParsingException(final Throwable cause) {
	super(cause);
    }

}
