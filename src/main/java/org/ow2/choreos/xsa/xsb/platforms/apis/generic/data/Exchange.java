package org.ow2.choreos.xsa.xsb.platforms.apis.generic.data;

/**
 * A pooled exchange that carries a primitive's data of type IO; it is reset when handed back to
 * its pool.
 */
public interface Exchange<IO> {

	void reset();
}
