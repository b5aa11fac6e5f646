/*
 * Drives the fixture platform through deploy, undeploy and stop with the example XSB deploy file,
 * whose units are weather and client. Each test checks the state left on the ESB and in the
 * connection managers. The failure tests check that a refused connection or a refused choreography
 * start undoes what the deploy had already added, so the same deploy can run again. The last test
 * covers the static registry that maps a platform id to its platform.
 */
package org.ow2.choreos.xsa.xsb.platforms.apis.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.ow2.choreos.xsa.xsb.example.ExampleDefinition;
import org.ow2.choreos.xsa.xsb.example.ExamplePlatform;
import org.ow2.choreos.xsa.xsb.example.ExampleSynchronousConnectionManager;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb.ChoreosServiceUnit;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.ChoreosInternalException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.ConnectionException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.ESBException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.primitives.MiddlewarePrimitive;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.synchronization.Status;
import org.ow2.choreos.xsa.xsb.specifications.parsers.XSBDeploy.XSBDeploy;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TCoupling;
import org.ow2.choreos.xsa.xsb.stubs.ESBStandIn;

/**
 * Deploying, undeploying and stopping, and finding a platform by its id.
 */
public class DeployTest extends PlatformTestCase {

	@Test
	public void deploysTheUnitsOfAnXSBDeployFile() throws Exception {
		ChoreosServiceUnit<ExampleDefinition, String>[] units = deploy(exampleDeploy());

		assertEquals("weather", units[0].getName());
		assertEquals("client", units[1].getName());
		assertEquals(Boolean.TRUE, esb.isRunning("weather"));
		assertEquals(Boolean.TRUE, esb.isRunning("client"));
		assertEquals(new HashSet<String>(Arrays.asList("weather", "client")),
				connections.getConnections().keySet());
		// Only weather reaches the synchronous manager and only client reaches the asynchronous
		// one, while both appear in the shared connections map.
		assertEquals("[weather]", synchronous.getConnections().keySet().toString());
		assertEquals("[client]", asynchronous.getConnections().keySet().toString());
		assertEquals(TCoupling.STRONG, units[0].getSystem().getCoupling());
		assertEquals("forecast", units[1].getConsumedSystems().get(0).getDefinition()
				.getDefinition().getName());
	}

	@Test
	public void refusesAUnitNameDeployedTwice() throws Exception {
		ChoreosServiceUnit<ExampleDefinition, String>[] units = deploy(exampleDeploy());
		try {
			// Deploying a unit whose name is already deployed must fail without disturbing the
			// unit that is running.
			platform.deploySystem(units[0]);
			fail();
		} catch (ChoreosInternalException expected) {
		}
		assertEquals(Boolean.TRUE, esb.isRunning("weather"));
	}

	@Test
	public void aConnectionExceptionRemovesTheConnectionAddedBeforeIt() throws Exception {
		// Constructing this manager registers it for platform 0 in SynchronousConnectionManager,
		// so it replaces the fixture's manager as the one the platform looks up.
		new ExampleSynchronousConnectionManager(0) {
			@Override
			public void acceptSynchronousConnection(CachedDefinition<?> definition)
					throws ConnectionException {
				throw new ConnectionException("refused");
			}
		};
		try {
			deploy(exampleDeploy());
			fail();
		} catch (ConnectionException expected) {
		}
		// The connection made before the refusal is gone, and weather never reached the ESB, where
		// isRunning gives null for an unknown unit.
		assertTrue(connections.getConnections().isEmpty());
		assertNull(esb.isRunning("weather"));
	}

	@Test
	public void aDeployThatFailsOnTheESBIsUndoneAndCanBeMadeAgain() throws Exception {
		// A one-element array lets the anonymous class read a flag the test changes later, which a
		// plain local variable would not allow.
		final boolean[] refuse = { true };
		ESBStandIn<ExampleDefinition, String> refusing = new ESBStandIn<ExampleDefinition, String>(
				TCoupling.STRONG, 0) {
			@Override
			public void initChoreography(ChoreosServiceUnit<ExampleDefinition, String> unit)
					throws ESBException {
				if (refuse[0])
					throw new ESBException("refused");
				super.initChoreography(unit);
			}
		};
		// From here on the platform talks to this refusing manager.
		platform.setESBCommManager(refusing);
		try {
			deploy(exampleDeploy());
			fail();
		} catch (ESBException expected) {
		}
		assertNull(refusing.isRunning("weather"));
		assertTrue(connections.getConnections().isEmpty());
		assertTrue(synchronous.getConnections().isEmpty());

		// With refusal off, the same deploy succeeds, so the failed attempt left no unit name or
		// connection behind that would get it refused as a duplicate.
		refuse[0] = false;
		deploy(exampleDeploy());
		assertEquals(Boolean.TRUE, refusing.isRunning("weather"));
	}

