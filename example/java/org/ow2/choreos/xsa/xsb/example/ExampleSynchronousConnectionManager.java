/*
 * Records, for the example middleware, the definitions whose synchronous connections were
 * accepted, keyed by the string of their system id. getConnections hands out the live map itself,
 * which ExampleMain prints.
 */
package org.ow2.choreos.xsa.xsb.example;

import java.util.concurrent.ConcurrentHashMap;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.connections.SynchronousConnectionManager;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.ConnectionException;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;

/**
 * The example middleware's synchronous connections: the definitions it accepted, by system id.
 */
public class ExampleSynchronousConnectionManager extends SynchronousConnectionManager {

	protected ConcurrentHashMap<String, CachedDefinition<?>> connections = new ConcurrentHashMap<String, CachedDefinition<?>>();

	public ExampleSynchronousConnectionManager(int idPlatform) {
		super(idPlatform);
	}

	@Override
	public void acceptSynchronousConnection(CachedDefinition<?> definition)
			throws ConnectionException {
		// A repeated system id replaces the earlier definition, and a null id string makes
		// ConcurrentHashMap throw NullPointerException.
		this.connections.put(definition.getId().getId(), definition);
	}

	@Override
	public void closeSynchronousConnection(TSystemID id) {
		this.connections.remove(id.getId());
	}

	public ConcurrentHashMap<String, CachedDefinition<?>> getConnections() {
		return connections;
	}
}
