package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import ln.base_log.Logger;

/**
 * The DOMListenerManager serves to inform DOMNodeListeners of changes to a DOM. Depending on the current activation status,
 * it does so virtually immediately or lazily.<br>
 * Use {@link DOMListenerManager#listenerKilled} as soon as the Listener has finished its work, to avoid accumulating older
 * and older listeners, which will not do anything anymore!
 */
public final class DOMListenerManager {
	
	/**
	 * Only DEACTIVE queues events; ACTIVATING handles calls immediately like ACTIVE.
	 */
	public enum ActivationState {
		/**
		 * The manager does NOT notify immediately of changes, but adds them to the {@link DOMListenerManager#pendingSubjects}, to be updated as soon as the manager is reactivated through {@link DOMListenerManager#activateManager(DOMExecutionContext)}.
		 */
		DEACTIVE,
		/**
		 * The manager is currently carrying out a previously deactivated cycle
		 */
		ACTIVATING,
		/**
		 * The manager notifies all interested parties immediately of changes
		 */
		ACTIVE
	}
	
	// Maps each DOMNodeListener.Subject to all DOMNodeListeners registered for it
	// i.e. in order to be able to tell all listeners when a subject changes
	private final Map<DOMNodeListener.Subject, Set<DOMNodeListener>> listenersBySubject = new IdentityHashMap<>();
	
	// Maps DOMNodeListeners to all DOMNodeListener.Subjects they are registered for
	// i.e. in order to be able to remove them from the reverse mapping listenersBySubject
	private final Map<DOMNodeListener, Set<DOMNodeListener.Subject>> subjectsByListener = new IdentityHashMap<>();
	
	// The listeners that are always notified
	private final Set<DOMNodeListener> globalListeners = Collections.newSetFromMap(new IdentityHashMap<>());
	
	// Keeps track of all nodeListeners that call listenerModified while the ActivationState != ACTIVE
	private final Set<DOMNodeListener> modifiedWhileDeactive = Collections.newSetFromMap(new IdentityHashMap<>());
	// Keeps track of all nodeListeners that call listenerKilled while the ActivationState != ACTIVE
	private final Set<DOMNodeListener> killedWhileDeactive = Collections.newSetFromMap(new IdentityHashMap<>());
	
	// Records all subjectChanges that come in while the ActivationState != ACTIVE
	private final Set<DOMNodeListener.Subject> pendingSubjects = new LinkedHashSet<>();
	
	// Records all nodeKilled changes that come in while the ActivationState != ACTIVE.
	// TODO: Check child/parent relationship!
	private final Map<AbstractDOMNode, AbstractDOMNode> pendingKilledNodes = new LinkedHashMap<>();
	
	// Decides whether changes are passed on immediately or recorded for later
	private ActivationState activationState = ActivationState.ACTIVE;
	
	// Counts how often the the manager has been deactivated.
	// If it reaches 0 again, the manager can be activated anew.  
	private int activationDepth = 0;
	
	/**
	 * Returns all {@see DOMNodeListener}s that listen to {@code subject}
	 * @param subject
	 * @return
	 */
	public Set<DOMNodeListener> getListenerForSubject(final DOMNodeListener.Subject subject) {
		// Listeners and subjects are compared by identity, not equals().
		final Set<DOMNodeListener> listener = listenersBySubject.get(subject);
		return listener == null ? Collections.emptySet() : Collections.unmodifiableSet(listener);
	}
	
	/**
	 * Must be called when a {@see DOMNodeListener} changes the {@see DOMNode.Subject}s it is observing.
	 */
	public void listenerModified(final DOMNodeListener listener) {
		// TODO: Why would a listener modify the subject it wants observe immediately!??
		if (activationState == ActivationState.DEACTIVE) {
			modifiedWhileDeactive.add(listener);
			return;
		}
		
		// Unregister all subjects the listener previously was interested in
		final Set<DOMNodeListener.Subject> oldRegistrations = subjectsByListener.get(listener);
		if (oldRegistrations != null) {
			for (final DOMNodeListener.Subject subject : oldRegistrations) {
				final Set<DOMNodeListener> listeners = listenersBySubject.get(subject);
				
				if (listeners != null) {
					listeners.remove(listener);
				}
			}
		}
		
		// Register all subjects the listener is now interested in
		final Set<DOMNodeListener.Subject> subjects = Collections.newSetFromMap(new IdentityHashMap<>());
		listener.register(subjects);
		// A listener may add null to the set; it is dropped so null never becomes a key.
		subjects.remove(null);
		subjectsByListener.put(listener, subjects);
		
		for (final DOMNodeListener.Subject subject : subjects) {
			Set<DOMNodeListener> listeners = listenersBySubject.get(subject);
			if (listeners == null) {
				listeners = Collections.newSetFromMap(new IdentityHashMap<>());
				listenersBySubject.put(subject, listeners);
			}
			listeners.add(listener);
		}
	}
	
