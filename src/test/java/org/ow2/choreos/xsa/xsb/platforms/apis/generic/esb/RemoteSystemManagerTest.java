/*
 * Checks RemoteSystemManager on the forecast remote system. It covers lookups by mainscope and by
 * handle, references for mainscopes that are equal but not the same object, and dropping the
 * remote once every consuming unit is unregistered. Each test starts from a new manager and from
 * fixtures parsed anew from the example folder.
 */
package org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.junit.Before;
import org.junit.Test;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.ChoreosSystem;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.UnknownIdException;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TMainscope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gadl.utils.CachedGADLDefinition;
import org.ow2.choreos.xsa.xsb.specifications.parsers.scopeMapping.TAction;

/**
 * Remote systems kept by mainscope, their references and their handles.
 */
public class RemoteSystemManagerTest {

	private RemoteSystemManager<String> manager = new RemoteSystemManager<String>();
	private ChoreosRemoteSystem<String> remote;
	private TMainscope mainscope;
	private TMainscope equalMainscope;
	private TMainscope clientMainscope;
	/**
	 * These units are built with null arguments, and the tests use them only as the consumers
	 * passed when registering and unregistering.
	 */
	private ChoreosServiceUnit<?, String> first = new ChoreosServiceUnit<CachedGADLDefinition, String>("first", null, null, 0);
	private ChoreosServiceUnit<?, String> second = new ChoreosServiceUnit<CachedGADLDefinition, String>("second", null, null, 0);

	@Before
	public void parseForecast() throws Exception {
		File gadl = new File("example/forecast.gadl.xml");
		remote = new ChoreosRemoteSystem<String>(new CachedGADLDefinition(gadl), "forecastEndpoint");
		// This is the very mainscope object inside the remote's definition, which registering the
		// remote makes resolvable.
		mainscope = remote.getDefinition().getDefinition().getMainscope();
		// The weather mapping's first callback supplies two actions whose targets give the other
		// two mainscopes.
		List<JAXBElement<? extends TAction>> actions = new ChoreosSystem<CachedGADLDefinition, String>(
				null, null, new File("example/weather.mapping.xml")).getMapping().getCallbacks()
				.getCallback().get(0).getAction();
		clientMainscope = actions.get(0).getValue().getTarget().getMainscope();
		// This one equals the forecast mainscope and has the same hash code, but it is a separate
		// object.
		equalMainscope = actions.get(1).getValue().getTarget().getMainscope();
	}

	@Test
	public void keepsRemoteSystemsByMainscopeAndHandle() {
		manager.registerRemoteSystem(remote, first);
		manager.registerHandle("h", mainscope);

		assertSame(remote, manager.getRemoteSystem(mainscope));
		assertSame(remote, manager.getRemoteSystem("h"));
		assertSame(mainscope, manager.getReference("h"));
		manager.unregisterHandle("h");
		// An unregistered handle yields null instead of throwing.
		assertNull(manager.getRemoteSystem("h"));
	}

	@Test
	public void aDistinctButEqualMainscopeGainsItsOwnReference() throws Exception {
		manager.registerRemoteSystem(remote, first);
		assertEquals(mainscope, equalMainscope);
		assertEquals(mainscope.hashCode(), equalMainscope.hashCode());
		assertNotSame(mainscope, equalMainscope);
		assertFalse(mainscope.equals(clientMainscope));
		assertFalse(equalMainscope.equals(clientMainscope));
		// An equal copy is not found even with a matching hash code, so the manager does not match
		// mainscopes by equals alone.
		assertNull(manager.getRemoteSystem(equalMainscope));

		manager.addReference(equalMainscope);
		assertSame(remote, manager.getRemoteSystem(equalMainscope));
		// Removing the copy's reference leaves the original mainscope still mapped.
		manager.removeReference(equalMainscope);
		assertNull(manager.getRemoteSystem(equalMainscope));
		assertSame(remote, manager.getRemoteSystem(mainscope));
	}

	@Test
	public void unregisteringTheLastConsumingUnitDropsTheRemote() throws Exception {
		manager.registerRemoteSystem(remote, first);
		manager.registerRemoteSystem(remote, second);

		// The remote survives while second is still registered, so the next addReference succeeds.
		manager.unregisterRemoteSystem(remote, first);
		manager.addReference(equalMainscope);
		// Once the last consuming unit is gone, the remote is dropped and adding a reference to it
		// throws UnknownIdException.
		manager.unregisterRemoteSystem(remote, second);
		try {
			manager.addReference(equalMainscope);
			fail();
		} catch (UnknownIdException expected) {
		}
	}
}
