package org.ow2.choreos.xsa.xsb.platforms.apis.generic.connections;

import java.util.concurrent.ConcurrentHashMap;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.Contextual;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.ConnectionException;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;

/**
 * Accepts and closes the asynchronous connections of the systems with an asynchronous operation.
 * A middleware's platform module implements it; the manager made last for a platform id is the
 * one that platform uses.
 */
public abstract class AsynchronousConnectionManager extends Contextual {

	private static ConcurrentHashMap<Integer, AsynchronousConnectionManager> instances = new ConcurrentHashMap<Integer, AsynchronousConnectionManager>();

	public AsynchronousConnectionManager(int idPlatform) {
		super(idPlatform);
		instances.put(idPlatform, this);
	}

	/**
	 * The manager of the platform, or null when it has none.
	 */
	public static AsynchronousConnectionManager getInstance(int idPlatform) {
		return instances.get(idPlatform);
	}

	public abstract void acceptAsynchronousConnection(
			CachedDefinition<?> definition) throws ConnectionException;

	public abstract void closeAsynchronousConnection(TSystemID id);
}
