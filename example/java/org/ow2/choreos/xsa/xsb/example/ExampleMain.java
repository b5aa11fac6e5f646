/*
 * Runs the example platform end to end from the command line. It reads the XSBDeploy file named by
 * the first argument and deploys its units through ExampleDeployManager. It then registers the
 * mapped systems with ExampleInterpreter, replays the posts of one callback, resolves consumed
 * remote systems, runs a scheduled batch of primitives and stops the platform, printing each step.
 * All parts are built with platform id 0, so per-id lookups lead to these instances.
 */
package org.ow2.choreos.xsa.xsb.example;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.Callback;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.ThreadScheduling;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb.ChoreosRemoteSystem;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb.ChoreosServiceUnit;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb.RemoteSystemManager;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.primitives.MiddlewarePrimitive;
import org.ow2.choreos.xsa.xsb.specifications.parsers.XSBDeploy.XSBDeploy;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TCoupling;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TMainscope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.GaMessage;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TGAPrimitive;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TPost;
import org.ow2.choreos.xsa.xsb.stubs.ESBStandIn;

/**
 * Plays a platform module of the example middleware on the XSBDeploy file given as argument, with
 * the ESB stand-in, and prints the result of each step.
 */
public class ExampleMain {

	public static void main(String[] args) throws Exception {
		// The absolute path makes getParentFile non-null even for a bare file name, so the base
		// URI handed to the deploy manager is the file's directory.
		File file = new File(args[0]).getAbsoluteFile();
		XSBDeploy xsbDeploy = (XSBDeploy) JAXBContext.newInstance(XSBDeploy.class)
				.createUnmarshaller().unmarshal(file);
		URI base = file.getParentFile().toURI();

		ESBStandIn<ExampleDefinition, String> esb = new ESBStandIn<ExampleDefinition, String>(
				TCoupling.WEAK, 0);
		ExamplePlatform platform = new ExamplePlatform("example-platform", 0);
		platform.setESBCommManager(esb);
		// These managers are read here only for printing. ConnectionManager and
		// AsynchronousConnectionManager register each new instance under its id, so getInstance(0)
		// returns these ones.
		ExampleConnectionManager connections = new ExampleConnectionManager(0);
		ExampleSynchronousConnectionManager synchronous = new ExampleSynchronousConnectionManager(0);
		ExampleAsynchronousConnectionManager asynchronous = new ExampleAsynchronousConnectionManager(0);
		ExampleFactory factory = new ExampleFactory(0);
		platform.start();

		System.out.println("== Deploy " + file.getName());
		ExampleDeployManager deployManager = new ExampleDeployManager(platform);
		HashMap<String, String> endpoints = new HashMap<String, String>();
		ChoreosServiceUnit<ExampleDefinition, String>[] units = deployManager.deploy(platform,
				xsbDeploy, base, deployManager.buildMiddlewareDefinitions(xsbDeploy, base),
				deployManager.buildGADLDefinitions(xsbDeploy, base), endpoints, endpoints);
		for (ChoreosServiceUnit<ExampleDefinition, String> unit : units)
			System.out.println("unit " + unit.getName() + ": choreography running "
					+ esb.isRunning(unit.getName()));
		printConnections(connections, synchronous, asynchronous);

		System.out.println("== Callbacks and notification policies");
		ExampleInterpreter interpreter = new ExampleInterpreter(factory, 0);
		// Only units with a scope mapping are added, because getGaMainscope reads the mapping and
		// the later loop would throw NullPointerException on a unit without one.
		for (ChoreosServiceUnit<ExampleDefinition, String> unit : units)
			if (unit.getSystem().getMapping() != null)
				interpreter.addDefinition(unit.getSystem(), esb);
		Marshaller marshaller = JAXBContext.newInstance(GaMessage.class).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		// As fragments, the marshalled messages carry no XML declaration of their own, so several
		// can print in a row.
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
		// Copying into a TreeMap orders the callbacks by id, which keeps the output stable and
		// lets firstKey pick the smallest id below.
		TreeMap<String, Callback> callbacks = new TreeMap<String, Callback>(
				interpreter.getCallbacks());
		for (Map.Entry<String, Callback> callback : callbacks.entrySet()) {
			System.out.println("callback " + callback.getKey() + ": "
					+ callback.getValue().getMessages().size() + " GA messages");
			for (GaMessage message : callback.getValue().getMessages()) {
				marshaller.marshal(message, System.out);
				System.out.println();
			}
		}
		System.out.println("notification policies " + interpreter.getNotificationPolicies());

		System.out.println("== Systems found from their GA mainscope");
		for (ChoreosServiceUnit<ExampleDefinition, String> unit : units)
			if (unit.getSystem().getMapping() != null)
				System.out.println("unit " + unit.getName() + ": system "
						+ interpreter.getSystemId(unit.getSystem().getGaMainscope()).getId());

		if (!callbacks.isEmpty()) {
			String id = callbacks.firstKey();
			System.out.println("== Posts of the callback " + id);
			// Posts are numbered across all messages of the callback. For callback c1 whose first
			// message holds a post and a get and whose second holds a post, the ids are c1-post-1
			// and c1-post-2. The get is skipped because the interpreter would refuse it.
			int count = 0;
			for (GaMessage message : callbacks.get(id).getMessages())
				for (TGAPrimitive primitive : message.getPrimitive())
					if (primitive instanceof TPost) {
						String idOperation = id + "-post-" + (++count);
						// get waits for the post's thread, so each done line follows that post's
						// own output.
						interpreter.interpret((TPost) primitive, idOperation).get();
						System.out.println(idOperation + " done");
					}
		}

		System.out.println("== Remote systems");
		RemoteSystemManager<String> remotes = new RemoteSystemManager<String>();
		// All consumed systems are registered before any is looked up, so a unit can resolve a
		// remote system registered from another unit.
		for (ChoreosServiceUnit<ExampleDefinition, String> unit : units)
			for (ChoreosRemoteSystem<String> remote : unit.getConsumedSystems())
				if (remote.getDefinition() != null)
					remotes.registerRemoteSystem(remote, unit);
		for (ChoreosServiceUnit<ExampleDefinition, String> unit : units)
			for (ChoreosRemoteSystem<String> remote : unit.getConsumedSystems()) {
				if (remote.getDefinition() == null) {
					System.out.println("unit " + unit.getName()
							+ " consumes a remote system without GADL definition");
					continue;
				}
				TMainscope mainscope = remote.getDefinition().getDefinition().getMainscope();
				System.out.println("unit " + unit.getName() + " consumes "
						+ remotes.getRemoteSystem(mainscope).getDefinition().getDefinition()
								.getName());
			}

		if (units.length > 0) {
			System.out.println("== A batch of primitives on the thread 'batch'");
			// The batch runs for the first unit's system. CREATE opens a thread kept under the
			// handle batch with two primitives, NEXT appends a third, and END appends a fourth and
			// ends that thread. Joining the thread that CREATE returned therefore waits for all
			// four.
			TSystemID system = units[0].getSystem().getDefinition().getId();
			Thread thread = platform.execute(new MiddlewarePrimitive[] {
					factory.build(ExamplePrimitive.class, "batch-1", system, "first of CREATE"),
					factory.build(ExamplePrimitive.class, "batch-2", system, "second of CREATE") },
					factory, ThreadScheduling.CREATE, "batch");
			platform.execute(factory.build(ExamplePrimitive.class, "batch-3", system, "NEXT"),
					factory, ThreadScheduling.NEXT, "batch");
			platform.execute(factory.build(ExamplePrimitive.class, "batch-4", system, "END"),
					factory, ThreadScheduling.END, "batch");
			thread.join();
			System.out.println("thread ended; pending primitives "
					+ platform.getPendingPrimitives().size());
		}

		System.out.println("== Stop");
		// The units and connections are printed again so they can be compared with the printout
		// made after deploy.
		platform.stop();
		for (ChoreosServiceUnit<ExampleDefinition, String> unit : units)
			System.out.println("unit " + unit.getName() + ": held by the ESB "
					+ (esb.isRunning(unit.getName()) != null));
		printConnections(connections, synchronous, asynchronous);
	}

	private static void printConnections(ExampleConnectionManager connections,
			ExampleSynchronousConnectionManager synchronous,
			ExampleAsynchronousConnectionManager asynchronous) {
		System.out.println("connections " + connections.getConnections().keySet()
				+ ", synchronous " + synchronous.getConnections().keySet()
				+ ", asynchronous " + asynchronous.getConnections().keySet());
	}
}
