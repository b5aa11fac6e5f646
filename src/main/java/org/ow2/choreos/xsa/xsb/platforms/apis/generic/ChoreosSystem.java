package org.ow2.choreos.xsa.xsb.platforms.apis.generic;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TCoupling;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TMainscope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.scopeMapping.ScopeMapping;

/**
 * A system of a service unit: its middleware definition, its scope mapping to the GA, its
 * adaptation file, and the endpoint and coupling it is deployed with.
 * 
 * @param <D>
 *            The middleware definition of the system.
 * @param <E>
 *            The endpoint of the system.
 */
public class ChoreosSystem<D extends CachedDefinition<?>, E> {

	protected D definition;
	protected File adaptation;
	protected ScopeMapping mapping;
	protected TCoupling coupling;
	protected E endpoint;

	/**
	 * The mapping file, when given, is parsed at once; the adaptation file is kept as given.
	 */
	public ChoreosSystem(D definition, File adaptation, File mapping)
			throws JAXBException {
		this.definition = definition;
		this.adaptation = adaptation;
		if (mapping != null)
			this.mapping = (ScopeMapping) JAXBContext
					.newInstance(ScopeMapping.class).createUnmarshaller()
					.unmarshal(mapping);
	}

	public D getDefinition() {
		return definition;
	}

	public ScopeMapping getMapping() {
		return mapping;
	}

	/**
	 * The system's own GA mainscope, as its scope mapping gives it.
	 */
	public TMainscope getGaMainscope() {
		return mapping.getMainscope();
	}

	public TCoupling getCoupling() {
		return coupling;
	}

	public void setCoupling(TCoupling coupling) {
		this.coupling = coupling;
	}

	public void setEndpoint(E endpoint) {
		this.endpoint = endpoint;
	}
}
