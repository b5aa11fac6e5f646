package org.ow2.choreos.xsa.xsb.platforms.apis.generic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ow2.choreos.xsa.xsb.example.ExamplePrimitive;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.ChoreosInternalException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.synchronization.Status;

/**
 * An example primitive that records each run in order; with the data "hold" it starts and ends
 * only when stopped, with "hold and refuse to stop" it also throws when stopped, and with "abort"
 * it aborts.
 */
public class TestPrimitive extends ExamplePrimitive {

	public static final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

	public TestPrimitive(int idPlatform) {
		super(idPlatform);
	}

	@Override
	public Status execute() {
		if ("abort".equals(exchange.getData()))
			return this.status = Status.ABORTED;
		if (exchange.getData().startsWith("hold"))
			return this.status = Status.IN_PROGRESS;
		ran.add(ids[0]);
		return super.execute();
	}

	@Override
	public void stopPrimitive() throws ChoreosException {
		super.stopPrimitive();
		if ("hold and refuse to stop".equals(exchange.getData()))
			throw new ChoreosInternalException("refused");
	}

	/**
	 * Waits until the primitive has started.
	 */
	public void awaitStart() throws InterruptedException {
		for (int i = 0; i < 500 && status != Status.IN_PROGRESS; i++)
			Thread.sleep(10);
	}
}
