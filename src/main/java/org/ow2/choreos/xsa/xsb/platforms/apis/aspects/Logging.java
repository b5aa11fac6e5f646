package org.ow2.choreos.xsa.xsb.platforms.apis.aspects;

import java.io.IOException;
import java.util.Arrays;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.dom4j.dom.DOMElement;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.Contextual;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.Platform;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.PrimitiveFactory;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.connections.ConnectionThread;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.connections.Direction;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb.ChoreosServiceUnit;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb.ESBCommunicationManager;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.primitives.MiddlewarePrimitive;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TArgument;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TScopeID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSubscopeID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;
import org.ow2.choreos.xsa.xsb.utils.ExtendedDOMReader;
import org.w3c.dom.Document;

/**
 * This logging aspect of the XSA APIs plugin transparently logs execution
 * events by means of aspect oriented pointcuts.
 * 
 */
@Aspect
public class Logging extends AbstractLogging {

	/**
	 * Pointcut for catching ChoreosExceptions.
	 */
	@Pointcut("execution(* *(..)) && target(context)")
	void choreosException(Contextual context) {
	}

	/**
	 * Logs every exception throwned by methods from the extension points and
	 * plugged parts by means of informations stored in the platform-dependant
	 * contextual objects.
	 * 
	 * @param context
	 *            the XSB platform context variable
	 * @param e
	 *            the Choreos exception throwned by the extension points and
	 *            plugged parts
	 * 
	 * @see Contextual
	 */
	@AfterThrowing(pointcut = "choreosException(context)", throwing = "e")
	public void afterChoreosException(Contextual context, ChoreosException e) {
		// The logger is chosen by the platform id of the context that threw. Only ChoreosException
		// is bound, so other exception types are not logged here.
		int idPlatform = context.getIdPlatform();
		this.loggers.get(idPlatform).error(e.getMessage(), e);
	}

	/**
	 * Pointcut for the start of a platform.
	 */
	@Pointcut("execution(* org.ow2.choreos.xsa.xsb.platforms.apis.generic.Platform.start(..)) && this(platform)")
	void startPlatform(Platform platform) {
	}

	/**
	 * Pointcut for the stop of a platform.
	 */
	@Pointcut("execution(* org.ow2.choreos.xsa.xsb.platforms.apis.generic.Platform.stop(..)) && this(platform)")
	void stopPlatform(Platform platform) {
	}

	/**
	 * Logs the start of a platform.
	 * 
	 * @param platform
	 *            the started platform
	 */
	@Before("startPlatform(platform)")
	public void beforeStartPlatform(Platform platform) {
		// Logged at debug before start runs. The info-level "started" message comes only after
		// start returns without an exception.
		int idPlatform = platform.getIdPlatform();
		this.loggers.get(idPlatform).debug("start the {}", platform.getName());
	}

	/**
	 * Logs the stop of a platform.
	 * 
	 * @param platform
	 *            the stopped platform
	 */
	@Before("stopPlatform(platform)")
	public void beforeStopPlatform(Platform platform) {
		// Debug entry before stop; the info "stopped" entry follows only on normal return.
		int idPlatform = platform.getIdPlatform();
		this.loggers.get(idPlatform).debug("stop the {}", platform.getName());
	}

	/**
	 * Logs the successfull end of the start of a platform.
	 * 
	 * @param platform
	 *            the scope platform
	 */
	@AfterReturning(pointcut = "startPlatform(platform)")
	public void afterReturningStartPlatform(Platform platform) {
		// Runs only on normal return, so a start that throws leaves just the debug entry.
		int idPlatform = platform.getIdPlatform();
		this.loggers.get(idPlatform).info("{} started", platform.getName());
	}

	/**
	 * Logs the successfull end of the stop of a platform.
	 * 
	 * @param platform
	 *            the scope platform
	 */
	@AfterReturning(pointcut = "stopPlatform(platform)")
	public void afterReturningStopPlatform(Platform platform) {
		int idPlatform = platform.getIdPlatform();
		this.loggers.get(idPlatform).info("{} stopped", platform.getName());
	}

