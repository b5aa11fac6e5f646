package org.ow2.choreos.xsa.xsb.platforms.apis.generic.primitives;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.Contextual;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.synchronization.Status;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.synchronization.Synchronizer;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;

/**
 * A primitive of a middleware that a platform runs on its execution threads. It starts READY, and
 * notifies its end primitive when it ends, which the thread that runs it waits for.
 */
public abstract class MiddlewarePrimitive extends Contextual {

	protected Status status = Status.READY;
	protected Synchronizer endPrimitive = new Synchronizer("end primitive");

	public MiddlewarePrimitive(int idPlatform) {
		super(idPlatform);
	}

	/**
	 * The ids under which the platform keeps the primitive while it is pending.
	 */
	public abstract String[] getIds();

	/**
	 * Whether the primitive belongs to the system.
	 */
	public abstract boolean isRelatedTo(TSystemID systemId);

	/**
	 * Starts the primitive and returns its status; ABORTED makes its batch fail.
	 */
	public abstract Status execute() throws ChoreosException;

	public abstract void stopPrimitive() throws ChoreosException;

	public Status getStatus() {
		return status;
	}

	public Synchronizer getEndPrimitive() {
		return endPrimitive;
	}
}