	/**
	 * This needs to be called when the subject has changed; every interested {@see DOMNodeListener} is notified.
	 * @param uiContext
	 * @param subject
	 */
	public void subjectChanged(final DOMExecutionContext uiContext, final DOMNodeListener.Subject subject) {
		if (activationState == ActivationState.DEACTIVE) {
			pendingSubjects.add(subject);
			return;
		}
		
		final Set<DOMNodeListener> listeners = listenersBySubject.get(subject);
		if (listeners != null) {
			// Iterates over a copy because listeners may re-register during notification and
			// change the set.
			for (final DOMNodeListener listener : new ArrayList<>(listeners)) {
				listener.subjectChanged(uiContext, subject);
			}
		}
		
		for (final DOMNodeListener listener : new ArrayList<>(globalListeners)) {
			listener.subjectChanged(uiContext, subject);
		}
	}
	
	/**
	 * This needs to be called when a node has been killed; the listeners registered to it
	 * are notified and no longer registered to {@code subject}.
	 * @param uiContext
	 * @param subject the killed node
	 * @param parent the parent of the killed node
	 */
	public void nodeKilled(final DOMExecutionContext uiContext, final AbstractDOMNode subject, final AbstractDOMNode parent) {
		if (activationState == ActivationState.DEACTIVE) {
			// A killed node that is itself a listener does not need re-registering later.
			if (subject instanceof DOMNodeListener) {
				modifiedWhileDeactive.remove(subject);
			}
			// Pending changes for a killed node are dropped; only the kill is replayed.
			pendingSubjects.remove(subject);
			pendingKilledNodes.put(subject, parent);
			return;
		}
		
		final Set<DOMNodeListener> listeners = listenersBySubject.get(subject);
		if (listeners != null) {
			// Validation is paused while all listeners react and resumed even if one throws.
			uiContext.getNodeValidationManager().pauseValidation();
			try {
				for (final DOMNodeListener listener : new ArrayList<>(listeners)) {
					listener.nodeKilled(uiContext, subject, parent);
					// Each notified listener re-registers right away, so its subjects may no
					// longer include the killed node.
					listenerModified(listener);
				}
			} finally {
				uiContext.getNodeValidationManager().resumeValidation();
			}
			
			listenersBySubject.remove(subject);
		}
		
		for (final DOMNodeListener listener : new ArrayList<>(globalListeners)) {
			listener.nodeKilled(uiContext, subject, parent);
		}
	}
	
	/**
	 * The listener will be removed from all subjects he is observing.
	 * @param listener
	 */
	// TODO: If the listener was deactivated -> re-register it or remove it from globalListeners
	public void listenerKilled(final DOMNodeListener listener) {
		if (activationState == ActivationState.DEACTIVE) {
			modifiedWhileDeactive.remove(listener);
			killedWhileDeactive.add(listener);
		} else {
			// Let the listener unregister from all subjects he is interested in...
			final Set<DOMNodeListener.Subject> sub = subjectsByListener.remove(listener);
			// Registrations made through listenerModified are removed here together with the
			// global entry.
			if (sub != null) { // don't differentiate here (could be either a UI or non-ui-listener)
				for (final DOMNodeListener.Subject subject : sub) {
					final Set<DOMNodeListener> listeners = listenersBySubject.get(subject);
					if (listeners != null) {
						listeners.remove(listener);
					}
				}
			}
			
			// and from the global listeners as well to avoid a memory leak
			globalListeners.remove(listener);
		}
	}
	
	// ###################################################################################
	// External requirements of the listeners: Global, Localized and Highlighting-Listeners

	/**
	 * Register a {@see DOMNodeListener}
	 * This listener will NOT listen for specific subject nodes,
	 * but always be informed about changes and will be able to react to those of his choosing.
	 * @param globalListener
	 */
	// TODO: probably confuses listenerKilled...
	public void addGlobalNodeListener(final DOMNodeListener globalListener) {
		globalListeners.add(globalListener);
	}
	
	/**
	 * Removes a global {@see DOMNodeListener}
	 * @param globalListener
	 */
	public void removeGlobalNodeListener(final DOMNodeListener globalListener) {
		globalListeners.remove(globalListener);
	}
	
	/**
	 * Clear all registrations of listeners and subjects
	 */
	public void clear() {
		subjectsByListener.clear();
		listenersBySubject.clear();
	}

