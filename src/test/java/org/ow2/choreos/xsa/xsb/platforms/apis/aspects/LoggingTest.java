/*
 * Attaches a logback ListAppender to the logger named test-platform for each test and checks the
 * formatted messages it collects. These cover the start and deployment steps of the fixture
 * platform, a lookup made inside a module's connection manager, and the error logged when an
 * unknown unit is undeployed. A second platform with its own name shows that events reach only the
 * logger of their own platform.
 */
package org.ow2.choreos.xsa.xsb.platforms.apis.aspects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.ow2.choreos.xsa.xsb.example.ExampleAsynchronousConnectionManager;
import org.ow2.choreos.xsa.xsb.example.ExampleDefinition;
import org.ow2.choreos.xsa.xsb.example.ExamplePlatform;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.PlatformTestCase;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb.ChoreosServiceUnit;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.ChoreosInternalException;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * Each platform's events reach the logger named after that platform.
 */
public class LoggingTest extends PlatformTestCase {

	/**
	 * Collects events in memory, in arrival order, so a test can read appender.list after it acts.
	 */
	private ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();

	@Before
	public void listen() {
		// A logback appender ignores events until it is started.
		appender.start();
		((Logger) LoggerFactory.getLogger("test-platform")).addAppender(appender);
	}

	/**
	 * Loggers live for the whole JVM and each test makes a new appender, so without detaching,
	 * earlier tests' appenders would stay attached and keep collecting.
	 */
	@After
	public void stopListening() {
		((Logger) LoggerFactory.getLogger("test-platform")).detachAppender(appender);
	}

	private List<String> messages() {
		List<String> result = new ArrayList<String>();
		for (ILoggingEvent event : appender.list)
			result.add(event.getFormattedMessage());
		return result;
	}

	@Test
	public void logsTheStartAndTheDeploymentsOfThePlatform() throws Exception {
		platform.start();
		deploy(exampleDeploy());
		// Platform id 1 with another name; its start message must not reach the test-platform
		// logger.
		new ExamplePlatform("other-platform", 1).start();

		List<String> messages = messages();
		assertTrue(messages.contains("start the test-platform"));
		assertTrue(messages.contains("test-platform started"));
		assertTrue(messages.contains("Deploys a system weather on the platform test-platform"));
		assertTrue(messages.contains("Creates a synchronous connection for the definition weather"));
		assertTrue(messages.contains("Deployed the system client on the platform test-platform"));
		assertFalse(messages.contains("start the other-platform"));
	}

	/**
	 * A module's asynchronous connection manager that looks its connections up by id.
	 */
	private static class Connections extends ExampleAsynchronousConnectionManager {

		Connections() {
			super(0);
		}

		/**
		 * Reads the connections map inherited from the module's manager; the test expects this
		 * call to be logged.
		 */
		CachedDefinition<?> getAsynchronousConnection(String id) {
			return this.connections.get(id);
		}
	}

	@Test
	public void logsTheRetrievalOfAnAsynchronousConnection() {
		new Connections().getAsynchronousConnection("client");

		assertTrue(messages().contains("Gets the asynchronous connection with id client"));
	}

	@Test
	public void logsAChoreosExceptionThrownByThePlatform() throws Exception {
		try {
			platform.undeploySystem(new ChoreosServiceUnit<ExampleDefinition, String>("nowhere",
					null, null, 0));
			fail();
		} catch (ChoreosInternalException expected) {
		}

		// The error must be the first event captured, so nothing else may be logged to
		// test-platform before the failing undeploy.
		ILoggingEvent event = appender.list.get(0);
		assertEquals(Level.ERROR, event.getLevel());
		assertEquals("The unit nowhere is not deployed on the platform", event.getFormattedMessage());
	}
}
