package org.ow2.choreos.xsa.xsb.platforms.apis.generic.connections;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.Contextual;

/**
 * A thread of a connection, known by its handle.
 */
public class ConnectionThread extends Contextual {

	protected String handle;

	public ConnectionThread(String handle, int idPlatform) {
		super(idPlatform);
		this.handle = handle;
	}

	public String getHandle() {
		return handle;
	}
}
