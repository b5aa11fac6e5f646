package org.ow2.choreos.xsa.xsb.example;

import java.io.File;

import javax.xml.bind.JAXBException;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb.ESBDeployManager;

/**
 * Deploys an XSBDeploy file's units on the example platform, which parses their definitions. An
 * endpoint of the example middleware is a name.
 */
public class ExampleDeployManager extends
		ESBDeployManager<ExampleDefinition, String> {

	protected ExamplePlatform platform;

	public ExampleDeployManager(ExamplePlatform platform) {
		this.platform = platform;
	}

	@Override
	protected ExampleDefinition buildDefinition(File definitionFile)
			throws JAXBException {
		return platform.parseDefinition(definitionFile);
	}
}
