package org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.ChoreosSystem;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.Platform;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;
import org.ow2.choreos.xsa.xsb.specifications.parsers.XSBDeploy.TXSBRemoteSystem;
import org.ow2.choreos.xsa.xsb.specifications.parsers.XSBDeploy.TXSBRemoteSystems;
import org.ow2.choreos.xsa.xsb.specifications.parsers.XSBDeploy.TXSBServiceUnit;
import org.ow2.choreos.xsa.xsb.specifications.parsers.XSBDeploy.TXSBSystem;
import org.ow2.choreos.xsa.xsb.specifications.parsers.XSBDeploy.XSBDeploy;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TCoupling;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gadl.utils.CachedGADLDefinition;

/**
 * An ESBDeploy processor.
 * 
 * @param <D>
 *            The representation of a "deployable definition" used by the ESB
 *            variant being used.
 * @param <E1>
 *            The representation of a "provided endpoint" used by the ESB
 *            variant being used.
 */
public abstract class ESBDeployManager<D extends CachedDefinition<?>, E1> {

    // TODO not use HashMap, use a general container interface
    // TODO send only what is necessary for the processed XSBDeploy file to the
    // ESB variant, so it is no more necessary to declare "public"

    /**
     * Extract the middleware definitions (service units to be intermediated by
     * the ESB) from an ESBDeploy file.
     * 
     * @param baseURI
     *            The base URI from which the relative path should be calculated
     *            (usually folder from where the XSBDeploy file was loaded).
     * 
     * @param xsbDeploy
     *            A ESBDeploy element
     * 
     * @return For each XSBSystem defined in the ESBDeploy file, the
     *         "definition" of the endpoint underlying type.
     * @throws JAXBException
     */
    public HashMap<String, D> buildMiddlewareDefinitions(final XSBDeploy xsbDeploy, final URI baseURI)
	    throws JAXBException, URISyntaxException {

	// Keyed by endpoint name; a second service unit with the same endpoint name replaces the first
	// one's definition.
	final HashMap<String, D> result = new HashMap<String, D>();

	for (final TXSBServiceUnit tServiceUnit : xsbDeploy.getXSBServiceUnits().getXSBServiceUnit()) {
	    final TXSBSystem tXsbSystem = tServiceUnit.getXSBSystem();
	    // The path is appended to the base as text, not resolved, so the base must end with a
	    // separator: "file:/dep/" + "a.wsdl" gives "file:/dep/a.wsdl", while "file:/dep" gives
	    // "file:/depa.wsdl". File(URI) accepts only absolute "file" URIs and throws
	    // IllegalArgumentException otherwise.
	    final URI currentUri = new URI(baseURI + tXsbSystem.getDefinition());
	    final File defFile = new File(currentUri);
	    final D webDefinition = buildDefinition(defFile);
	    result.put(tXsbSystem.getEndpointName(), webDefinition);
	}

	return result;
    }

    /**
     * Extract the definitions of gadl representations of the endpoints consumed
     * by services handled by the ESB.
     * 
     * @param baseURI
     *            The base URI from which the relative path should be calculated
     *            (usually folder from where the XSBDeploy file was loaded).
     * 
     * @param xsbDeploy
     *            Parameters for instantiation
     * @return For each consumed GADL representation of a endpoint, its
     *         endpointName
     * @throws URISyntaxException
     * @throws JAXBException
     */
    public HashMap<String, CachedGADLDefinition> buildGADLDefinitions(final XSBDeploy xsbDeploy, final URI baseURI)
	    throws JAXBException, URISyntaxException {
	// Keyed by endpoint name, which is how processRemoteSystems looks each GADL definition up
	// again.
	final HashMap<String, CachedGADLDefinition> result = new HashMap<String, CachedGADLDefinition>();

	for (final TXSBRemoteSystem tRemoteSystem : xsbDeploy.getXSBRemoteSystems().getXSBRemoteSystem()) {
	    // A remote system without GADLDefinition is skipped; processRemoteSystems passes it on as null.
	    if (tRemoteSystem.getGADLDefinition() == null) {
		continue;
	    }
	    final URI currentUri = new URI(baseURI + tRemoteSystem.getGADLDefinition());
	    final File gadlFile = new File(currentUri);
	    final CachedGADLDefinition gadlDefinition = new CachedGADLDefinition(gadlFile);
	    result.put(tRemoteSystem.getEndpointName(), gadlDefinition);
	}

	return result;
    }