	/**
	 * Pointcut for the deployment of a system on a platform.
	 * 
	 * @param unit
	 *            the deployed ChoreosServiceUnit
	 * @param platform
	 *            the scope platform
	 */
	@Pointcut("execution(* org.ow2.choreos.xsa.xsb.platforms.apis.generic.Platform.deploySystem(..)) && args(unit,..) && this(platform)")
	void deploySystem(ChoreosServiceUnit unit, Platform platform) {
	}

	/**
	 * Logged before deploy runs. The matching "Deployed" entry appears only if deploy returns
	 * normally.
	 */
	@Before("deploySystem(unit, platform)")
	public void beforeDeploySystem(ChoreosServiceUnit unit, Platform platform) {
		int idPlatform = platform.getIdPlatform();
		this.loggers.get(idPlatform).info(
				"Deploys a system {} on the platform {}", unit.getName(),
				platform.getName());
	}

	/**
	 * No returning value is bound, so the return value of deploy is ignored. Paired with the
	 * before advice, a failed deploy shows only the "Deploys" message.
	 */
	@AfterReturning(pointcut = "deploySystem(unit, platform)")
	public void afterReturningDeploySystem(ChoreosServiceUnit unit,
			Platform platform) {
		int idPlatform = platform.getIdPlatform();
		this.loggers.get(idPlatform).info(
				"Deployed the system {} on the platform {}", unit.getName(),
				platform.getName());
	}

	/**
	 * Pointcut for the creation of an e-scope.
	 */
	@Pointcut("execution(* addConnection(..)) && target(context) && args(definition)")
	void createConnection(CachedDefinition<?> definition, Contextual context) {
	}

	/**
	 * Pointcut for the creation of an s-scope.
	 */
	@Pointcut("execution(* acceptSynchronousConnection(..)) && target(context) && args(definition)")
	void createSynchronousConnection(CachedDefinition<?> definition,
			Contextual context) {
	}

	/**
	 * Pointcut for the creation of an asynchronous connection.
	 */
	@Pointcut("execution(* acceptAsynchronousConnection(..)) && target(context) && args(definition)")
	void createNewAsynchronousConnection(CachedDefinition<?> definition,
			Contextual context) {
	}

	/**
	 * Logs the creation of an e-scope CachedDefinition.
	 * 
	 * @param definition
	 *            the new e-scope CachedDefinition
	 * @param context
	 *            XSB platform context variable
	 */
	@Before("createConnection(definition, context)")
	public void beforeCreateConnection(CachedDefinition<?> definition,
			Contextual context) {
		int idPlatform = context.getIdPlatform();
		this.loggers
				.get(idPlatform)
				.info("Creates a connection for the definition {}",
						definition.getDefinition().getName());
	}

	/**
	 * Logs the creation of an s-scope CachedDefinition.
	 * 
	 * @param definition
	 *            the new s-scope CachedDefinition
	 * @param context
	 *            XSB platform context variable
	 */
	@Before("createSynchronousConnection(definition, context)")
	public void beforeCreateSynchronousConnection(
			CachedDefinition<?> definition, Contextual context) {
		int idPlatform = context.getIdPlatform();
		this.loggers
				.get(idPlatform)
				.info("Creates a synchronous connection for the definition {}",
						definition.getDefinition().getName());
	}

	/**
	 * Logs the creation of an new asynchronous CachedDefinition.
	 * 
	 * @param definition
	 *            the CachedDefinition
	 * @param context
	 *            XSB platform context variable
	 */
	@Before("createNewAsynchronousConnection(definition, context)")
	public void beforeCreateNewAsynchronousConnection(
			CachedDefinition<?> definition, Contextual context) {
		int idPlatform = context.getIdPlatform();
		this.loggers
				.get(idPlatform)
				.info("Creates an asynchronous connection for the definition {}",
						definition.getDefinition().getName());
	}

	/**
	 * Pointcut for the retrieval of an asynchronous connection.
	 */
	@Pointcut("withincode(* getAsynchronousConnection(..)) && this(context) && (call(* *..*HashMap.get(..)) && args(id))")
	void getAsynchronousConnection(String id, Contextual context) {
	}