	/**
	 * This method activates the listenerManager and applies all changes recorded while it was deactivated.
	 * Must be invoked in pair with the method {@link DOMListenerManager#deactivateManager()};
	 * In effect the manager will only be reactivated after the same number of activation
	 * and deactivation calls have happened, i.e. everybody whose job it was to deactivate
	 * had informed the manager when they where done.
	 * @param uiContext
	 */
	public void activateManager(final DOMExecutionContext uiContext) {
		// Nested deactivations are undone one at a time; only the last matching activate replays
		// events.
		activationDepth--;
		if (activationDepth == 0) {
			// Pass all pending changes to the listeners
			activationState = ActivationState.ACTIVATING;
			
			//Notify the listeners of the upcoming update
			globalListeners.forEach(listener -> {
				if (listener instanceof UpdateListener) {
					((UpdateListener) listener).updateInProgress();
				}
			});
			
			// Global listeners get updateInProgress before the replay and updateFinished after it.
			runPendingUpdates(uiContext);
			
			globalListeners.forEach(listener -> {
				if (listener instanceof UpdateListener) {
					((UpdateListener) listener).updateFinished();
				}
			});
			
			activationState = ActivationState.ACTIVE;
		}
	}

	/**
	 * Precondition is that listener won't be informed until the manager is enabled again.
	 * Invoked in pair with the {@link #activateManager(DOMExecutionContext)}.
	 */
	public void deactivateManager() {
		// Each call must be matched by exactly one activateManager or flushPendingChanges call.
		activationDepth++;
		activationState = ActivationState.DEACTIVE;
	}
	
	public ActivationState getActivationState() {
		return activationState;
	}
	
	/**
	 * Reactivates the manager once the deactivation depth reaches 0: listeners modified or killed
	 * while deactivated are updated, pending subject changes and killed nodes are discarded.
	 */
	void flushPendingChanges() {
		// Counts down the same depth as activateManager but replays no queued subject or kill
		// events.
		activationDepth--;
		if (activationDepth == 0) {
			activationState = ActivationState.ACTIVATING;
			applyPendingListeners();
			pendingSubjects.clear();
			pendingKilledNodes.clear();
			modifiedWhileDeactive.clear();
			killedWhileDeactive.clear();
			activationState = ActivationState.ACTIVE;
		}
	}
	
	/** Discards all listeners modified during the deactive cycle of the {@link DOMListenerManager}. */
	void clearModifiedListeners() {
		modifiedWhileDeactive.clear();
	}
	
	private void runPendingUpdates(final DOMExecutionContext uiContext) {
		// Are there any changes pending? Apply them
		if (!pendingSubjects.isEmpty()
				|| !modifiedWhileDeactive.isEmpty()
				|| !pendingKilledNodes.isEmpty()
				|| !killedWhileDeactive.isEmpty()
				) {
			// The replay always runs on the event dispatch thread; other threads block until it is
			// done there.
			if (LNSwingUtilities.isEventDispatchThread()) {
				applyPendingChanges(uiContext);
				applyPendingListeners();
				// Cleared only after the replay, which runs with ACTIVATING state so the calls are
				// not queued again.
				pendingSubjects.clear();
				modifiedWhileDeactive.clear();
				pendingKilledNodes.clear();
				killedWhileDeactive.clear();
			} else {
				try {
					LNSwingUtilities.invokeAndWait(() -> this.runPendingUpdates(uiContext));
				} catch (InterruptedException e) {
					// TODO handle exception!
				} catch (InvocationTargetException e) {
					Logger.fatal(e);
				}
			}
		}
	}
	
	private void applyPendingChanges(final DOMExecutionContext uiContext) {
		for (final DOMNodeListener.Subject changedObservable : pendingSubjects) {
			subjectChanged(uiContext, changedObservable);
		}
		for (final Map.Entry<AbstractDOMNode, AbstractDOMNode> changedObservable : pendingKilledNodes.entrySet()) {
			nodeKilled(uiContext, changedObservable.getKey(), changedObservable.getValue());
		}
	}
	
	private void applyPendingListeners() {
		// Re-registers every listener that was modified while deactivated
		for (final DOMNodeListener visitedLeaf : modifiedWhileDeactive) {
			// Modified listeners are applied before killed ones, so a listener both modified and
			// then killed ends unregistered.
			listenerModified(visitedLeaf);
		}

		// Unregisters every listener that was killed while deactivated
		for (final DOMNodeListener visitedNotVisitedLeaf : killedWhileDeactive) {
			listenerKilled(visitedNotVisitedLeaf);
		}
	}
	
	/**
	 * Global listeners implementing this are told when a deferred replay starts and ends.
	 */
	public interface UpdateListener extends DOMNodeListener {
		void updateInProgress();
		void updateFinished();
	}
}
