package org.ow2.choreos.xsa.xsb.example;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TDefinition;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TScopeID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSubscopeID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;
import org.w3c.dom.Element;

/**
 * The example middleware's definition of a system, read from a dl definition file. The static
 * methods, which GAPrimitiveInterpreter finds by reflection, read an id from the id attribute of
 * a GA scope element, and give null when it has none.
 */
public class ExampleDefinition extends CachedDefinition<TDefinition> {

	public ExampleDefinition(File definition) throws JAXBException {
		super(JAXBContext.newInstance(TDefinition.class).createUnmarshaller()
				.unmarshal(new StreamSource(definition), TDefinition.class)
				.getValue());
	}

	public static TSystemID getSystemId(Element scope) {
		if (!scope.hasAttribute("id"))
			return null;
		TSystemID id = new TSystemID();
		id.setId(scope.getAttribute("id"));
		return id;
	}

	public static TScopeID getScopeId(Element scope) {
		if (!scope.hasAttribute("id"))
			return null;
		TScopeID id = new TScopeID();
		id.setId(scope.getAttribute("id"));
		return id;
	}

	public static TSubscopeID getSubscopeId(Element scope) {
		if (!scope.hasAttribute("id"))
			return null;
		TSubscopeID id = new TSubscopeID();
		id.setId(scope.getAttribute("id"));
		return id;
	}
}
