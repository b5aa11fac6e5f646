/*
 * Interprets GA primitives for the example middleware. A post becomes an ExamplePrimitive built by
 * the shared ExampleFactory, run on its own thread by the platform registered under this
 * interpreter's id, and tracked by a ThreadFuture. Every other kind of primitive is refused with
 * NotAllowedPrimitiveException. The callback and notification-policy maps inherited from
 * GAPrimitiveInterpreter are exposed so that ExampleMain can print them after definitions are
 * added.
 */
package org.ow2.choreos.xsa.xsb.example;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.Callback;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.GAFuture;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.GAPrimitiveInterpreter;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.Platform;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.ThreadScheduling;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.ChoreosException;
import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.NotAllowedPrimitiveException;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TPolicy;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.GaMessage;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TEndGet;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TEndGetAsync;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TGetAsync;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TGetSync;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TPost;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TScope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.TSetupGet;

/**
 * The example middleware's GA interpreter: it runs posts, each as a primitive of the system that
 * its scope names, and refuses every other GA primitive.
 */
public class ExampleInterpreter extends GAPrimitiveInterpreter<ExampleDefinition> {

	protected ExampleFactory factory;

	public ExampleInterpreter(ExampleFactory factory, int idPlatform) {
		super(ExampleDefinition.class, idPlatform);
		this.factory = factory;
	}

	/**
	 * Runs the post on a thread of its own, on the platform found by this interpreter's platform
	 * id.
	 */
	@Override
	public GAFuture interpret(TPost postMsg, String idOperation)
			throws ChoreosException {
		TScope scope = postMsg.getScope();
		// The system id comes from the definition that the post's mainscope resolves to, so the
		// primitive runs for that system and isRelatedTo matches it.
		TSystemID system = getSystem(scope.getMainscope()).getDefinition().getId();
		String data = "a post";
		// Without a subscope the data stays "a post"; with a subscope whose id is s1 it becomes "a
		// post on the scope s1".
		if (scope.getSubscope() != null)
			data += " on the scope " + getScopeId(scope.getSubscope()).getId();
		ExamplePrimitive primitive = factory.build(ExamplePrimitive.class,
				idOperation, system, data);
		// Execute with SINGLE returns the thread that runs just this primitive, and the
		// ThreadFuture waits on that thread.
		Platform<ExampleDefinition> platform = Platform.getInstance(idPlatform);
		return new ThreadFuture(platform.execute(primitive, factory,
				ThreadScheduling.SINGLE, idOperation));
	}

	@Override
	public GAFuture interpret(TEndGet getMsg, String idOperation)
			throws NotAllowedPrimitiveException {
		throw new NotAllowedPrimitiveException("The example platform runs posts only");
	}

	@Override
	public GAFuture interpret(TGetSync getMsg, String idOperation)
			throws NotAllowedPrimitiveException {
		throw new NotAllowedPrimitiveException("The example platform runs posts only");
	}

	@Override
	public GAFuture interpret(TSetupGet sgMsg, String idOperation)
			throws NotAllowedPrimitiveException {
		throw new NotAllowedPrimitiveException("The example platform runs posts only");
	}

	@Override
	public GAFuture interpret(TGetAsync getAsync, String idOperation)
			throws NotAllowedPrimitiveException {
		throw new NotAllowedPrimitiveException("The example platform runs posts only");
	}

	@Override
	public GAFuture interpret(TEndGetAsync endGetAsync, String idOperation)
			throws NotAllowedPrimitiveException {
		throw new NotAllowedPrimitiveException("The example platform runs posts only");
	}

	public HashMap<String, Callback> getCallbacks() {
		return callbacks;
	}

	public HashMap<String, TPolicy> getNotificationPolicies() {
		return notificationPolicies;
	}

	/**
	 * The future of a post: done when the thread that runs it has ended. A post gets no answer,
	 * so its GA message is null.
	 */
	protected static class ThreadFuture implements GAFuture {

		protected Thread thread;

		public ThreadFuture(Thread thread) {
			this.thread = thread;
		}

		/**
		 * Cancelling is not supported: this class never interrupts the thread, and the call
		 * reports false.
		 */
		public boolean cancel(boolean mayInterruptIfRunning) {
			return false;
		}

		public boolean isCancelled() {
			return false;
		}

		/**
		 * Polls the thread without blocking; get is the blocking counterpart.
		 */
		public boolean isDone() {
			return !thread.isAlive();
		}

		/**
		 * Blocks until the thread ends. The null result stands for the post's lack of an answer,
		 * and the result is null whatever the primitive did.
		 */
		public GaMessage get() throws InterruptedException {
			thread.join();
			return null;
		}

		public GaMessage get(long timeout, TimeUnit unit)
				throws InterruptedException, TimeoutException {
			// timedJoin waits at most the given time, and not at all when the timeout is zero or
			// negative, so a thread still running afterwards yields TimeoutException.
			unit.timedJoin(thread, timeout);
			if (thread.isAlive())
				throw new TimeoutException();
			return null;
		}
	}
}
