package org.ow2.choreos.xsa.xsb.platforms.apis.generic.synchronization;

/**
 * A named point where threads wait until another notifies them with a value. A notification
 * given before the wait is kept, so the wait then returns at once; reset makes the next wait
 * block again.
 */
public class Synchronizer {

	protected String name;
	protected boolean notified = false;
	protected boolean value;

	public Synchronizer(String name) {
		this.name = name;
	}

	/**
	 * Keeps the value and wakes every waiter.
	 */
	public synchronized void notifyOn(boolean value) {
		this.value = value;
		this.notified = true;
		notifyAll();
	}

	/**
	 * Blocks until notified and returns the value notified.
	 */
	public synchronized boolean waitOn() {
		while (!notified) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return value;
			}
		}
		return value;
	}

	public synchronized void reset() {
		this.notified = false;
	}
}
