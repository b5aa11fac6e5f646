package org.ow2.choreos.xsa.xsb.platforms.apis.generic.synchronization;

/**
 * The state of a middleware primitive or of an execution thread.
 */
public enum Status {
	READY, IN_PROGRESS, FAILED, ABORTED
}