    /**
     * Deploy the service units to an ESB, using annotated configurations.
     * 
     * @param middleware
     *            To be passed to each ESBServiceUnit, where they will register
     *            themselves
     * @param baseUri
     *            The base URI from which the relative path should be calculated
     *            (usually folder from where the XSBDeploy file was loaded).
     * @param definitions
     *            Representations of the endpoint middleware technologies used
     * @param providedEndpoints
     *            Provided endpoints, indexed by their ids in the XSBDeploy
     *            file, not by the ids in the underlying middleware
     *            Representation
     * 
     * @return The created ChoreosServiceUnits for each XSBSystem represented in
     *         the ESBDeploy file.
     * @throws ChoreosException
     * @throws JAXBException
     * @throws TransformerException
     * @throws TransformerFactoryConfigurationError
     * @throws URISyntaxException
     * @throws ChoreosException
     *             If any subelement of the deploy fails.
     */
    @SuppressWarnings("unchecked")
    public ChoreosServiceUnit<D, E1>[] deploy(final Platform<D> middleware, final XSBDeploy xsbDeploy, final URI baseUri,
	    final HashMap<String, D> definitions, final HashMap<String, CachedGADLDefinition> gadlDefinitions,
	    final HashMap<String, E1> providedEndpoints, final HashMap<String, E1> consumedEndpoints)
	    throws ChoreosException, JAXBException, TransformerFactoryConfigurationError, TransformerException,
	    URISyntaxException {

	// Remote systems are created first because are needed by service units
	final TXSBRemoteSystems remoteSystems = xsbDeploy.getXSBRemoteSystems();
	// This cache is keyed by remote system id, not endpoint name, because service units name their
	// consumed systems by id.
	final HashMap<String, ChoreosRemoteSystem<E1>> remoteSystemsCache = processRemoteSystems(remoteSystems,
		gadlDefinitions, consumedEndpoints);

	final int idPlatform = middleware.getIdPlatform();
	final TCoupling coupling = middleware.getCoupling();
	final List<TXSBServiceUnit> xsbServiceUnits = xsbDeploy.getXSBServiceUnits().getXSBServiceUnit();
	// Generic arrays cannot be created directly, hence the raw array and the unchecked
	// suppression. Slot i holds the unit at position i in the XSBDeploy list.
	final ChoreosServiceUnit<D, E1>[] result = new ChoreosServiceUnit[xsbServiceUnits.size()];

	for (int i = 0; i < xsbServiceUnits.size(); i++) {

	    final TXSBServiceUnit currentUnit = xsbServiceUnits.get(i);

	    // Each unit is deployed as soon as it is built, so when a later unit throws, the earlier
	    // ones are already deployed and the partial array is never returned.
	    result[i] = processServiceUnit(currentUnit, baseUri, coupling, definitions, remoteSystemsCache,
		    providedEndpoints, idPlatform);

	    // Be carefull here: if we parallelize service units processing
	    // (parsing, etc),
	    // we should keep output order (ESB may need to preseve some
	    // deployment order)
	    middleware.deploySystem(result[i]);
	}

	return result;
    }

