/*
 * Registers systems and compiles their scope-mapping callbacks into GA messages, for subclasses
 * that interpret each GA primitive type into a GAFuture. addDefinition stores a system under its
 * definition id, turns each mapped callback into a Callback, and records each entry handle's
 * notification policy. buildCallback splits a callback's actions into groups by target scope, and
 * the buildPrimitives overloads turn each group into the post, setup-get, get-sync and end-get
 * primitives of one GaMessage. System, scope and subscope ids are resolved through static methods
 * looked up by reflection on clazz. getSystem finds only systems already passed to addDefinition.
 */
package org.ow2.choreos.xsa.xsb.platforms.apis.generic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.dom4j.dom.DOMElement;
import org.ow2.choreos.xsa.xsb.gaPrimitives.GAMessageFactory;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb.ESBCommunicationManager;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.UnknownIdException;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TPolicy;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TScopeID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSubscopeID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TCoupling;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TMainscope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TSubscope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TSubsubscope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.GaMessage;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TData;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TEndGet;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TEndGetAsync;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TGAPrimitive;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TGetAsync;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TGetSync;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TPost;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TScope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TSetupGet;
import org.ow2.choreos.xsa.xsb.specifications.parsers.scopeMapping.ScopeMapping;
import org.ow2.choreos.xsa.xsb.specifications.parsers.scopeMapping.TAction;
import org.ow2.choreos.xsa.xsb.specifications.parsers.scopeMapping.TCallback;
import org.ow2.choreos.xsa.xsb.specifications.parsers.scopeMapping.TEntry;
import org.ow2.choreos.xsa.xsb.specifications.parsers.scopeMapping.TGet;
import org.ow2.choreos.xsa.xsb.specifications.parsers.scopeMapping.TPostOneWay;
import org.ow2.choreos.xsa.xsb.specifications.parsers.scopeMapping.TPostTwoWay;
import org.ow2.choreos.xsa.xsb.specifications.parsers.scopeMapping.TReturnTo;
import org.ow2.choreos.xsa.xsb.specifications.parsers.scopeMapping.TTargetScope;
import org.w3c.dom.Element;

public abstract class GAPrimitiveInterpreter<D extends CachedDefinition<?>> extends Contextual {

	/**
	 * The definition class whose static getScopeId, getSubscopeId and getSystemId methods, each
	 * taking an Element, are called by reflection; setClazz can replace it after construction.
	 */
	protected Class<D> clazz = null;
	/**
	 * Keyed by the string form of the definition id; adding a second system with the same id
	 * replaces the first.
	 */
	protected HashMap<String, ChoreosSystem<D, ?>> definitions = new HashMap<String, ChoreosSystem<D, ?>>();
	/**
	 * One map shared by every registered system, keyed by callback id, so a callback id reused by
	 * another system overwrites the earlier Callback.
	 */
	protected HashMap<String, Callback> callbacks = new HashMap<String, Callback>();
	/**
	 * Keyed by entry handle across all systems; the last policy put for a handle wins.
	 */
	protected HashMap<String, TPolicy> notificationPolicies = new HashMap<String, TPolicy> ();

	public GAPrimitiveInterpreter(Class<D> clazz, int idPlatform) {
		super(idPlatform);
		this.clazz = clazz;
	}

	/**
	 * The system is stored before its callbacks are built, and each Callback is given the same
	 * esbManager that was passed in.
	 */
	public void addDefinition(ChoreosSystem<D, ?> system, ESBCommunicationManager esbManager) {
		this.definitions.put(system.getDefinition().getId().getId(), system);

		ScopeMapping mapping = system.getMapping();
		// This local list shadows the callbacks field, which is why the field is reached through
		// this.callbacks below.
		List<TCallback> callbacks = mapping.getCallbacks().getCallback();
		for (TCallback currentCallback : callbacks) {
			String idCallback = currentCallback.getId();
			Callback executableCallback = buildCallback(system,
					currentCallback, esbManager);
			this.callbacks.put(idCallback, executableCallback);
		}

		List<TEntry> entries = mapping.getEntries().getEntry();
		for (TEntry entry : entries) {
			String handle = entry.getHandle();
			TPolicy policy = entry.getPolicy();
			notificationPolicies.put(handle, policy);
		}
	}

	public abstract GAFuture interpret(TEndGet getMsg, String idOperation)
			throws ChoreosException;

	public abstract GAFuture interpret(TGetSync getMsg, String idOperation)
			throws ChoreosException;

