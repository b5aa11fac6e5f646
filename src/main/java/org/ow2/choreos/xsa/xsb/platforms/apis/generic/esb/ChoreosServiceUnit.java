package org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb;

import java.util.ArrayList;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.ChoreosSystem;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.Contextual;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;

/**
 * A service unit that a platform deploys on the ESB: a named system and the remote systems it
 * consumes.
 * 
 * @param <D>
 *            The middleware definition of the system.
 * @param <E>
 *            The endpoint of the system and of its remote systems.
 */
public class ChoreosServiceUnit<D extends CachedDefinition<?>, E> extends
		Contextual {

	protected String name;
	protected ChoreosSystem<D, E> system;
	protected ArrayList<ChoreosRemoteSystem<E>> consumedSystems;

	public ChoreosServiceUnit(String name, ChoreosSystem<D, E> system,
			ArrayList<ChoreosRemoteSystem<E>> consumedSystems, int idPlatform) {
		super(idPlatform);
		this.name = name;
		this.system = system;
		this.consumedSystems = consumedSystems;
	}

	public String getName() {
		return name;
	}

	public ChoreosSystem<D, E> getSystem() {
		return system;
	}

	public ArrayList<ChoreosRemoteSystem<E>> getConsumedSystems() {
		return consumedSystems;
	}
}