    protected HashMap<String, ChoreosRemoteSystem<E1>> processRemoteSystems(final TXSBRemoteSystems remoteSystems,
	    final HashMap<String, CachedGADLDefinition> gadlDefinitions,
	    final HashMap<String, E1> consumedEndpoints) throws JAXBException {

	final HashMap<String, ChoreosRemoteSystem<E1>> remoteSystemsCache = new HashMap<String, ChoreosRemoteSystem<E1>>();

	for (final TXSBRemoteSystem currentRemote : remoteSystems.getXSBRemoteSystem()) {
	    final String endpointName = currentRemote.getEndpointName();
	    // Missing entries yield null here, and the null is passed on to the remote system as it
	    // stands.
	    final CachedGADLDefinition gadlDefinition = gadlDefinitions.get(endpointName);
	    final E1 e1 = consumedEndpoints.get(endpointName);
	    final ChoreosRemoteSystem<E1> remoteSystem = new ChoreosRemoteSystem<E1>(gadlDefinition, e1);
	    // Remotes sharing an id collapse to the last one in document order.
	    remoteSystemsCache.put(currentRemote.getId(), remoteSystem);
	}
	return remoteSystemsCache;
    }

    protected ChoreosServiceUnit<D, E1> processServiceUnit(final TXSBServiceUnit currentUnit, final URI baseUri,
	    final TCoupling coupling, final HashMap<String, D> definitions,
	    final HashMap<String, ChoreosRemoteSystem<E1>> remoteSystemsCache,
	    final HashMap<String, E1> providedEndpoints, final int idPlatform) throws JAXBException,
	    URISyntaxException {

	final TXSBSystem s = currentUnit.getXSBSystem();
	final String endpointName = s.getEndpointName();
	// Both maps are keyed by endpoint name. definitions must hold an entry for every unit, since a
	// missing one becomes null and fails at the getDefinition call below.
	final D definition = definitions.get(endpointName);
	final E1 e1 = providedEndpoints.get(endpointName);

	final String mappingFilename = s.getMapping();
	File mappingFile = null;
	// Mapping and adaptation files are optional; an absent attribute leaves the file null rather
	// than resolving a path. The same text-append rule on the base URI applies as in
	// buildMiddlewareDefinitions.
	if (mappingFilename != null) {
	    mappingFile = new File(new URI(baseUri + mappingFilename));
	}

	final String adaptationFilename = s.getAdaptation();
	File adaptationFile = null;
	if (adaptationFilename != null) {
	    adaptationFile = new File(new URI(baseUri + adaptationFilename));
	}

	final ChoreosSystem<D, E1> newSystem = new ChoreosSystem<D, E1>(definition, adaptationFile, mappingFile);
	newSystem.setEndpoint(e1);
	newSystem.setCoupling(coupling);

	// TODO consumed systems is not being used to any real "consume" here,
	// other than a inner consume operation. Should it be removed?
	// And the user should configure its consumed system adapter at run
	// time, not anymore from within the GADL
	final ArrayList<ChoreosRemoteSystem<E1>> consumedSystems = new ArrayList<ChoreosRemoteSystem<E1>>();
	for (final JAXBElement<?> current : currentUnit.getXSBConsumedSystems().getConsumedSystem()) {
	    // Each consumed-system element must carry a TXSBRemoteSystem value, or the cast throws
	    // ClassCastException. An id absent from the cache adds null to the list.
	    final TXSBRemoteSystem remote = (TXSBRemoteSystem) current.getValue();
	    final ChoreosRemoteSystem<E1> remoteSystem = remoteSystemsCache.get(remote.getId());
	    consumedSystems.add(remoteSystem);
	}

	// The unit is named after the middleware definition's own name, not the XSBDeploy endpoint
	// name.
	final ChoreosServiceUnit<D, E1> unit = new ChoreosServiceUnit<D, E1>(definition.getDefinition().getName(),
		newSystem, consumedSystems, idPlatform);
	return unit;

    }

    /**
     * Use the middleware-specific method to build a definition.
     * <p/>
     * This method aims to make this class independent of specific platform builders.
     * 
     * @param definitionFile
     *            A file containing a middleware definition
     * @return The middleware Object for this definition
     * @throws JAXBException
     */
    protected abstract D buildDefinition(final File definitionFile) throws JAXBException;
}
