package org.ow2.choreos.xsa.xsb.platforms.apis.generic.connections;

/**
 * The direction of the resources of a scope: incoming or outgoing.
 */
public enum Direction {
	IN, OUT
}