	public abstract GAFuture interpret(TPost postMsg, String idOperation)
			throws ChoreosException;

	public abstract GAFuture interpret(TSetupGet sgMsg, String idOperation) throws ChoreosException;
	
	public abstract GAFuture interpret(TGetAsync getAsync, String idOperation) throws ChoreosException;
	
	public abstract GAFuture interpret(TEndGetAsync endGetAsync, String idOperation) throws ChoreosException;
	
	/**
	 * Removes only the system; callbacks and notification policies added with it stay in their
	 * maps.
	 */
	public void removeDefinition(TSystemID id) {
		this.definitions.remove(id.getId());
	}

	@GAAspect
	protected ChoreosSystem<D, ?> getSystem(TMainscope mainscope)
			throws UnknownIdException {
		// Resolution is non-nullable, so an id that cannot be resolved throws here before any
		// lookup in definitions.
		TSystemID systemId = getSystemId(mainscope);
		ChoreosSystem<D, ?> system = definitions.get(systemId.getId());
		if (system == null) {
			throw new UnknownIdException("No definition found for the id "
					+ systemId.getId());
		}
		return system;
	}

	@SuppressWarnings("unchecked")
	public <D2 extends TScopeID> D2 getScopeId(TSubscope subscope)
			throws UnknownIdException {
		// Passing false makes a null id an UnknownIdException instead of a null return.
		return getScopeId(subscope, false);
	}
	