	@Test
	public void aRemoteSystemWithoutGADLDefinitionIsPassedOnAsNull() throws Exception {
		XSBDeploy xsbDeploy = exampleDeploy();
		// Removes the GADL definition of the first remote system in the deploy file.
		xsbDeploy.getXSBRemoteSystems().getXSBRemoteSystem().get(0).setGADLDefinition(null);

		ChoreosServiceUnit<ExampleDefinition, String>[] units = deploy(xsbDeploy);

		assertNull(units[0].getConsumedSystems().get(0).getDefinition());
		assertEquals(Boolean.TRUE, esb.isRunning("client"));
	}

	@Test
	public void undeploysAUnit() throws Exception {
		ChoreosServiceUnit<ExampleDefinition, String>[] units = deploy(exampleDeploy());

		platform.undeploySystem(units[0]);

		assertNull(esb.isRunning("weather"));
		assertEquals(Boolean.TRUE, esb.isRunning("client"));
		assertEquals("[client]", connections.getConnections().keySet().toString());
		assertTrue(synchronous.getConnections().isEmpty());
	}

	@Test
	public void refusesAnUnknownUnit() throws Exception {
		ChoreosServiceUnit<ExampleDefinition, String> unit = new ChoreosServiceUnit<ExampleDefinition, String>(
				"nowhere", null, null, 0);
		try {
			platform.undeploySystem(unit);
			fail();
		} catch (ChoreosInternalException expected) {
		}
	}

	@Test
	public void undeployStopsThePendingPrimitivesOfTheSystem() throws Exception {
		ChoreosServiceUnit<ExampleDefinition, String>[] units = deploy(exampleDeploy());
		TSystemID weather = units[0].getSystem().getDefinition().getId();
		// Two weather primitives share one SINGLE batch; the test waits until held has started, so
		// the undeploy finds them pending.
		TestPrimitive refusing = (TestPrimitive) factory.build(TestPrimitive.class, "refusing",
				weather, "hold and refuse to stop");
		TestPrimitive held = (TestPrimitive) factory.build(TestPrimitive.class, "held", weather,
				"hold");
		Thread thread = platform.execute(new MiddlewarePrimitive[] { refusing, held }, factory,
				ThreadScheduling.SINGLE, "single");
		held.awaitStart();

		platform.undeploySystem(units[0]);
		// The join is bounded at 5000 ms, so a thread that never ends fails the isAlive check
		// instead of hanging the build.
		thread.join(5000);

		// Both primitives end ABORTED, refusing included, and the registry of pending primitives
		// is left empty.
		assertEquals(Status.ABORTED, refusing.getStatus());
		assertEquals(Status.ABORTED, held.getStatus());
		assertFalse(thread.isAlive());
		assertTrue(platform.getPendingPrimitives().isEmpty());
	}

	@Test
	public void stopUndeploysEveryUnit() throws Exception {
		deploy(exampleDeploy());

		// Stopping undeploys what was deployed and leaves no unit on the ESB and no connection.
		platform.stop();

		assertNull(esb.isRunning("weather"));
		assertNull(esb.isRunning("client"));
		assertTrue(connections.getConnections().isEmpty());
		assertTrue(asynchronous.getConnections().isEmpty());
	}

	@Test
	public void findsAPlatformByItsId() {
		ExamplePlatform other = new ExamplePlatform("other", 1);

		assertSame(platform, Platform.getInstance(0));
		assertSame(other, Platform.getInstance(1));
		// After the registry is cleared, looking up id 0 throws IndexOutOfBoundsException instead
		// of returning null.
		Platform.clearInstances();
		try {
			Platform.getInstance(0);
			fail();
		} catch (IndexOutOfBoundsException expected) {
		}
	}
}
