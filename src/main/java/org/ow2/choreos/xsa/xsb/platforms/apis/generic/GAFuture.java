package org.ow2.choreos.xsa.xsb.platforms.apis.generic;

import java.util.concurrent.Future;

import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.GaMessage;

/**
 * The pending result of an interpreted GA primitive: the GA message that answers it.
 */
public interface GAFuture extends Future<GaMessage> {
}
