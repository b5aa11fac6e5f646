/*
 * Reads a GADL file with JAXB and hands the parsed TGADL to CachedDefinition, which records
 * whether its operations include synchronous and asynchronous ones.
 */
package org.ow2.choreos.xsa.xsb.specifications.parsers.gadl.utils;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gadl.TGADL;

/**
 * The parsed GADL definition of a remote system.
 */
public class CachedGADLDefinition extends CachedDefinition<TGADL> {

	public CachedGADLDefinition(File gadl) throws JAXBException {
		// Unmarshalling with TGADL.class as the declared type binds the root element whatever its
		// name; unreadable content fails as a JAXBException.
		super(JAXBContext.newInstance(TGADL.class).createUnmarshaller()
				.unmarshal(new StreamSource(gadl), TGADL.class).getValue());
	}
}