	/**
	 * Pointcut for the retrieval of an s-scope.
	 */
	@Pointcut("execution(* getSynchronousConnection(..)) && target(context) && args(id)")
	void getSynchronousConnection(TSystemID id, Contextual context) {
	}

	/**
	 * Pointcut for the retrieval of an s-scope.
	 */
	@Pointcut("execution(* getSynchronousConnection(..)) && target(context) && args(handle)")
	void getSynchronousConnectionHandle(String handle, Contextual context) {
	}

	/**
	 * Logs the retrieval of an asynchronous connection.
	 * 
	 * @param id
	 *            the id of the retrieved asynchronous connection
	 * @param context
	 *            XSB platform context variable
	 */
	@Before("getAsynchronousConnection(id, context)")
	public void beforeGetAsynchronousConnection(String id, Contextual context) {
		// The id is the argument of the map lookup made inside getAsynchronousConnection, not an
		// argument of that method itself.
		this.loggers.get(context.getIdPlatform()).debug(
				"Gets the asynchronous connection with id {}", id);
	}

	/**
	 * Logs the retrieval of an s-scope.
	 * 
	 * @param id
	 *            the retrieved S-scope
	 * @param context
	 *            XSB platform context variable
	 */
	@Before("getSynchronousConnection(id, context)")
	public void beforeGetSynchronousConnection(TSystemID id, Contextual context) {
		// id.getId() is called directly, so a null TSystemID argument would fail inside the
		// advice.
		this.loggers.get(context.getIdPlatform()).debug(
				"Gets the synchronous connection with id {}", id.getId());
	}

	/**
	 * Logs the retrieval of an s-scope.
	 * 
	 * @param handle
	 *            the handle of the retrieved S-scope
	 * @param context
	 *            XSB platform context variable
	 */
	@Before("getSynchronousConnectionHandle(handle, context)")
	public void beforeGetSynchronousConnectionHandle(String handle,
			Contextual context) {
		this.loggers.get(context.getIdPlatform()).debug(
				"Gets the synchronous connection with the handle {}", handle);
	}

	/**
	 * Pointcut for the creation of a new thread handle.
	 */
	@Pointcut("call(* newThread(..)) && target(context) && (args(handle) && if())")
	public static boolean createNewThread(String handle, Contextual context) {
		return ifHandleNotEmptyForNewThread(handle, context);
	}

	/**
	 * Pointcut for the retrieval of a thread handle.
	 */
	@Pointcut("execution(* getThread(..)) && target(context) && (args(handle) && if())")
	public static boolean getThread(String handle, Contextual context) {
		return ifHandleNotEmptyForGetThread(handle, context);
	}

	/**
	 * Pointcut for the closing of a thread handle.
	 */
	@Pointcut("execution(* ExchangeBasedEngine.closeThread(..)) && args(thread)")
	void closeThread(ConnectionThread thread) {
	}

