package org.ow2.choreos.xsa.xsb.platforms.apis.generic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ow2.choreos.xsa.xsb.example.ExamplePrimitive;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.synchronization.Status;

/**
 * An example primitive that records each run in order; with the data "hold" it starts and ends
 * only when stopped, and with "abort" it aborts.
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
		if ("hold".equals(exchange.getData()))
			return this.status = Status.IN_PROGRESS;
		ran.add(ids[0]);
		return super.execute();
	}

	/**
	 * Waits until the primitive has started.
	 */
	public void awaitStart() throws InterruptedException {
		for (int i = 0; i < 500 && status != Status.IN_PROGRESS; i++)
			Thread.sleep(10);
	}
}
