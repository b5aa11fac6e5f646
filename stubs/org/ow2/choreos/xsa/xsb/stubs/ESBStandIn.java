package org.ow2.choreos.xsa.xsb.stubs;

import java.util.concurrent.ConcurrentHashMap;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb.ChoreosServiceUnit;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb.ESBCommunicationManager;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.ESBException;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TCoupling;

/**
 * A stand-in for the ESB, not an ESB: it carries no message. It keeps the service units that a
 * platform registers, by name, and whether the choreography of each runs.
 */
public class ESBStandIn<D extends CachedDefinition<?>, E> extends
		ESBCommunicationManager<D, E> {

	protected ConcurrentHashMap<String, Boolean> running = new ConcurrentHashMap<String, Boolean>();
	protected TCoupling coupling;

	public ESBStandIn(TCoupling coupling, int idPlatform) {
		super(idPlatform);
		this.coupling = coupling;
	}

	@Override
	public void registerServiceUnit(ChoreosServiceUnit<D, E> unit)
			throws ESBException {
		if (this.running.putIfAbsent(unit.getName(), Boolean.FALSE) != null)
			throw new ESBException("The ESB already holds the unit "
					+ unit.getName());
	}

	@Override
	public void initChoreography(ChoreosServiceUnit<D, E> unit)
			throws ESBException {
		setRunning(unit, true);
	}

	@Override
	public void terminateChoreography(ChoreosServiceUnit<D, E> unit)
			throws ESBException {
		setRunning(unit, false);
	}

	@Override
	public void unregisterServiceUnit(ChoreosServiceUnit<D, E> unit)
			throws ESBException {
		if (this.running.remove(unit.getName()) == null)
			throw new ESBException("The ESB holds no unit " + unit.getName());
	}

	@Override
	public TCoupling getCoupling() {
		return coupling;
	}

	/**
	 * Whether the choreography of the unit runs, or null when the ESB does not hold it.
	 */
	public Boolean isRunning(String name) {
		return this.running.get(name);
	}

	protected void setRunning(ChoreosServiceUnit<D, E> unit, boolean value)
			throws ESBException {
		if (this.running.replace(unit.getName(), value) == null)
			throw new ESBException("The ESB holds no unit " + unit.getName());
	}
}
