package com.calnolio.common.ide.nodes.references;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;

import java.beans.PropertyChangeEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * This class is the default implementation of a helper object to manage {@link IDENodeListener} registration,
 * removal, and change event firing.
 */
public final class IDENodeChangeSupport {

    /**
     * Maps each listener to its registration count; an entry exists only while its count is above
     * zero.
     */
    private final ConcurrentMap<IDENodeListener, AtomicInteger> listenerCounts = new ConcurrentHashMap<>();
    private final boolean validateListeners;
    private final IDENode node;

    /**
     * Instantiates a new {@code IDENodeChangeSupport} for the given {@link IDENode}.
     */
    public IDENodeChangeSupport(@NotNull IDENode node, boolean validateListeners) {

        this.node = node;
        this.validateListeners = validateListeners;
    }

    /**
     * Adds an {@link IDENodeListener} to this object. Listeners added to this support will be notified when events
     * which affect the registered {@link IDENode} are fired via the {@link #firePropertyChangeEvent(IDEContext, PropertyChangeEvent)}
     * method.
     * <p>
     * It is possible to add an {@link IDENodeListener} that is already registered; registrations are counted.
     */
    public void addIDENodeListener(IDENodeListener listener) {

        if (listener != null) {

            NodeClassSet supportedNodeClasses = listener.getSupportedNodeClasses();
            // Checked only when assertions are enabled and validation was requested; the node's
            // class must be assignable to one of the listener's supported classes.
            assert !validateListeners || (supportedNodeClasses != null
                    && supportedNodeClasses.stream().anyMatch(nc -> nc.isAssignableFrom(node.getClass()))) :
                    "Listener " + listener.getClass().getName() + " does not handle events for " + node.getClass().getCanonicalName();
            // Registering the same listener twice gives a count of 2, and it needs two removals
            // before it stops receiving events.
            listenerCounts.compute(listener, (k, v) -> v == null ? new AtomicInteger() : v).incrementAndGet();
        }
    }

    /**
     * Removes an {@link IDENodeListener} from this object. If a listener is registered multiple times, any calls to
     * fire an event will still call the listener.
     */
    public void removeIDENodeListener(IDENodeListener listener) {

        if (listener != null) {

            // Returning null at zero removes the entry atomically; removing an unregistered
            // listener does nothing.
            listenerCounts.computeIfPresent(listener, (k, v) -> v.decrementAndGet() == 0 ? null : v);
            // A ConcurrentHashMap never stores null values, so this call never removes anything.
            listenerCounts.remove(listener, null);
        }
    }

    /**
     * Fires a {@link PropertyChangeEvent} to all registered listeners.
     */
    public void firePropertyChangeEvent(IDEContext context, String propertyName, Object oldValue, Object newValue) {

        // Events for nodes that are not alive are dropped; kill and key change events below are
        // sent regardless.
        if (isNodeAlive()) {

            PropertyChangeEvent event = new PropertyChangeEvent(node, propertyName, oldValue, newValue);
            // Iterates a copy so listeners may register or deregister during the callback; each
            // listener is called once, whatever its count.
            new HashSet<>(listenerCounts.keySet()).forEach(l -> {

                if (l.isActive()) {
                    l.nodeChanged(context, node, event);
                }
            });
        }
    }

    /**
     * Fires a {@link PropertyChangeEvent} to all registered listeners.
     */
    public void firePropertyChangeEvent(IDEContext context, PropertyChangeEvent event) {

        // The source is cast to IDENode below; with assertions off, a different source fails with
        // a ClassCastException.
        assert event.getSource() instanceof IDENode;
        if (isNodeAlive()) {

            new HashSet<>(listenerCounts.keySet()).forEach(l -> {

                if (l.isActive()) {
                    l.nodeChanged(context, (IDENode) event.getSource(), event);
                }
            });
        }
    }

    /**
     * Fires a node kill event to all registered listeners to signal the killing of an {@link IDENode}.
     */
    public void kill(IDEContext context) {

        IDENodeKillContext killContext = new IDENodeKillContext(node);
        new HashSet<>(listenerCounts.keySet()).forEach(l -> {

            if (l.isActive()) {
                l.nodeKilled(context, killContext);
            }
        });
    }

    /**
     * Fires a node key change event to all registered listeners.
     */
    public void nodeKeyChanged(IDEContext context, DashboardDataKey oldKey) {

        IDENodeKeyChangeContext keyChangeContext = new IDENodeKeyChangeContext(
                node.getNodeMetaInfoID(), oldKey, node.createDashboardDataKey());
        ((IDERootNode) context.getIDEPanel().propRootNode().get()).getExecutionConfigurationContainer().nodeKeyChanged(keyChangeContext);
        new HashSet<>(listenerCounts.keySet()).forEach(l -> {

            if (l.isActive()) {
                l.nodeKeyChanged(context, keyChangeContext);
            }
        });
    }

    /**
     * Returns a set containing all {@link IDENodeListener} objects registered to this object.
     */
    public Set<IDENodeListener> getListeners() {
        return new HashSet<>(listenerCounts.keySet());
    }

    /**
     * Indicates if a given {@link IDENodeListener} instance is registered to this object.
     */
    public boolean hasListener(IDENodeListener listener) {
        // True after any number of registrations until the count returns to zero.
        return listenerCounts.containsKey(listener);
    }

    /**
     * Indicates if this object has any {@link IDENodeListener} instances registered to receive events.
     */
    public boolean hasListeners() {
        return !listenerCounts.isEmpty();
    }

    /**
     * Returns whether the observed node is alive; change events are only fired for alive nodes.
     */
    private boolean isNodeAlive() {
        return node.getLifeCycleState().isAlive();
    }
}
