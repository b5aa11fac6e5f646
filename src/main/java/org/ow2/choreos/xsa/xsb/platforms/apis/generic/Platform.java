/*
 * Deploys service units onto an ESB and runs batches of middleware primitives on worker threads
 * for one platform. deploySystem opens the unit's connections, registers it with the ESB manager
 * and starts its choreography, undoing the finished steps if a later one throws. undeploySystem
 * stops the unit's pending primitives and reverses those steps, and stop does this for every
 * deployed unit. execute either starts a PrimitiveExecution thread or queues a batch on one
 * already registered under a handle. While a batch runs it is listed in pendingPrimitives, and
 * afterwards its primitives go back to the factory's pool.
 */
package org.ow2.choreos.xsa.xsb.platforms.apis.generic;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.bind.JAXBException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.connections.AsynchronousConnectionManager;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.connections.ConnectionManager;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.connections.SynchronousConnectionManager;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb.ChoreosServiceUnit;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb.ESBCommunicationManager;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.ChoreosInternalException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.UnknownIdException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.primitives.MiddlewarePrimitive;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.synchronization.Status;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.synchronization.Synchronizer;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TScopeID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSubscopeID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils.CachedDefinition;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TCoupling;

public abstract class Platform<D extends CachedDefinition<?>> extends
		Contextual {

	/**
	 * Starts null and must be set through setESBCommManager before deploySystem, undeploySystem or
	 * getCoupling, which all dereference it.
	 */
	protected ESBCommunicationManager ESBCommManager = null;
	protected ConcurrentHashMap<String, D> handledSystems;
	/**
	 * Keyed by unit name, so a given name can be deployed only once until it is undeployed.
	 */
	protected ConcurrentHashMap<String, ChoreosServiceUnit<D, ?>> deployedUnits = new ConcurrentHashMap<String, ChoreosServiceUnit<D, ?>>();
	protected String name;
	/**
	 * A batch is stored once under every id that its first primitive reports, so the same array
	 * can be reached through several keys.
	 */
	protected ConcurrentHashMap<String, MiddlewarePrimitive[]> pendingPrimitives = new ConcurrentHashMap<String, MiddlewarePrimitive[]>();
	/**
	 * Holds only threads that still accept more batches; threads started with SINGLE are never
	 * entered here.
	 */
	protected ConcurrentHashMap<String, PrimitiveExecution> executionThreads = new ConcurrentHashMap<String, PrimitiveExecution>();

	/**
	 * Grows by one entry per constructed platform, in construction order, which is the index
	 * getInstance expects.
	 */
	protected static ArrayList<Platform> instance = new ArrayList<Platform>();
	
	/**
	 * A null or empty name falls back to the object's toString().
	 */
	protected Platform(String name, int idPlatform) {
		super(idPlatform);
		this.handledSystems = new ConcurrentHashMap<String, D>();
		if ((name == null) || (name.equals("")))
			this.name = this.toString();
		else
			this.name = name;
		// The platform is listed before any subclass constructor body runs.
		instance.add(this);
	}

	public abstract D parseDefinition(File definition) throws JAXBException;
	
	/**
	 * A duplicate unit name is rejected before any connection or ESB state is touched.
	 */
	public <D1 extends TSystemID, D2 extends TScopeID, D3 extends TSubscopeID> void deploySystem(
			ChoreosServiceUnit<D, ?> unit) throws ChoreosException,
			JAXBException, TransformerFactoryConfigurationError,
			TransformerException {
		String name = unit.getName();
		if (this.deployedUnits.containsKey(name))
			throw new ChoreosInternalException(
					"The platform has already deployed a unit with the name "
							+ name);

		CachedDefinition definition = unit.getSystem().getDefinition();
		// getInstance may return null, in which case the generic connection step is skipped here
		// and in the cleanup below.
		ConnectionManager manager = ConnectionManager
				.getInstance(this.idPlatform);
		if (manager != null) {
			manager.addConnection(definition);
		}
		
		// Each flag records a finished step, so the finally block undoes only what actually
		// happened.
		boolean synchronous = false;
		boolean asynchronous = false;
		boolean registered = false;
		boolean deployed = false;
		try {
			if (definition.hasSynchronous()) {
				SynchronousConnectionManager.getInstance(this.idPlatform).
					acceptSynchronousConnection(definition);
				synchronous = true;
			}

			if (definition.hasAsynchronous()) {
				AsynchronousConnectionManager.getInstance(this.idPlatform).
					acceptAsynchronousConnection(definition);
				asynchronous = true;
			}

			this.ESBCommManager.registerServiceUnit(unit);
			registered = true;
			this.ESBCommManager.initChoreography(unit);

			// The unit is recorded only after every step succeeded, so a failed deployment leaves
			// its name free and can be retried.
			this.deployedUnits.put(unit.getName(),  unit);
			deployed = true;
		} finally {
			// Whatever fails, what was done above is undone in the order of undeploySystem
			// before the exception goes on: the unit leaves the ESB, and the connections it
			// was given are closed and removed.
			if (!deployed) {
				if (registered)
					this.ESBCommManager.unregisterServiceUnit(unit);
				if (synchronous)
					SynchronousConnectionManager.getInstance(this.idPlatform).
						closeSynchronousConnection(definition.getId());
				if (asynchronous)
					AsynchronousConnectionManager.getInstance(this.idPlatform).
						closeAsynchronousConnection(definition.getId());
				if (manager != null)
					manager.removeConnection(definition.getId());
			}
		}
	}

	/**
	 * The name is removed before any teardown step, so a second call for the same unit throws even
	 * if a later step here failed.
	 */
	public void undeploySystem(ChoreosServiceUnit<D, ?> unit)
			throws ChoreosException, JAXBException {
		String name = unit.getName();
		if (!this.deployedUnits.containsKey(name))
			throw new ChoreosInternalException("The unit " + name
					+ " is not deployed on the platform");
		this.deployedUnits.remove(name);

		CachedDefinition definition = unit.getSystem().getDefinition();
		TSystemID id = definition.getId();
		// Pending batches tied to this system are stopped first, before the ESB side and the
		// connections are torn down.
		terminatePrimitives(id);

		this.ESBCommManager.terminateChoreography(unit);
		this.ESBCommManager.unregisterServiceUnit(unit);

		if (definition.hasSynchronous())
			SynchronousConnectionManager.getInstance(this.idPlatform).
				closeSynchronousConnection(id);

		if (definition.hasAsynchronous())
			AsynchronousConnectionManager.getInstance(this.idPlatform).
				closeAsynchronousConnection(id);

		ConnectionManager manager = ConnectionManager
				.getInstance(this.idPlatform);
		if (manager != null) {
			manager.removeConnection(id);
		}
	}

	/**
	 * Matching keys are collected in a first pass and removed in a second, so the map is not
	 * changed while its entries are being scanned.
	 */
	protected void terminatePrimitives(TSystemID systemId) {
		ArrayList<String> pendings = new ArrayList<String>();
		for (Map.Entry<String, MiddlewarePrimitive[]> pending : this.pendingPrimitives
				.entrySet()) {
			MiddlewarePrimitive[] prim = pending.getValue();
			if (prim[0].isRelatedTo(systemId))
				pendings.add(pending.getKey());
		}
		for (String key : pendings) {
			MiddlewarePrimitive[] prim = this.pendingPrimitives.remove(key);
			// remove returns null when the running thread has already removed that key through
			// removePending.
			if (prim != null)
				for (MiddlewarePrimitive current : prim) {
					// A primitive that fails to stop does not keep the rest of its batch running.
					try {
						// Primitives still in READY state are not stopped.
						if(current.getStatus() != Status.READY)
							current.stopPrimitive();
					} catch (ChoreosException e) {
						e.printStackTrace();
					}
				}
		}
	}

	/**
	 * CREATE starts a registered thread for later NEXT or END batches. SINGLE runs one batch on an
	 * unregistered thread. NEXT queues a batch and keeps the thread waiting for more, and END
	 * queues the final one. NEXT and END throw UnknownIdException for an unknown handle.
	 */
	public Thread execute(MiddlewarePrimitive[] primitive,
			PrimitiveFactory factory, ThreadScheduling schedule, String handle)
			throws ChoreosException {
		switch (schedule) {
		case CREATE:
			return createThread(primitive, factory, false, handle);
		case SINGLE:
			return createThread(primitive, factory, true, handle);
		case NEXT:
			return addPrimitiveToExecutionThread(primitive, handle, false);
		case END:
			return addPrimitiveToExecutionThread(primitive, handle, true);
		default:
			break;
		}
		return null;
	}

	public Thread execute(MiddlewarePrimitive primitive,
			PrimitiveFactory factory, ThreadScheduling schedule, String handle)
			throws ChoreosException {
		// A single primitive is run as a one-element batch.
		MiddlewarePrimitive[] prim = new MiddlewarePrimitive[1];
		prim[0] = primitive;
		return this.execute(prim, factory, schedule, handle);
	}

	/**
	 * Only the map key changes; the thread keeps the handle it was created with. An unknown old
	 * handle throws before the map is touched.
	 */
	public void renameThreadExecution(String oldHandle, String newHandle)
			throws UnknownIdException {
		PrimitiveExecution exec = this.getExecutionThread(oldHandle);
		this.executionThreads.remove(oldHandle);
		this.executionThreads.put(newHandle, exec);
	}

	protected PrimitiveExecution getExecutionThread(String handle)
			throws UnknownIdException {
		PrimitiveExecution exec = this.executionThreads.get(handle);
		if (exec == null) {
			throw new UnknownIdException(
					"There is no execution thread for the handle " + handle);
		}

		return exec;
	}

	protected Thread createThread(MiddlewarePrimitive[] primitive,
			PrimitiveFactory factory, boolean endAfter, String handle) {
		PrimitiveExecution th = new PrimitiveExecution(primitive, factory,
				endAfter, handle);
		// The thread is registered before it starts, so a NEXT call made right afterwards can find
		// it.
		if (!endAfter)
			executionThreads.put(handle, th);
		th.start();
		return th;
	}

	protected Thread addPrimitiveToExecutionThread(
			MiddlewarePrimitive[] primitive, String handle, boolean endAfter)
			throws UnknownIdException {
		PrimitiveExecution execution = this.getExecutionThread(handle);
		execution.addPrimitive(primitive, endAfter);
		return execution;
	}

	protected void endThread(String handle) {
		if (handle != null)
			executionThreads.remove(handle);
	}

	/**
	 * The ids come from the first primitive alone, and a later batch with the same id replaces the
	 * earlier entry.
	 */
	protected void addPending(MiddlewarePrimitive[] primitives) {
		String[] ids = primitives[0].getIds();
		for (String id : ids)
			pendingPrimitives.put(id, primitives);
	}

	protected void removePending(MiddlewarePrimitive[] primitives) {
		String[] ids = primitives[0].getIds();
		for (String id : ids)
			pendingPrimitives.remove(id);
	}

	/**
	 * Every primitive is started in order before any is waited on. If b in batch [a, b, c] returns
	 * ABORTED, a has started, c never starts and nothing is waited on.
	 */
	protected void performPrimitives(MiddlewarePrimitive[] primitive)
			throws ChoreosException {
		for (MiddlewarePrimitive current : primitive) {
			Status result = current.execute();
			if (result == Status.ABORTED) {
				throw new ChoreosInternalException();
			}
		}

		for (MiddlewarePrimitive current : primitive) {
			current.getEndPrimitive().waitOn();
		}
	}

	protected void releasePrimitive(MiddlewarePrimitive[] primitives,
			PrimitiveFactory factory) {
		// Pool errors are ignored so that each primitive still gets its release attempt.
		for (MiddlewarePrimitive current : primitives) {
			try {
				factory.release(current);
			} catch (ChoreosInternalException ex) {

			}
		}
	}

	public ESBCommunicationManager<D, ?> getESBCommManager() {
		return ESBCommManager;
	}

	public ConcurrentHashMap<String, D> getHandledSystems() {
		return handledSystems;
	}

	public String getName() {
		return name;
	}

	public TCoupling getCoupling() {
		return this.ESBCommManager.getCoupling();
	}

	/**
	 * Any id that the batch registered in addPending finds the same array.
	 */
	public MiddlewarePrimitive[] getPendingPrimitives(String handle)
			throws UnknownIdException {
		MiddlewarePrimitive[] result = pendingPrimitives.get(handle);
		if (result == null)
			throw new UnknownIdException("Unknown id " + handle
					+ " in the registry of pending primitives");
		return result;
	}

	public ConcurrentHashMap<String, MiddlewarePrimitive[]> getPendingPrimitives() {
		return pendingPrimitives;
	}

	public void setESBCommManager(
			ESBCommunicationManager<D, ?> eSBCommManager) {
		ESBCommManager = eSBCommManager;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void start() throws ChoreosInternalException {
	}

	/**
	 * Iterating the ConcurrentHashMap view while undeploySystem removes entries is allowed by its
	 * weakly consistent iterators. A failing unit is logged and the others are still undeployed.
	 */
	public void stop() throws ChoreosInternalException {
		for (ChoreosServiceUnit unit : this.deployedUnits.values()) {
			try {
				undeploySystem(unit);
			} catch (ChoreosException e) {
				e.printStackTrace();
			} catch (JAXBException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only this one key moves; any other ids of the same batch keep their entries.
	 */
	public MiddlewarePrimitive[] updatePendingPrimitiveKey(String oldKey,
			String newKey) throws UnknownIdException {
		MiddlewarePrimitive[] primitive = pendingPrimitives.remove(oldKey);
		if (primitive == null)
			throw new UnknownIdException("Unknown id " + oldKey
					+ " in the register of pending primitives");
		this.pendingPrimitives.put(newKey, primitive);
		return primitive;
	}

	/**
	 * Worker thread that drains a queue of batches, blocking on waitForNext between batches while
	 * waitForNextPrim is true.
	 */
	protected class PrimitiveExecution extends Thread {
		protected ConcurrentLinkedQueue<MiddlewarePrimitive[]> primitives = new ConcurrentLinkedQueue<MiddlewarePrimitive[]>();
		protected PrimitiveFactory factory;
		protected boolean waitForNextPrim = true;
		protected Synchronizer waitForNext = new Synchronizer("wait for next prim");
		protected String handle;
		protected Status status = Status.READY;

		/**
		 * The first batch is marked pending at construction, before the thread starts.
		 */
		public PrimitiveExecution(MiddlewarePrimitive[] primitive,
				PrimitiveFactory factory, boolean endAfter, String handle) {
			primitives.add(primitive);
			this.factory = factory;
			this.waitForNextPrim = !endAfter;
			this.handle = handle;
			addPending(primitive);
		}

		public void addPrimitive(MiddlewarePrimitive[] primitive,
				boolean endAfter) {
			// The batch is pending before it is queued, so the thread cannot run and remove it
			// before it is registered.
			addPending(primitive);
			primitives.add(primitive);
			// endAfter true makes this the last batch, so the thread will not wait after running
			// it.
			this.waitForNextPrim = !endAfter;
			this.waitForNext.notifyOn(false);
		}

		public String getHandle() {
			return handle;
		}

		@Override
		public void run() {
			this.status = Status.IN_PROGRESS;
			do {
				MiddlewarePrimitive[] primitive = this.primitives.poll();

				try {
					performPrimitives(primitive);
				} catch (ChoreosException e) {
					e.printStackTrace();
					// A failure ends the loop after this batch, so batches already queued are not
					// run.
					this.waitForNextPrim = false;
					this.status = Status.FAILED;
				} finally {
					// Pending removal and pool release happen whether the batch succeeded or
					// failed.
					removePending(primitive);
					releasePrimitive(primitive, this.factory);
				}

				if (this.waitForNextPrim) {
					// addPrimitive queues before signalling, so after waking the queue is
					// non-empty and the loop continues.
					this.waitForNext.waitOn();
					waitForNext.reset();
				}
			} while (!this.primitives.isEmpty()
					&& this.status == Status.IN_PROGRESS);

			// Threads created with SINGLE have no entry here, so the removal has nothing to do for
			// them.
			endThread(this.handle);
		}

		public void setWaitForNextPrim(boolean wait) {
			this.waitForNextPrim = wait;
		}

		public Synchronizer getWaitForNext() {
			return waitForNext;
		}

	}
	
	/**
	 * Unchecked cast; an index outside the list throws IndexOutOfBoundsException.
	 */
	public static <D extends CachedDefinition<?>> Platform<D> getInstance(int index) {
		return (Platform<D>) instance.get(index);
	}

	public static void clearInstances() {
		instance.clear();
	}
}
