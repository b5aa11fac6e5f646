package org.ow2.choreos.xsa.xsb.platforms.apis.generic;

/**
 * A part of a platform that knows the id of its platform, so that what it does is logged to that
 * platform's logger.
 */
public abstract class Contextual {

	protected int idPlatform;

	public Contextual(int idPlatform) {
		this.idPlatform = idPlatform;
	}

	public int getIdPlatform() {
		return idPlatform;
	}
}
