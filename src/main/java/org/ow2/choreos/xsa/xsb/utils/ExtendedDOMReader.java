package org.ow2.choreos.xsa.xsb.utils;

import java.io.IOException;
import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.dom.DOMDocumentFactory;
import org.dom4j.io.DOMReader;
import org.dom4j.io.XMLWriter;

/**
 * A DOM reader that also reads a single W3C element, into a dom4j DOMElement.
 */
public class ExtendedDOMReader extends DOMReader {

	public ExtendedDOMReader() {
		super(DOMDocumentFactory.getInstance());
	}

	/**
	 * The element read with its content and namespaces, detached from the document it comes from.
	 */
	public synchronized org.dom4j.Element read(org.w3c.dom.Element element) {
		Document document = createDocument();
		clearNamespaceStack();
		readTree(element, document);
		return document.getRootElement();
	}

	/**
	 * The document as XML text.
	 */
	public static String toString(org.w3c.dom.Document document)
			throws IOException {
		StringWriter out = new StringWriter();
		XMLWriter writer = new XMLWriter(out);
		writer.write(new ExtendedDOMReader().read(document));
		writer.close();
		return out.toString();
	}
}
