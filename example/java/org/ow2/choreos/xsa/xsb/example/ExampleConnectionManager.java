/*
 * Records, for the example middleware, the definitions whose connections were added, keyed by the
 * string of their system id, in a live map that ExampleMain prints. The superclass constructor
 * registers each new manager under its platform id, so ConnectionManager.getInstance returns the
 * one made last for that id.
 */
package org.ow2.choreos.xsa.xsb.example;

import java.util.concurrent.ConcurrentHashMap;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.connections.ConnectionManager;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.ConnectionException;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;

/**
 * The example middleware's connections: the definitions it accepted, by system id.
 */
public class ExampleConnectionManager extends ConnectionManager {

	protected ConcurrentHashMap<String, CachedDefinition<?>> connections = new ConcurrentHashMap<String, CachedDefinition<?>>();

	public ExampleConnectionManager(int idPlatform) {
		super(idPlatform);
	}

	@Override
	public void addConnection(CachedDefinition<?> definition)
			throws ConnectionException {
		this.connections.put(definition.getId().getId(), definition);
	}

	@Override
	public void removeConnection(TSystemID id) {
		// Removing an id that was never added leaves the map unchanged.
		this.connections.remove(id.getId());
	}

	public ConcurrentHashMap<String, CachedDefinition<?>> getConnections() {
		return connections;
	}
}
