package org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.exceptions.UnknownIdException;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TMainscope;

/**
 * A repository for object representations of remote systems.
 */
public class RemoteSystemManager<E> {

    /**
     * Compared by reference identity, so two distinct but equal TMainscope objects get separate
     * entries; the other maps compare keys with equals and hashCode.
     */
    protected IdentityHashMap<TMainscope, ChoreosRemoteSystem<E>> references;
    protected HashMap<TMainscope, ChoreosRemoteSystem<E>> remotes;
    /**
     * For each mainscope, the units consuming it; the same unit may appear more than once.
     */
    protected HashMap<TMainscope, ArrayList<ChoreosServiceUnit<?, E>>> used;
    protected HashMap<String, TMainscope> handles;

    public RemoteSystemManager() {
	references = new IdentityHashMap<TMainscope, ChoreosRemoteSystem<E>>();
	remotes = new HashMap<TMainscope, ChoreosRemoteSystem<E>>();
	used = new HashMap<TMainscope, ArrayList<ChoreosServiceUnit<?, E>>>();
	handles = new HashMap<String, TMainscope>();
    }

    /**
     * Add a known remote system to this manager.
     * <p/>
     * A remote system can be considered a "know system" when it can be mapped
     * by some mainscope (system id).
     * <p/>
     * If this remote or gadl definition for the mainscope system is already
     * known, the instance will be recalled internally, but the references list
     * will still contain all mainscope references. This way, if one of the
     * service units for this same gadl is parted and other service units still
     * share the gadl, it is still possible to recall it from the unpartedUnit.
     * If two remotes are compatible (share the same GADL and endpoint but have
     * a different name), it is still possible to find both by the different
     * names.
     * 
     * @param remoteSystem
     *            The newly created remote.
     * @param usedUnit
     *            The unit which this remote system is consumed by.
     */
    public void registerRemoteSystem(final ChoreosRemoteSystem<E> remoteSystem, final ChoreosServiceUnit<?, E> usedUnit) {
	// The remote must carry a GADL definition; every map here is keyed by its mainscope.
	final TMainscope mainscope = remoteSystem.getDefinition().getDefinition().getMainscope();
	// The first remote registered for a mainscope stays in remotes, while references always takes
	// the latest one.
	if (!remotes.containsKey(mainscope)) {
	    remotes.put(mainscope, remoteSystem);
	}
	references.put(mainscope, remoteSystem);

	if (used.containsKey(mainscope)) {
	    final ArrayList<ChoreosServiceUnit<?, E>> units = used.get(mainscope);
	    units.add(usedUnit);
	} else {
	    final ArrayList<ChoreosServiceUnit<?, E>> units = new ArrayList<ChoreosServiceUnit<?, E>>();
	    units.add(usedUnit);
	    used.put(mainscope, units);
	}
    }

    /**
     * Remove a known reference for a remote system
     * 
     * @param remoteSystem
     *            The remote system to be removed
     * @param choreosServiceUnit
     *            The unit which no longer consumes this remote system
     */
    public void unregisterRemoteSystem(final ChoreosRemoteSystem<E> remoteSystem,
	    final ChoreosServiceUnit<?, E> choreosServiceUnit) {
	final TMainscope mainscope = remoteSystem.getDefinition().getDefinition().getMainscope();

	final ArrayList<ChoreosServiceUnit<?, E>> unitsUser = used.get(mainscope);
	if (unitsUser != null) {
	    // Drops one occurrence only, so a unit registered twice needs two calls.
	    unitsUser.remove(choreosServiceUnit);
	    // Only when the last consuming unit is gone are the remotes and used entries dropped.
	    // references and handles keep theirs until removeReference and unregisterHandle.
	    if (unitsUser.size() == 0) {
		used.remove(mainscope);
		remotes.remove(mainscope);
	    }
	}
    }

    /**
     * Create a reference, a unknown systems by a remote system previously
     * registered
     * 
     * @param mainscope
     *            The mainscope used by {@link #registerRemoteSystem(ChoreosRemoteSystem, ChoreosServiceUnit)
     *            registerRemoteSystem(ChoreosRemoteSystem, ChoreosServiceUnit}
     *            and some gadl definition to map the correct system.
     * 
     * @throws UnknownIdException
     */
    public void addReference(final TMainscope mainscope) throws UnknownIdException {
	// Only a mainscope equal to one still in remotes can gain a reference; the given instance
	// becomes the identity key.
	final ChoreosRemoteSystem<E> remote = remotes.get(mainscope);
	if (remote == null) {
	    throw new UnknownIdException();
	}
	references.put(mainscope, remote);
    }

    /**
     * Remove an instance-specific reference of the remote system but kept in
     * the unpartedUnit.
     * <p/>
     * The remote system may still be required by other systems, unchanged
     * mainscope or not, so it will be kept while those references remain.
     * 
     * @param mainscope
     *            The mainscope to which its mapped reference will be removed
     */
    public void removeReference(final TMainscope mainscope) {
	// Identity removal: the exact instance passed to addReference or registerRemoteSystem must be
	// given.
	references.remove(mainscope);
    }

    /**
     * Create a handle for some mainscope
     * 
     * @param handle
     * @param mainscope
     */
    public void registerHandle(final String handle, final TMainscope mainscope) {
	handles.put(handle, mainscope);
    }

    /**
     * Remove some handle entry
     * 
     * @param handle
     */
    public void unregisterHandle(final String handle) {
	handles.remove(handle);
    }

    /**
     * Get a reference for some remote system
     * 
     * @param mainscope
     *            The mainscope used by {@link #registerRemoteSystem(ChoreosRemoteSystem, ChoreosServiceUnit)
     *            registerRemoteSystem(ChoreosRemoteSystem, ChoreosServiceUnit}
     */
    public ChoreosRemoteSystem<E> getRemoteSystem(final TMainscope mainscope) {
	return references.get(mainscope);
    }

    /**
     * Get a handle for some remote system
     * 
     * @param handle
     *            Can be a "handle" mainscope if a handle already exists for the
     *            instance-unchanged version of the complete GADL, or some
     *            custom alias for the instance-specific GADL (usually the same
     *            name as the reference, but in different scopes).
     */
    public ChoreosRemoteSystem<E> getRemoteSystem(final String handle) {
	final TMainscope reference = handles.get(handle);
	// An unknown handle gives a null key, which finds nothing unless a null mainscope was stored.
	return references.get(reference);
    }

    /**
     * Get a reference by some handle
     * 
     * @param handle
     */
    public TMainscope getReference(final String handle) {
	return handles.get(handle);
    }

}
