package org.ow2.choreos.xsa.xsb.platforms.apis.generic;

import java.io.File;
import java.net.URI;
import java.util.HashMap;

import javax.xml.bind.JAXBContext;

import org.junit.Before;
import org.ow2.choreos.xsa.xsb.example.ExampleAsynchronousConnectionManager;
import org.ow2.choreos.xsa.xsb.example.ExampleConnectionManager;
import org.ow2.choreos.xsa.xsb.example.ExampleDefinition;
import org.ow2.choreos.xsa.xsb.example.ExampleDeployManager;
import org.ow2.choreos.xsa.xsb.example.ExampleFactory;
import org.ow2.choreos.xsa.xsb.example.ExamplePlatform;
import org.ow2.choreos.xsa.xsb.example.ExampleSynchronousConnectionManager;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb.ChoreosServiceUnit;
import org.ow2.choreos.xsa.xsb.specifications.parsers.XSBDeploy.XSBDeploy;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TCoupling;
import org.ow2.choreos.xsa.xsb.stubs.ESBStandIn;

/**
 * Platform 0 of the example middleware, named test-platform, on the ESB stand-in, with its
 * connection managers and factory, as the example's caller joins them.
 */
public abstract class PlatformTestCase {

	protected ESBStandIn<ExampleDefinition, String> esb;
	protected ExamplePlatform platform;
	protected ExampleConnectionManager connections;
	protected ExampleSynchronousConnectionManager synchronous;
	protected ExampleAsynchronousConnectionManager asynchronous;
	protected ExampleFactory factory;
	protected ExampleDeployManager deployManager;

	@Before
	public void makePlatform() {
		// Runs before any object below is built, so whatever it clears is left from earlier tests.
		Platform.clearInstances();
		esb = new ESBStandIn<ExampleDefinition, String>(TCoupling.STRONG, 0);
		platform = new ExamplePlatform("test-platform", 0);
		platform.setESBCommManager(esb);
		connections = new ExampleConnectionManager(0);
		synchronous = new ExampleSynchronousConnectionManager(0);
		asynchronous = new ExampleAsynchronousConnectionManager(0);
		factory = new ExampleFactory(0);
		deployManager = new ExampleDeployManager(platform);
	}

	protected static XSBDeploy exampleDeploy() throws Exception {
		// The path is relative to the working directory, so tests must run from a directory that
		// holds the example folder.
		return (XSBDeploy) JAXBContext.newInstance(XSBDeploy.class).createUnmarshaller()
				.unmarshal(new File("example/XSBDeploy.xml"));
	}

	/**
	 * Deploys the units of the XSBDeploy, whose paths are relative to the example's folder.
	 */
	protected ChoreosServiceUnit<ExampleDefinition, String>[] deploy(XSBDeploy xsbDeploy)
			throws Exception {
		// File.toURI adds a trailing slash for an existing directory, so relative unit paths
		// resolve inside the example folder rather than beside it.
		URI base = new File("example").getAbsoluteFile().toURI();
		// One map serves both endpoint arguments, so anything written through either is seen by
		// the other.
		HashMap<String, String> endpoints = new HashMap<String, String>();
		return deployManager.deploy(platform, xsbDeploy, base,
				deployManager.buildMiddlewareDefinitions(xsbDeploy, base),
				deployManager.buildGADLDefinitions(xsbDeploy, base), endpoints, endpoints);
	}
}
