/*
 * Platform of the example middleware whose definitions are parsed by ExampleDefinition's
 * JAXB-reading constructor, and ExampleDeployManager calls parseDefinition for each definition
 * file.
 */
package org.ow2.choreos.xsa.xsb.example;

import java.io.File;

import javax.xml.bind.JAXBException;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.Platform;

/**
 * The example middleware's platform.
 */
public class ExamplePlatform extends Platform<ExampleDefinition> {

	public ExamplePlatform(String name, int idPlatform) {
		super(name, idPlatform);
	}

	@Override
	public ExampleDefinition parseDefinition(File definition)
			throws JAXBException {
		return new ExampleDefinition(definition);
	}
}
