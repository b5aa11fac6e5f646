package org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb;

import org.ow2.choreos.xsa.xsb.specifications.parsers.gadl.utils.CachedGADLDefinition;

/**
 * A remote system that service units consume: its GADL definition and its endpoint.
 * 
 * @param <E>
 *            The endpoint of the remote system.
 */
public class ChoreosRemoteSystem<E> {

	protected CachedGADLDefinition definition;
	protected E endpoint;

	public ChoreosRemoteSystem(CachedGADLDefinition definition, E endpoint) {
		this.definition = definition;
		this.endpoint = endpoint;
	}

	public CachedGADLDefinition getDefinition() {
		return definition;
	}
}
