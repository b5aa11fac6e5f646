package org.ow2.choreos.xsa.xsb.specifications.parsers.dl.utils;

import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TDefinition;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TOperation;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;

/**
 * A parsed definition of a system, with what the platform asks of it worked out once: whether
 * some operation is synchronous and whether some is not.
 */
public class CachedDefinition<T extends TDefinition> {

	protected T definition;
	protected boolean synchronous = false;
	protected boolean asynchronous = false;

	public CachedDefinition(T definition) {
		this.definition = definition;
		for (TOperation operation : definition.getOperation()) {
			if (operation.isSynchronous())
				this.synchronous = true;
			else
				this.asynchronous = true;
		}
	}

	public T getDefinition() {
		return definition;
	}

	public TSystemID getId() {
		return definition.getSystemID();
	}

	public boolean hasSynchronous() {
		return synchronous;
	}

	public boolean hasAsynchronous() {
		return asynchronous;
	}
}
