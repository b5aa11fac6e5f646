package org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb;

import javax.xml.bind.JAXBException;
import javax.xml.transform.TransformerException;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.Contextual;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TCoupling;

/**
 * The ESB side of a platform: the ESB implements it to register the platform's service units and
 * to start and end their choreography.
 * 
 * @param <D>
 *            The middleware definition of the units' systems.
 * @param <E>
 *            The endpoint of the units' systems.
 */
public abstract class ESBCommunicationManager<D extends CachedDefinition<?>, E>
		extends Contextual {

	public ESBCommunicationManager(int idPlatform) {
		super(idPlatform);
	}

	public abstract void registerServiceUnit(ChoreosServiceUnit<D, E> unit)
			throws ChoreosException, JAXBException, TransformerException;

	public abstract void initChoreography(ChoreosServiceUnit<D, E> unit)
			throws ChoreosException, JAXBException, TransformerException;

	public abstract void terminateChoreography(ChoreosServiceUnit<D, E> unit)
			throws ChoreosException, JAXBException;

	public abstract void unregisterServiceUnit(ChoreosServiceUnit<D, E> unit)
			throws ChoreosException, JAXBException;

	/**
	 * The coupling of the GA messages that the ESB carries.
	 */
	public abstract TCoupling getCoupling();
}
