package org.ow2.choreos.xsa.xsb.platforms.apis.generic;

/**
 * How Platform.execute schedules a batch: on a new thread kept under its handle (CREATE), on a
 * thread of its own (SINGLE), or appended to the thread under the handle (NEXT), which then ends
 * (END).
 */
public enum ThreadScheduling {
	CREATE, SINGLE, NEXT, END
}