	/**
	 * Logs the creation of a new thread handle.
	 * 
	 * @param handle
	 *            the new handle
	 * @param context
	 *            XSB platform context variable
	 */
	@Before("createNewThread(handle, context)")
	public void beforeCreateNewThread(String handle, Contextual context) {
		// The logger lookup and call sit inside a try because an exception thrown from
		// before-advice would abort the advised newThread call. Failures are printed instead, so
		// thread creation still goes ahead.
		int idPlatform = 0;
		try {
			idPlatform = context.getIdPlatform();
			this.loggers.get(idPlatform).debug(
					"Creates a new thread with handle {}", handle);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Logs the retrieval of a thread handle.
	 * 
	 * @param handle
	 *            the retrieved handle
	 * @param context
	 *            XSB platform context variable
	 */
	@Before("getThread(handle, context)")
	public void beforeGetThread(String handle, Contextual context) {
		int idPlatform = context.getIdPlatform();
		this.loggers.get(idPlatform).debug("Gets the thread with handle {}",
				handle);
	}

	/**
	 * Logs the closing of a thread handle.
	 * 
	 * @param thread
	 *            the closed thread handle
	 */
	@Before("closeThread(thread)")
	public void beforeCloseThread(ConnectionThread thread) {
		// No context object is bound for closeThread, so the platform id is taken from the thread
		// itself.
		this.loggers.get(thread.getIdPlatform()).debug("Closes the thread {}",
				thread.getHandle());
	}

	/**
	 * Pointcut for the creation of scope resources.
	 */
	@Pointcut("execution(* HashScopeConnection.createResources(..)) && args(scopeId, subscopeId, direction, handle, thread)")
	void createScopeResources(TScopeID scopeId, TSubscopeID subscopeId,
			Direction direction, String handle, ConnectionThread thread) {
	}

	/**
	 * Pointcut for the destruction of scopes resource.
	 */
	@Pointcut("execution(* HashScopeConnection.closeResources(..)) && args(handle, thread)")
	void closeScopeResources(String handle, ConnectionThread thread) {
	}

	/**
	 * Pointcut for the creation of an exchange resource.
	 */
	@Pointcut("execution(* Platform+.createExchange(..)) && args(handle, thread, ..)")
	void createExchange(String handle, ConnectionThread thread) {
	}

	/**
	 * Pointcut for the registration of an exchange resource.
	 */
	@Pointcut("execution(* Platform+.registerExchange(..)) && args(handle, thread, ..)")
	void registerExchange(String handle, ConnectionThread thread) {
	}

	/**
	 * Pointcut for the retrieval of an exchange resource.
	 */
	@Pointcut("execution(* Platform+.getExchange(..)) && args(handle, thread, ..)")
	void getExchange(String handle, ConnectionThread thread) {
	}

	/**
	 * Pointcut for the deletion of an exchange ressource.
	 */
	@Pointcut("execution(* Platform+.unregisterExchange(..)) && args(handle, thread)")
	void unregisterExchange(String handle, ConnectionThread thread) {
	}

	@Before("registerExchange(handle, thread)")
	public void beforeRegisterExchange(String handle, ConnectionThread thread) {
		// The platform id and the thread handle both come from the ConnectionThread argument.
		this.loggers
				.get(thread.getIdPlatform())
				.debug("Thread {} register an exchange with the handle {}",
						thread.getHandle(), handle);
	}

	@Before("getExchange(handle, thread)")
	public void beforeGetExchange(String handle, ConnectionThread thread) {
		this.loggers
				.get(thread.getIdPlatform())
				.debug("Thread {} returns an exchange with the handle {}",
						thread.getHandle(), handle);
	}

	@Before("unregisterExchange(handle, thread)")
	public void beforeUnregisterExchange(String handle, ConnectionThread thread) {
		this.loggers
				.get(thread.getIdPlatform())
				.debug("Thread {} unregister the exchange with the handle {}",
						thread.getHandle(), handle);
	}

	/**
	 * Logs the creation of a scoped resource.
	 * 
	 * @param thread
	 *            the concerned thread
	 * @param handle
	 *            the reference to the resource
	 */
	@Before("createScopeResources(scopeId, subscopeId, direction, handle, thread)")
	public void beforeCreateScopeResources(TScopeID scopeId,
			TSubscopeID subscopeId, Direction direction, String handle,
			ConnectionThread thread) {
		// Builds the logged id from whichever ids are present. For example, scope "s1" with
		// subscope "s2" gives "s1,s2", and scope "s1" alone gives "s1". When scopeId is null,
		// subscopeId is used alone.
		String id = "";
		if (scopeId != null && subscopeId != null) {
			id = scopeId.getId() + "," + subscopeId.getId();
		} else if (scopeId != null) {
			id = scopeId.getId();
		} else {
			id = subscopeId.getId();
		}

		// Four placeholders, so the values go in one String array.
		this.loggers
				.get(thread.getIdPlatform())
				.debug("Thread {} creates scope resources for the id {} and the direction {} with the handle {}",
						new String[] { thread.getHandle(), id,
								direction.toString(), handle });
	}

	/**
	 * Logs the deletion of a scoped resource.
	 * 
	 * @param thread
	 *            the concerned thread
	 * @param handle
	 *            the reference to the resource
	 */
	@Before("closeScopeResources(handle, thread)")
	public void beforeCloseScopeResources(String handle, ConnectionThread thread) {
		this.loggers
				.get(thread.getIdPlatform())
				.debug("Thread {} closes the scope resources with the handle {}",
						thread.getHandle(), handle);
	}

	/**
	 * Logs the creation of an exchange resource.
	 * 
	 * @param thread
	 *            the concerned thread
	 * @param handle
	 *            the reference to the resource
	 */
	@Before("createExchange(handle, thread)")
	public void beforeCreateExchange(String handle, ConnectionThread thread) {
		this.loggers
				.get(thread.getIdPlatform())
				.debug("Thread {} creates an exchange with the handle {}",
						thread.getHandle(), handle);
	}

	/**
	 * Pointcut for the launching of a middleware primitive.
	 */
	@Pointcut("execution(* PrimitiveFactory.launch(..)) && args(prim, factory)")
	void launchMiddlewarePrimitive(MiddlewarePrimitive prim,
			PrimitiveFactory factory) {
	}

	/**
	 * Pointcut for the launching of a group of middleware primitives.
	 */
	@Pointcut("execution(* PrimitiveFactory.launch(..)) && args(prim, factory)")
	void launchMiddlewarePrimitives(MiddlewarePrimitive[] prim,
			PrimitiveFactory factory) {
	}

	/**
	 * Pointcut for the creation of a middleware thread of primitives execution.
	 */
	@Pointcut("execution(* *.createPrimitiveThread(..)) && args(handle, platform)")
	void createPrimitiveThread(String handle, Platform platform) {
	}

	/**
	 * Pointcut for the ending of a middleware thread of primitives execution.
	 */
	@Pointcut("execution(* *.endPrimitiveThread(..)) && args(handle, platform)")
	void endPrimitiveThread(String handle, Platform platform) {
	}

	/**
	 * Pointcut for the enqueuing of a primitive in a thread of execution.
	 */
	@Pointcut("execution(* addPrimitiveToExecutionThread(..)) && args(prim, handle, *)")
	void addPrimitive(MiddlewarePrimitive[] prim, String handle) {
	}

	/**
	 * Pointcut for the enqueuing of a middleware primitive as a pending
	 * request.
	 */
	@Pointcut("execution(* addPending(..)) && args(prim)")
	void addPendingPrimitive(MiddlewarePrimitive[] prim) {
	}

	/**
	 * Pointcut for logging the dequeuing of a middleware primitive from the
	 * pending requests.
	 */
	@Pointcut("execution(* removePending(..)) && args(prim)")
	void removePendingPrimitive(MiddlewarePrimitive[] prim) {
	}

	/**
	 * Pointcut for the launching of a middleware primitive.
	 */
	@Pointcut("execution(* performPrimitives(..)) && args(prim)")
	void performPrimitive(MiddlewarePrimitive[] prim) {
	}

	/**
	 * Logs the launching of a middleware primitive.
	 * 
	 * @param prim
	 *            the launched MiddlewarePrimitive
	 * @param factory
	 *            the concerned PrimitiveFactory
	 */
	@Before("launchMiddlewarePrimitive(prim, factory)")
	public void beforeLaunchMiddlewarePrimitive(MiddlewarePrimitive prim,
			PrimitiveFactory factory) {
		// Arrays.toString renders the id array in bracket form, for example [a, b].
		this.loggers.get(factory.getIdPlatform()).debug(
				"Launches on the platform the middleware primitive {}",
				Arrays.toString(prim.getIds()));
	}

	/**
	 * After advice, so it also logs when addPending throws. Only the first element of the array
	 * supplies the platform id and the ids, so the array must not be empty.
	 */
	@After("addPendingPrimitive(prim)")
	public void afterAddPendingPrimitive(MiddlewarePrimitive prim[]) {
		this.loggers.get(prim[0].getIdPlatform()).debug(
				"Added to the platform the middleware primitive {}",
				Arrays.toString(prim[0].getIds()));
	}

	/**
	 * Same as the pending add: only prim[0] is read, and the array must be non-empty.
	 */
	@After("removePendingPrimitive(prim)")
	public void afterRemovePendingPrimitive(MiddlewarePrimitive prim[]) {
		this.loggers.get(prim[0].getIdPlatform()).debug(
				"Removes from the platform the middleware primitive {}",
				Arrays.toString(prim[0].getIds()));
	}

	/**
	 * Logs the launching of a group of middleware primitives.
	 * 
	 * @param prim
	 *            the launched MiddlewarePrimitive group
	 * @param factory
	 *            the concerned PrimitiveFactory
	 */
	@Before("launchMiddlewarePrimitives(prim, factory)")
	public void beforeLaunchMiddlewarePrimitives(MiddlewarePrimitive[] prim,
			PrimitiveFactory factory) {
		// Only the ids of the first primitive in the group are printed, not those of every member.
		this.loggers.get(factory.getIdPlatform()).debug(
				"Launches on the platform the group of middleware primitives {}",
				Arrays.toString(prim[0].getIds()));
	}

	/**
	 * Logs the creation of a middleware primitive execution thread.
	 * 
	 * @param handle
	 *            the thread identifier
	 * @param platform
	 *            the concerned platform
	 */
	@Before("createPrimitiveThread(handle, platform)")
	public void beforeCreatePrimitiveThread(String handle, Platform platform) {
		this.loggers.get(platform.getIdPlatform()).debug(
				"creates a primitive execution thread with handle {}", handle);
	}

	/**
	 * Logs the ending of a middleware primitive execution thread.
	 * 
	 * @param handle
	 *            the thread identifier
	 * @param platform
	 *            the concerned platform
	 */
	@Before("endPrimitiveThread(handle, platform)")
	public void beforeEndPrimitiveThread(String handle, Platform platform) {
		this.loggers.get(platform.getIdPlatform()).debug(
				"Ends the primitive execution thread with handle {}", handle);
	}

	/**
	 * Logs the enqueuing of a primitive in a thread of execution.
	 * 
	 * @param prim
	 *            the enqueued primitive
	 * @param handle
	 *            the thread identifier
	 */
	@Before("addPrimitive(prim, handle)")
	public void beforeAddPrimitive(MiddlewarePrimitive prim[], String handle) {
		// The platform id comes from the first primitive, because this pointcut binds no context
		// or factory. The array must hold at least one element.
		this.loggers
				.get(prim[0].getIdPlatform())
				.debug("Add the primitive {} to the execution thread with handle {}",
						Arrays.toString(prim[0].getIds()), handle);
	}

	/**
	 * Pointcut for the sending of a One-way from an ESB connection.
	 */
	@Pointcut("execution(* ESBEngine+.sendIn(..)) && args(body, target, source, manager)")
	void sendIn(Document body, Object target, Object source,
			ESBCommunicationManager manager) {
	}

	/**
	 * Pointcut for the sending of a Two-way from an ESB connection.
	 */
	@Pointcut("execution(* ESBEngine+.sendInOut(..)) && args(body, target, source, manager)")
	void sendInOut(Document body, Object target, Object source,
			ESBCommunicationManager manager) {
	}

	/**
	 * Logs the sending of a One-way from an ESB connection.
	 * 
	 * @param body
	 *            the message body
	 * @param target
	 *            the target endpoint
	 * @param source
	 *            the source endpoint
	 * @param manager
	 *            the concerned ESB
	 */
	@Before("sendIn(body, target, source, manager)")
	public void beforeSendIn(Document body, Object target, Object source,
			ESBCommunicationManager manager) {
		// Serializing the body can throw IOException. The catch falls back to a message without
		// the body, so the send is still logged and the advice never throws into sendIn.
		try {
			// The message has three placeholders, so the values are passed as a single array
			// rather than as separate arguments.
			String values[] = { ExtendedDOMReader.toString(body),
					target.toString(), source.toString() };
			this.loggers
					.get(manager.getIdPlatform())
					.debug("Sends the One-Way message {} to the target endpoint {} from {}",
							values);

		} catch (IOException ex) {
			ex.printStackTrace();
			this.loggers
					.get(manager.getIdPlatform())
					.debug("Sends a One-Way message to the target endpoint {} from {}",
							target.toString(), source.toString());
		}
	}

	/**
	 * Logs the sending of a Two-way from an ESB connection.
	 * 
	 * @param body
	 *            the message body
	 * @param target
	 *            the target endpoint
	 * @param source
	 *            the source endpoint
	 * @param manager
	 *            the concerned ESB
	 */
	@Before("sendInOut(body, target, source, manager)")
	public void beforeSendInOut(Document body, Object target, Object source,
			ESBCommunicationManager manager) {
		// Same fallback as the one-way case. If the body cannot be serialized, only the endpoints
		// are logged.
		try {
			String values[] = { ExtendedDOMReader.toString(body),
					target.toString(), source.toString() };
			this.loggers
					.get(manager.getIdPlatform())
					.debug("Sends the Two-Way message {} to the target endpoint {} from {}",
							values);

		} catch (IOException ex) {
			ex.printStackTrace();
			this.loggers
					.get(manager.getIdPlatform())
					.debug("Sends a Two-Way message to the target endpoint {} from {}",
							target.toString(), source.toString());
		}
	}

	/**
	 * Logs the response of a Two-way from an ESB connection.
	 * 
	 * @param body
	 *            the request message body
	 * @param target
	 *            the target endpoint
	 * @param source
	 *            the source endpoint
	 * @param manager
	 *            the concerned ESB
	 * @param bodyResponse
	 *            the response message body
	 */
	@AfterReturning(pointcut = "sendInOut(body, target, source, manager)", returning = "bodyResponse")
	public void afterReturningSendInOut(Document body, Object target,
			Object source, ESBCommunicationManager manager,
			Document bodyResponse) {
		// The returned response document is logged, not the request body. Because this is
		// after-returning advice, a sendInOut that throws leaves no response entry.
		try {
			String values[] = { ExtendedDOMReader.toString(bodyResponse),
					target.toString(), source.toString() };
			this.loggers
					.get(manager.getIdPlatform())
					.debug("Received the Two-Way response message {} from the target endpoint {} to {}",
							values);

		} catch (IOException ex) {
			ex.printStackTrace();
			this.loggers
					.get(manager.getIdPlatform())
					.debug("Received a Two-Way response message from the target endpoint {} to {}",
							target.toString(), source.toString());
		}
	}

	/**
	 * Pointcut for the activation of an incoming request.
	 */
	@Pointcut("execution(* activateAsync(..)) && target(context) && args(*, handle)")
	void activateIncoming(String handle, Contextual context) {
	}

	/**
	 * Pointcut for the desactivation of an incoming request.
	 */
	@Pointcut("execution(* desactivateAsync(..)) && target(context) && args(handle)")
	void desactivateIncoming(String handle, Contextual context) {
	}

	@Before("desactivateIncoming(handle, context)")
	public void beforeDesactivateIncoming(String handle, Contextual context) {
		this.loggers
				.get(context.getIdPlatform())
				.debug("desactivate the asynchronous connection with the handle {}",
						handle);
	}

	@Before("activateIncoming(handle, context)")
	public void beforeActivateIncoming(String handle, Contextual context) {
		this.loggers
				.get(context.getIdPlatform())
				.debug("activates the asynchronous connection with handle {}",
						handle);
	}

	/**
	 * finalHandle is the value activateAsync returns. It is logged separately from the handle
	 * argument because the two may differ.
	 */
	@AfterReturning(pointcut = "activateIncoming(handle, context)", returning = "finalHandle")
	public void afterReturningActivateIncoming(String handle,
			Contextual context, String finalHandle) {
		this.loggers
				.get(context.getIdPlatform())
				.debug("Asynchronous connection activated with the handle {}",
						finalHandle);
	}

	/**
	 * Pointcut for commiting a thread.
	 */
	@Pointcut("(execution(protected void AbstractEngine.Commit(..))) && args(thread)")
	void commit(ConnectionThread thread) {
	}

	/**
	 * Matches only protected void Rollback methods on AbstractEngine, mirroring commit.
	 */
	@Pointcut("(execution(protected void AbstractEngine.Rollback(..))) && args(thread)")
	void rollback(ConnectionThread thread) {
	}

	@Before("commit(thread)")
	public void beforeCommit(ConnectionThread thread) {
		// The commit pointcut matches only protected void Commit methods on AbstractEngine.
		this.loggers.get(thread.getIdPlatform()).debug("Thread {} commits",
				thread.getHandle());
	}

	@Before("rollback(thread)")
	public void beforeRollback(ConnectionThread thread) {
		this.loggers.get(thread.getIdPlatform()).debug("Thread {} rollbacks",
				thread.getHandle());
	}

	/**
	 * The args order is doc, type, def. The advised fromDOM must take its parameters in that order
	 * for the bindings to line up.
	 */
	@Pointcut("(execution(* *.*DomManager.fromDOM(..))) && if() && args(doc, type, def)")
	public static boolean fromDOM(DOMElement doc, TArgument type, CachedDefinition def) {
		return ifDomTypeAndDefinitionPresent(doc, type, def);
	}

	@Pointcut("(execution(* *.*DomManager.toDOM(..))) && if()  && args(data, type, def)")
	public static boolean toDOM(Object data, TArgument type, CachedDefinition def) {
		return ifDataTypeAndDefinitionPresent(data, type, def);
	}

	/**
	 * Returns false only for the empty string. A null handle gives true, because "".equals(null)
	 * is false.
	 */
	public static final boolean ifHandleNotEmptyForNewThread(String handle,
			Contextual context) {
		if ("".equals(handle)) {
			return false;
		}
		return true;
	}

	/**
	 * Same rule as the new-thread check: only "" is rejected, and null passes.
	 */
	public static final boolean ifHandleNotEmptyForGetThread(String handle,
			Contextual context) {
		if ("".equals(handle)) {
			return false;
		}
		return true;
	}

	@Before("fromDOM(doc, type, def)")
	public void beforeFromDOM(DOMElement doc, TArgument type,
			CachedDefinition def, JoinPoint thisJoinPoint) {
		// The executing object is cast to Contextual, so any matched DomManager must implement
		// Contextual; otherwise the cast throws ClassCastException.
		int idPlatform = ((Contextual) thisJoinPoint.getThis())
				.getIdPlatform();
		this.loggers
				.get(idPlatform)
				.debug("Transforms data from DOM {} with type {} according to the definition {}",
						new String[] { doc.asXML(), type.getType().toString(),
								def.getId().getId() });
	}

	/**
	 * Returns false if any of the three arguments is null. beforeFromDOM dereferences all three,
	 * so a null in any of them would fail there.
	 */
	public static final boolean ifDomTypeAndDefinitionPresent(
			DOMElement doc, TArgument type, CachedDefinition def) {
		if (doc == null || type == null || def == null) {
			return false;
		}
		return true;
	}

	@Before("toDOM(data, type, def)")
	public void beforeToDOM(Object data, TArgument type, CachedDefinition def,
			JoinPoint thisJoinPoint) {
		int idPlatform = ((Contextual) thisJoinPoint.getThis())
				.getIdPlatform();
		this.loggers
				.get(idPlatform)
				.debug("Transforms data to DOM {} with type {} according to the definition {}",
						new String[] { data.toString(),
								type.getType().toString(),
								def.getId().getId() });
	}

	/**
	 * Same null rule as the DOM check, here for the data object that beforeToDOM calls toString
	 * on.
	 */
	public static final boolean ifDataTypeAndDefinitionPresent(Object data,
			TArgument type, CachedDefinition def) {
		if (data == null || type == null || def == null) {
			return false;
		}
		return true;
	}

	// Advises the extraction of a scope definition from the DL
	@Pointcut("execution(* getOperation(..)) && args(definition, scope)")
	void getOperationScope(CachedDefinition definition, TScopeID scope) {
	}

	/**
	 * After advice runs whether getOperation returns normally or throws, so the message appears in
	 * both cases. The target must be Contextual for the cast.
	 */
	@After("getOperationScope(definition, scope)")
	public void afterGetOperationScope(CachedDefinition definition,
			TScopeID scope, JoinPoint thisJoinPoint) {
		int idPlatform = ((Contextual) thisJoinPoint.getTarget())
				.getIdPlatform();
		this.loggers.get(idPlatform)
				.debug("Found the scope for the id {}", scope.getId());
	}
}
