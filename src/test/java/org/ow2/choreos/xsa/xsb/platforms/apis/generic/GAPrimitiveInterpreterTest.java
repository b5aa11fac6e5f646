/*
 * Feeds the example definitions and mapping files to an ExampleInterpreter. It checks the GA
 * messages built for each callback, the notification policy recorded per handle, and how systems,
 * scope ids and data are resolved from the DOM elements inside GA scopes. In these tests each
 * scope is an element with an id attribute. A lookup that finds no id or no system throws
 * UnknownIdException unless the nullable variant is used.
 */
package org.ow2.choreos.xsa.xsb.platforms.apis.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.dom4j.dom.DOMElement;
import org.junit.Before;
import org.junit.Test;
import org.ow2.choreos.xsa.xsb.example.ExampleDefinition;
import org.ow2.choreos.xsa.xsb.example.ExampleInterpreter;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.UnknownIdException;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TPolicy;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TCoupling;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TMainscope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TSubscope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TSubsubscope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.GaMessage;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TData;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TGAPrimitive;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TGetSync;
import org.w3c.dom.Element;

/**
 * Scope mappings turned into GA messages, and GA scopes resolved.
 */
public class GAPrimitiveInterpreterTest extends PlatformTestCase {

	private ExampleInterpreter interpreter;

	@Before
	public void makeInterpreter() {
		// A fresh interpreter for platform 0 in each test, built on the fixture's factory, so
		// definitions added in one test are not seen by the next.
		interpreter = new ExampleInterpreter(factory, 0);
	}

	/**
	 * Builds a system from example/<name>.dl.xml with a null endpoint and the given mapping file,
	 * coupled STRONG.
	 */
	private static ChoreosSystem<ExampleDefinition, String> system(String name, String mapping)
			throws Exception {
		ChoreosSystem<ExampleDefinition, String> system = new ChoreosSystem<ExampleDefinition, String>(
				new ExampleDefinition(new File("example/" + name + ".dl.xml")), null,
				new File(mapping));
		system.setCoupling(TCoupling.STRONG);
		return system;
	}

	/**
	 * Parses the text with default factory settings, which are not namespace aware, and returns
	 * its root element.
	 */
	private static Element element(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}

	/**
	 * The primitives of each GA message of the callback, as their type names and the policy of
	 * their gets.
	 */
	private String messages(String callback) {
		// Renders each message as its primitive class names, with a TGetSync followed by its
		// policy. A post with a remove get gives [TPost, TGetSync REMOVE], and the callback's
		// messages are bracketed again around these.
		List<String> result = new ArrayList<String>();
		for (GaMessage message : interpreter.getCallbacks().get(callback).getMessages()) {
			List<String> primitives = new ArrayList<String>();
			for (TGAPrimitive primitive : message.getPrimitive())
				primitives.add(primitive.getClass().getSimpleName()
						+ (primitive instanceof TGetSync ? " " + ((TGetSync) primitive).getPolicy() : ""));
			result.add(primitives.toString());
		}
		return result.toString();
	}

	@Test
	public void turnsTheMappingIntoCallbacksAndPolicies() throws Exception {
		// Both definitions are added, client first, before the callbacks of either are read.
		interpreter.addDefinition(system("client", "example/client.mapping.xml"), esb);
		interpreter.addDefinition(system("weather", "example/weather.mapping.xml"), esb);

		// askWeather gives two messages: five primitives with a REMOVE get and then a READ get,
		// followed by a single post. publishForecast gives a single post, followed by a post with
		// a REMOVE get.
		assertEquals("[[TPost, TSetupGet, TGetSync REMOVE, TEndGet, TGetSync READ], [TPost]]",
				messages("askWeather"));
		assertEquals("[[TPost], [TPost, TSetupGet, TGetSync REMOVE, TEndGet]]",
				messages("publishForecast"));
		// Policies are kept per notification handle: h-forecast maps to REMOVE and h-update to
		// READ.
		assertEquals(TPolicy.REMOVE, interpreter.getNotificationPolicies().get("h-forecast"));
		assertEquals(TPolicy.READ, interpreter.getNotificationPolicies().get("h-update"));
	}

