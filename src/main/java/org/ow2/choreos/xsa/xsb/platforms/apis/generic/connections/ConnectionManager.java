package org.ow2.choreos.xsa.xsb.platforms.apis.generic.connections;

import java.util.concurrent.ConcurrentHashMap;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.Contextual;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.ConnectionException;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;

/**
 * Opens and closes the connections of the systems a platform deploys. A middleware's platform
 * module implements it; the manager made last for a platform id is the one that platform uses.
 */
public abstract class ConnectionManager extends Contextual {

	private static ConcurrentHashMap<Integer, ConnectionManager> instances = new ConcurrentHashMap<Integer, ConnectionManager>();

	public ConnectionManager(int idPlatform) {
		super(idPlatform);
		instances.put(idPlatform, this);
	}

	/**
	 * The manager of the platform, or null when it has none.
	 */
	public static ConnectionManager getInstance(int idPlatform) {
		return instances.get(idPlatform);
	}

	public abstract void addConnection(CachedDefinition<?> definition)
			throws ConnectionException;

	public abstract void removeConnection(TSystemID id);
}
