package org.ow2.choreos.xsa.xsb.platforms.apis.generic;

import org.ow2.choreos.xsa.xsb.gaPrimitives.GAMessageFactory;
import org.ow2.choreos.xsa.xsb.utils.ExtendedDOMReader;

/**
 * The reader and the GA message factory shared by the platform's parts.
 */
public class SystemFactory {

	public static ExtendedDOMReader reader = new ExtendedDOMReader();
	public static GAMessageFactory gaMessageFactory = new GAMessageFactory();
}
