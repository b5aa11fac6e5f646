package org.ow2.choreos.xsa.xsb.example;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.primitives.MiddlewarePrimitive;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.synchronization.Status;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;

/**
 * The example middleware's primitive: it runs for a system by printing the data of its exchange,
 * and ends at once.
 */
public class ExamplePrimitive extends MiddlewarePrimitive {

	protected String[] ids;
	protected TSystemID system;
	protected ExampleExchange exchange;

	public ExamplePrimitive(int idPlatform) {
		super(idPlatform);
	}

	/**
	 * Readies the primitive, new or taken again from the pool, for a run.
	 */
	public void prepare(String id, TSystemID system, ExampleExchange exchange) {
		this.ids = new String[] { id };
		this.system = system;
		this.exchange = exchange;
		this.status = Status.READY;
		this.endPrimitive.reset();
	}

	@Override
	public String[] getIds() {
		return ids;
	}

	@Override
	public boolean isRelatedTo(TSystemID systemId) {
		return this.system.getId().equals(systemId.getId());
	}

	@Override
	public Status execute() {
		this.status = Status.IN_PROGRESS;
		System.out.println("  ran " + ids[0] + " for " + system.getId() + ": "
				+ exchange.getData());
		this.endPrimitive.notifyOn(true);
		return this.status;
	}

	@Override
	public void stopPrimitive() throws ChoreosException {
		this.status = Status.ABORTED;
		this.endPrimitive.notifyOn(false);
	}

	public ExampleExchange getExchange() {
		return exchange;
	}
}
