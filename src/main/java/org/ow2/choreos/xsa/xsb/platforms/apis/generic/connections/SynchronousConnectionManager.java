package org.ow2.choreos.xsa.xsb.platforms.apis.generic.connections;

import java.util.concurrent.ConcurrentHashMap;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.Contextual;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.ConnectionException;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;

/**
 * Accepts and closes the synchronous connections of the systems with a synchronous operation. A
 * middleware's platform module implements it; the manager made last for a platform id is the one
 * that platform uses.
 */
public abstract class SynchronousConnectionManager extends Contextual {

	private static ConcurrentHashMap<Integer, SynchronousConnectionManager> instances = new ConcurrentHashMap<Integer, SynchronousConnectionManager>();

	public SynchronousConnectionManager(int idPlatform) {
		super(idPlatform);
		instances.put(idPlatform, this);
	}

	/**
	 * The manager of the platform, or null when it has none.
	 */
	public static SynchronousConnectionManager getInstance(int idPlatform) {
		return instances.get(idPlatform);
	}

	public abstract void acceptSynchronousConnection(
			CachedDefinition<?> definition) throws ConnectionException;

	public abstract void closeSynchronousConnection(TSystemID id);
}
