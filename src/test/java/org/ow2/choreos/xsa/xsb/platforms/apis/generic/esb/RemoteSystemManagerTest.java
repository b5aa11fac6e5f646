package org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.UnknownIdException;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TMainscope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gadl.utils.CachedGADLDefinition;

/**
 * Remote systems kept by mainscope, their references and their handles.
 */
public class RemoteSystemManagerTest {

	private RemoteSystemManager<String> manager = new RemoteSystemManager<String>();
	private ChoreosRemoteSystem<String> remote;
	private TMainscope mainscope;
	private TMainscope equalMainscope;
	private ChoreosServiceUnit<?, String> first = new ChoreosServiceUnit<CachedGADLDefinition, String>("first", null, null, 0);
	private ChoreosServiceUnit<?, String> second = new ChoreosServiceUnit<CachedGADLDefinition, String>("second", null, null, 0);

	@Before
	public void parseForecast() throws Exception {
		File gadl = new File("example/forecast.gadl.xml");
		remote = new ChoreosRemoteSystem<String>(new CachedGADLDefinition(gadl), "forecastEndpoint");
		mainscope = remote.getDefinition().getDefinition().getMainscope();
		equalMainscope = new CachedGADLDefinition(gadl).getDefinition().getMainscope();
	}

	@Test
	public void keepsRemoteSystemsByMainscopeAndHandle() {
		manager.registerRemoteSystem(remote, first);
		manager.registerHandle("h", mainscope);

		assertSame(remote, manager.getRemoteSystem(mainscope));
		assertSame(remote, manager.getRemoteSystem("h"));
		assertSame(mainscope, manager.getReference("h"));
		manager.unregisterHandle("h");
		assertNull(manager.getRemoteSystem("h"));
	}

	@Test
	public void aDistinctButEqualMainscopeGainsItsOwnReference() throws Exception {
		manager.registerRemoteSystem(remote, first);
		assertEquals(mainscope, equalMainscope);
		assertNotSame(mainscope, equalMainscope);
		assertNull(manager.getRemoteSystem(equalMainscope));

		manager.addReference(equalMainscope);
		assertSame(remote, manager.getRemoteSystem(equalMainscope));
		manager.removeReference(equalMainscope);
		assertNull(manager.getRemoteSystem(equalMainscope));
		assertSame(remote, manager.getRemoteSystem(mainscope));
	}

	@Test
	public void unregisteringTheLastConsumingUnitDropsTheRemote() throws Exception {
		manager.registerRemoteSystem(remote, first);
		manager.registerRemoteSystem(remote, second);

		manager.unregisterRemoteSystem(remote, first);
		manager.addReference(equalMainscope);
		manager.unregisterRemoteSystem(remote, second);
		try {
			manager.addReference(equalMainscope);
			fail();
		} catch (UnknownIdException expected) {
		}
	}
}