	/**
	 * Resolves the id through a static getScopeId(Element) that must be declared on clazz, since
	 * the method is invoked with a null receiver. When nullable is false, UnknownIdException is
	 * thrown if that method returns null, or if it is missing or throws.
	 */
	@SuppressWarnings("unchecked")
	public <D2 extends TScopeID> D2 getScopeId(TSubscope subscope, boolean nullable)
			throws UnknownIdException {
		try {
			Method m = clazz.getMethod("getScopeId", Element.class);
			TScopeID scopeId = (D2) m.invoke(null, subscope.getAny());
			if (scopeId == null && !nullable) {
				throw new UnknownIdException("Unsupported operation id value "
						+ SystemFactory.reader.read(subscope.getAny()).asXML());
			} else {
				return (D2) scopeId;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// A reflection failure is printed, and gives null only when nullable is true.
		if (!nullable)
			throw new UnknownIdException("No getScopeId(Element) of " + clazz.getName()
					+ " resolved the scope");
		return null;
	}

	@SuppressWarnings("unchecked")
	public <D3 extends TSubscopeID> D3 getSubscopeId(TSubsubscope subsubscope)
			throws UnknownIdException {
		// Same as getScopeId: delegates with nullable false.
		return getSubscopeId(subsubscope, false);
	}
	
	@SuppressWarnings("unchecked")
	public <D3 extends TSubscopeID> D3 getSubscopeId(TSubsubscope subsubscope, boolean nullable)
			throws UnknownIdException {
		try {
			// Follows the same reflective pattern as getScopeId, using the subsubscope's element
			// and clazz's static getSubscopeId.
			Method m = clazz.getMethod("getSubscopeId", Element.class);
			TSubscopeID subscopeId = (D3) m.invoke(null, subsubscope.getAny());
			if (subscopeId == null && !nullable) {
				throw new UnknownIdException("Unsupported operation id value "
						+ SystemFactory.reader.read(subsubscope.getAny()).asXML());
			} else {
				return (D3) subscopeId;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		if (!nullable)
			throw new UnknownIdException("No getSubscopeId(Element) of " + clazz.getName()
					+ " resolved the scope");
		return null;
	}

	@SuppressWarnings("unchecked")
	public <D1 extends TSystemID> D1 getSystemId(TMainscope mainscope)
			throws UnknownIdException {
		// Delegates with nullable false, so callers such as getSystem never get null back.
		return getSystemId(mainscope, false);
	}
	
	@SuppressWarnings("unchecked")
	public <D1 extends TSystemID> D1 getSystemId(TMainscope mainscope, boolean nullable)
			throws UnknownIdException {
		try {
			// Uses the main scope's element and clazz's static getSystemId; failures are handled
			// as in the other two resolvers.
			Method m = clazz.getMethod("getSystemId", Element.class);
			TSystemID systemId = (D1) m.invoke(null, mainscope.getAny());
			if (systemId == null && !nullable) {
				throw new UnknownIdException("Unsupported server value "
						+ SystemFactory.reader.read(mainscope.getAny()).asXML());
			} else {
				return (D1) systemId;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		if (!nullable)
			throw new UnknownIdException("No getSystemId(Element) of " + clazz.getName()
					+ " resolved the main scope");
		return null;
	}

	public Class<D> getClazz() {
		return clazz;
	}

	public void setClazz(Class<D> clazz) {
		this.clazz = clazz;
	}

	/**
	 * Produces one DOMElement per element of the data, in the same order, so empty data gives an
	 * empty array; each element is read through the shared SystemFactory reader and cast to
	 * DOMElement.
	 */
	public DOMElement[] convertData(TData data) {
		List<Element> l = data.getAny();
		int size = l.size();
		DOMElement[] result = new DOMElement[size];
		for (int i = 0; i < size; i++) {
			result[i] = (DOMElement) SystemFactory.reader.read(l.get(i));
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	protected Callback buildCallback(ChoreosSystem<D, ?> system,
			TCallback callback, ESBCommunicationManager esbManager) {
		List<?> actions = callback.getAction();
		// Each inner list holds the actions that will become one GaMessage; the first group is
		// added at once so the first action has somewhere to go.
		ArrayList<ArrayList<TAction>> messageBuild = new ArrayList<ArrayList<TAction>>();

		ArrayList<TAction> currentBuild = new ArrayList<TAction>();
		messageBuild.add(currentBuild);

		// Build the sequence that corresponds to a GA message
		String idScope = null;
		// The first action seeds both the first group and the scope id to compare against, so the
		// callback must have at least one action, since get(0) on an empty list throws.
		TAction action = ((JAXBElement<? extends TAction>) actions.get(0))
				.getValue();
		TTargetScope scope = (TTargetScope) action.getTarget();
		idScope = scope.getId();
		currentBuild.add(action);

		for (int i = 1; i < actions.size(); i++) {
			action = ((JAXBElement<? extends TAction>) actions.get(i))
					.getValue();
			scope = (TTargetScope) action.getTarget();
			String id = scope.getId();
			// Every action is compared with the scope id of the current group. So any action outside
			// that scope, and every TReturnTo, starts a new group. Example: scopes A, A, B, B give
			// groups [A, A], [B, B], and scopes A, B, A give [A], [B], [A].
			if (!id.equals(idScope) || action instanceof TReturnTo) {
				currentBuild = new ArrayList<TAction>();
				messageBuild.add(currentBuild);
				idScope = id;
			}
			currentBuild.add(action);
		}

		ArrayList<GaMessage> messages = new ArrayList<GaMessage>();
		GAMessageFactory factory = new GAMessageFactory();

		// The system's coupling is set on every post, setup-get and get-sync built for this
		// callback.
		TCoupling coupling = system.getCoupling();

		// From sequence to GAMessage
		for (ArrayList<TAction> actionsMessage : messageBuild) {
			ArrayList<TGAPrimitive> primitives = new ArrayList<TGAPrimitive>();
			// An action of none of the four handled types adds no primitive; a group made only of
			// such actions gives a message with no primitives.
			for (TAction currentAct : actionsMessage) {
				if (currentAct instanceof TPostOneWay) {
					buildPrimitives((TPostOneWay) currentAct, coupling,
							primitives);
				}

				if (currentAct instanceof TPostTwoWay) {
					buildPrimitives((TPostTwoWay) currentAct, coupling,
							primitives);
				}

				if (currentAct instanceof TGet) {
					buildPrimitives((TGet) currentAct, coupling, primitives);
				}

				if (currentAct instanceof TReturnTo) {
					buildPrimitives((TReturnTo) currentAct, coupling,
							primitives);
				}
			}
			GaMessage message = factory.buildJAXBGAMessage(primitives);
			messages.add(message);
		}

		TMainscope gaSource = system.getGaMainscope();
		TSystemID source = system.getDefinition().getId();

		// The Callback carries the messages in order, together with the system's GA main scope and
		// definition id as its source.
		return new Callback(messages, gaSource, source, esbManager);
	}

	/**
	 * A one-way post becomes a single TPost whose scope comes from the action's target and whose
	 * lease comes from the action's lease.
	 */
	protected void buildPrimitives(TPostOneWay oneWay, TCoupling coupling,
			ArrayList<TGAPrimitive> result) {
		TTargetScope target = (TTargetScope) oneWay.getTarget();
		TScope scope = SystemFactory.gaMessageFactory.buildTScopeFromJAXB(
				target.getMainscope(), target.getSubscope(),
				target.getSubsubscope());
		TPost post = new TPost();
		post.setCoupling(coupling);
		post.setScope(scope);
		post.setLease(SystemFactory.gaMessageFactory.buildTLease(oneWay
				.getLease()));
		result.add(post);
	}

	/**
	 * A two-way post becomes a TPost followed by a synchronous get on the action's handle, wrapped
	 * in setup-get and end-get when isSetup is true. Example: with setup true the list gains post,
	 * setupGet, getSync, endGet; with setup false it gains post, getSync.
	 */
	protected void buildPrimitives(TPostTwoWay twoWay, TCoupling coupling,
			ArrayList<TGAPrimitive> result) {
		TTargetScope target = (TTargetScope) twoWay.getTarget();
		TScope scope = SystemFactory.gaMessageFactory.buildTScopeFromJAXB(
				target.getMainscope(), target.getSubscope(),
				target.getSubsubscope());
		TPost post = new TPost();
		post.setCoupling(coupling);
		post.setScope(scope);
		// Unlike the one-way case, the action's lease is ignored and a fixed lease of -1 is built.
		post.setLease(SystemFactory.gaMessageFactory.buildTLease(-1));
		// The same correlation is set on the post and on the setup-get, tying the reply to this
		// request.
		post.setCorrelation(twoWay.getCorrelation());
		result.add(post);

		String handle = twoWay.getHandle();

		if (twoWay.isSetup()) {
			TSetupGet setupGet = new TSetupGet();
			setupGet.setCoupling(coupling);
			setupGet.setScope(scope);
			setupGet.setCorrelation(twoWay.getCorrelation());
			setupGet.setHandle(handle);
			result.add(setupGet);
		}

		TGetSync getSync = new TGetSync();
		getSync.setCoupling(coupling);
		getSync.setHandle(handle);
		// The reply is always read with the REMOVE policy here, whatever policy the mapping entry
		// for this handle declares.
		getSync.setPolicy(TPolicy.REMOVE);
		getSync.setTimeout(SystemFactory.gaMessageFactory.buildTWait(twoWay
				.getTimeout()));
		result.add(getSync);

		if (twoWay.isSetup()) {
			TEndGet endget = new TEndGet();
			endget.setHandle(handle);
			result.add(endget);
		}
	}

	/**
	 * A get is built like the two-way case without the leading post: an optional setup-get, a
	 * get-sync that uses the action's own policy, and an optional end-get, all on one handle.
	 */
	protected void buildPrimitives(TGet get, TCoupling coupling,
			ArrayList<TGAPrimitive> result) {
		TTargetScope target = (TTargetScope) get.getTarget();
		TScope scope = SystemFactory.gaMessageFactory.buildTScopeFromJAXB(
				target.getMainscope(), target.getSubscope(),
				target.getSubsubscope());
		String handle = get.getHandle();

		if (get.isSetup()) {
			// This setup-get has no correlation set, unlike the one built for a two-way post.
			TSetupGet setupGet = new TSetupGet();
			setupGet.setCoupling(coupling);
			setupGet.setScope(scope);
			setupGet.setHandle(handle);
			result.add(setupGet);
		}

		TGetSync getSync = new TGetSync();
		getSync.setCoupling(coupling);
		getSync.setHandle(handle);
		getSync.setPolicy(get.getPolicy());
		getSync.setTimeout(SystemFactory.gaMessageFactory.buildTWait(get
				.getTimeout()));
		result.add(getSync);

		if (get.isSetup()) {
			TEndGet endget = new TEndGet();
			endget.setHandle(handle);
			result.add(endget);
		}
	}

	/**
	 * A return-to builds the same single TPost as a one-way post. Because buildCallback starts a
	 * new group at every TReturnTo, this post always begins its own GaMessage.
	 */
	protected void buildPrimitives(TReturnTo returnTo, TCoupling coupling,
			ArrayList<TGAPrimitive> result) {
		TTargetScope target = (TTargetScope) returnTo.getTarget();
		TScope scope = SystemFactory.gaMessageFactory.buildTScopeFromJAXB(
				target.getMainscope(), target.getSubscope(),
				target.getSubsubscope());
		TPost post = new TPost();
		post.setCoupling(coupling);
		post.setScope(scope);
		post.setLease(SystemFactory.gaMessageFactory.buildTLease(returnTo
				.getLease()));
		result.add(post);
	}
}
