/*
 * Runs TestPrimitive batches on the platform's execution threads and checks their order, how each
 * scheduling mode registers or ends a thread, the failure path when a primitive aborts, and the
 * renaming of threads and pending keys. Two smaller tests cover Synchronizer keeping an early
 * notification and exchanges being reset when handed back to their pool.
 */
package org.ow2.choreos.xsa.xsb.platforms.apis.generic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.ow2.choreos.xsa.xsb.example.ExampleExchange;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.UnknownIdException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.primitives.MiddlewarePrimitive;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.synchronization.Status;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.synchronization.Synchronizer;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;

/**
 * Batches of primitives on execution threads, the pending registry and the pools.
 */
public class ExecutionTest extends PlatformTestCase {

	private TSystemID system = new TSystemID();

	@Before
	public void clearRuns() {
		system.setId("weather");
		// The list of runs is static and so shared by every test, hence it is cleared before each
		// one.
		TestPrimitive.ran.clear();
	}

	private TestPrimitive build(String id, String data) throws Exception {
		return (TestPrimitive) factory.build(TestPrimitive.class, id, system, data);
	}

	@Test
	public void runsBatchesInOrderWithCreateNextAndEnd() throws Exception {
		MiddlewarePrimitive[] first = { build("a1", "run"), build("a2", "run") };
		TestPrimitive next = build("b", "run");
		TestPrimitive end = build("c", "run");
		// CREATE registers the thread under h, NEXT and END queue more batches on it, and after
		// END it finishes and h is gone; the runs follow batch order: a1, a2, b, c.
		Thread thread = platform.execute(first, factory, ThreadScheduling.CREATE, "h");
		platform.execute(next, factory, ThreadScheduling.NEXT, "h");
		platform.execute(end, factory, ThreadScheduling.END, "h");
		thread.join(5000);

		assertEquals(Arrays.asList("a1", "a2", "b", "c"), TestPrimitive.ran);
		assertFalse(thread.isAlive());
		assertFalse(platform.executionThreads.containsKey("h"));
		assertTrue(platform.getPendingPrimitives().isEmpty());
		// All four primitives are back idle in the pool once their batches have run.
		assertEquals(4, factory.primitivesPool.getNumIdle(TestPrimitive.class));
	}

	@Test
	public void singleIsNeverRegistered() throws Exception {
		TestPrimitive held = build("held", "hold");
		Thread thread = platform.execute(held, factory, ThreadScheduling.SINGLE, "s");
		held.awaitStart();

		// A SINGLE thread gets no handle entry, so NEXT on s throws UnknownIdException, yet held
		// is still pending under its own id.
		assertFalse(platform.executionThreads.containsKey("s"));
		assertSame(held, platform.getPendingPrimitives("held")[0]);
		try {
			platform.execute(build("next", "run"), factory, ThreadScheduling.NEXT, "s");
			fail();
		} catch (UnknownIdException expected) {
		}
		// Stopping the held primitive is what lets the thread end.
		held.stopPrimitive();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void anAbortedPrimitiveEndsTheThreadAsFailed() throws Exception {
		Thread thread = platform.execute(new MiddlewarePrimitive[] { build("abort", "abort"),
				build("later", "run") }, factory, ThreadScheduling.CREATE, "h");
		thread.join(5000);

		assertFalse(thread.isAlive());
		// The first primitive aborts, so the thread ends FAILED and the second never runs; ran
		// stays empty, so the aborted one is not recorded either.
		assertEquals(Status.FAILED, ((Platform.PrimitiveExecution) thread).status);
		assertTrue(TestPrimitive.ran.isEmpty());
		assertFalse(platform.executionThreads.containsKey("h"));
		assertTrue(platform.getPendingPrimitives().isEmpty());
	}

	@Test
	public void renameAndUpdateKeyMoveAnEntryAndRefuseAnUnknownOne() throws Exception {
		TestPrimitive held = build("held", "hold");
		Thread thread = platform.execute(held, factory, ThreadScheduling.CREATE, "old");

		platform.renameThreadExecution("old", "new");
		assertSame(thread, platform.executionThreads.get("new"));
		assertFalse(platform.executionThreads.containsKey("old"));
		try {
			platform.renameThreadExecution("old", "other");
			fail();
		} catch (UnknownIdException expected) {
		}

		assertArrayEquals(new MiddlewarePrimitive[] { held },
				platform.updatePendingPrimitiveKey("held", "moved"));
		assertSame(held, platform.getPendingPrimitives("moved")[0]);
		assertNull(platform.getPendingPrimitives().get("held"));
		try {
			platform.updatePendingPrimitiveKey("held", "other");
			fail();
		} catch (UnknownIdException expected) {
		}

		// Waits for held to start before stopping it, then an END batch under the new handle ends
		// the thread.
		held.awaitStart();
		held.stopPrimitive();
		platform.execute(build("end", "run"), factory, ThreadScheduling.END, "new");
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void aNotificationBeforeTheWaitIsKept() throws Exception {
		final Synchronizer synchronizer = new Synchronizer("test");
		// The notification comes first, so waitOn returns true at once without blocking.
		synchronizer.notifyOn(true);
		assertTrue(synchronizer.waitOn());

		// After reset, waitOn blocks until the other thread notifies, and then returns false.
		synchronizer.reset();
		new Thread() {
			@Override
			public void run() {
				synchronizer.notifyOn(false);
			}
		}.start();
		assertFalse(synchronizer.waitOn());
	}

	@Test
	public void anExchangeHandedBackIsReset() throws Exception {
		factory.init();
		ExampleExchange exchange = factory.exchangePool.borrowObject();
		exchange.setData("used");
		factory.exchangePool.returnObject(exchange);

		// The exchange was the only idle one, so borrowing again gives the same object back, whose
		// data the reset on return has cleared.
		assertSame(exchange, factory.exchangePool.borrowObject());
		assertNull(exchange.getData());
	}
}
