/*
 * Assembles JAXB objects of the GA message schema from their parts, copying the given values in
 * unchanged without checking them.
 */
package org.ow2.choreos.xsa.xsb.gaPrimitives;

import java.util.ArrayList;

import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TMainscope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TSubscope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TSubsubscope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.GaMessage;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TGAPrimitive;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TLease;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TScope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TWait;

/**
 * Builds GA messages and their parts.
 */
public class GAMessageFactory {

	/**
	 * A GA message holding the primitives in their order.
	 */
	public GaMessage buildJAXBGAMessage(ArrayList<TGAPrimitive> primitives) {
		GaMessage message = new GaMessage();
		// The primitives keep their list order, and an empty list gives a message with no
		// primitives.
		message.getPrimitive().addAll(primitives);
		return message;
	}

	public TScope buildTScopeFromJAXB(TMainscope mainscope, TSubscope subscope,
			TSubsubscope subsubscope) {
		// Any scope may be null and stays null; ExampleInterpreter, for one, tests getSubscope for
		// null.
		TScope scope = new TScope();
		scope.setMainscope(mainscope);
		scope.setSubscope(subscope);
		scope.setSubsubscope(subsubscope);
		return scope;
	}

	public TLease buildTLease(long lease) {
		TLease result = new TLease();
		// The value is stored as given, so a zero or negative lease is not rejected here.
		result.setValue(lease);
		return result;
	}

	public TWait buildTWait(long timeout) {
		TWait result = new TWait();
		result.setValue(timeout);
		return result;
	}
}