	@Test
	public void groupsTheActionsOfACallbackByScope() throws Exception {
		interpreter.addDefinition(system("weather", "src/test/resources/grouping.mapping.xml"), esb);

		// Per callback, aabb gives two messages, aba three single posts and returnTo two single
		// posts.
		assertEquals("[[TPost, TPost], [TPost, TGetSync REMOVE, TGetSync READ]]", messages("aabb"));
		assertEquals("[[TPost], [TPost], [TPost]]", messages("aba"));
		assertEquals("[[TPost], [TPost]]", messages("returnTo"));
	}

	@Test
	public void resolvesTheScopesThroughTheDefinitionClass() throws Exception {
		ChoreosSystem<ExampleDefinition, String> weather = system("weather",
				"example/weather.mapping.xml");
		interpreter.addDefinition(weather, esb);
		TMainscope mainscope = new TMainscope();
		mainscope.setAny(element("<scope id='weather'/>"));
		TSubscope subscope = new TSubscope();
		subscope.setAny(element("<scope id='getForecast'/>"));
		TSubsubscope subsubscope = new TSubsubscope();
		subsubscope.setAny(element("<scope id='today'/>"));
		TData data = new TData();
		data.getAny().add(element("<forecast xmlns='urn:test'>sunny</forecast>"));

		// getSystem returns the very ChoreosSystem that was added, found through the id on the
		// scope element.
		assertSame(weather, interpreter.getSystem(mainscope));
		assertEquals("weather", interpreter.getSystemId(mainscope).getId());
		assertEquals("getForecast", interpreter.getScopeId(subscope).getId());
		assertEquals("today", interpreter.getSubscopeId(subsubscope).getId());
		// Each element in the data's any list becomes one dom4j DOMElement, which keeps its
		// namespace declaration.
		DOMElement[] converted = interpreter.convertData(data);
		assertEquals(1, converted.length);
		assertEquals("<forecast xmlns=\"urn:test\">sunny</forecast>", converted[0].asXML());

		// Once the definition is removed, the same main scope no longer resolves.
		interpreter.removeDefinition(weather.getDefinition().getId());
		try {
			interpreter.getSystem(mainscope);
			fail();
		} catch (UnknownIdException expected) {
		}
	}

	@Test
	public void aMissingScopeIdIsNullOnlyWhenNullable() throws Exception {
		TSubscope subscope = new TSubscope();
		subscope.setAny(element("<scope/>"));
		TMainscope mainscope = new TMainscope();
		// The main scope shares the subscope's element, which has no id attribute.
		mainscope.setAny(subscope.getAny());

		// With the nullable flag a missing id gives null; the one-argument form throws
		// UnknownIdException.
		assertNull(interpreter.getScopeId(subscope, true));
		assertNull(interpreter.getSystemId(mainscope, true));
		try {
			interpreter.getScopeId(subscope);
			fail();
		} catch (UnknownIdException expected) {
		}
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void anIdIsUnknownWhenTheClassCannotResolveIt() throws Exception {
		// The raw cast sets CachedDefinition itself as the definition class; with it, every lookup
		// below must throw UnknownIdException even though each element carries an id.
		interpreter.setClazz((Class) CachedDefinition.class);
		TMainscope mainscope = new TMainscope();
		mainscope.setAny(element("<scope id='weather'/>"));
		TSubscope subscope = new TSubscope();
		subscope.setAny(mainscope.getAny());
		TSubsubscope subsubscope = new TSubsubscope();
		subsubscope.setAny(mainscope.getAny());

		try {
			interpreter.getSystem(mainscope);
			fail();
		} catch (UnknownIdException expected) {
		}
		try {
			interpreter.getScopeId(subscope);
			fail();
		} catch (UnknownIdException expected) {
		}
		try {
			interpreter.getSubscopeId(subsubscope);
			fail();
		} catch (UnknownIdException expected) {
		}
	}
}
