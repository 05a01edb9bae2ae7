/*
 * Keeps one IDENodeChangeSupport per dashboard data key for a single node. A support is created
 * when the first listener is added under a key, and the map entry is dropped once its last
 * registration is removed. Events reach only the support under the given key.
 */
package com.calnolio.common.ide.nodes.references;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;

import java.beans.PropertyChangeEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * A delegate class that allows to register IDE node change listeners under
 * dashboard data keys, keeping one change support per key.
 */
public class IDENodeChangeFacade {

    public static final String PROPERTY_EXTERNAL_IMPORT_REMOVED = "importRemoved";

    /**
     * Entries exist only while their support has listeners. The compute calls keep creation and
     * removal atomic per key.
     */
    private final ConcurrentMap<DashboardDataKey, IDENodeChangeSupport> listenerSupports = new ConcurrentHashMap<>();
    private final IDENode node;

    public IDENodeChangeFacade(@NotNull IDENode node) {
        this.node = node;
    }

    public void firePropertyChangeEvent(IDEContext context, DashboardDataKey key, PropertyChangeEvent... events) {

        IDENodeChangeSupport support = listenerSupports.get(key);
        // If no listener was ever added under this key, or all were removed, the events are
        // dropped silently.
        if (support != null) {
            for (PropertyChangeEvent event : events) {
                support.firePropertyChangeEvent(context, event);
            }
        }
    }

    public final void addIDENodeListener(DashboardDataKey key, IDENodeListener listener) {

        if (DashboardDataKey.isValid(key) && listener != null) {
            listenerSupports.compute(key, (k, s) -> attachListener(node, s, listener));
        }
    }

    public final void removeIDENodeListener(DashboardDataKey key, IDENodeListener listener) {

        if (DashboardDataKey.isValid(key) && listener != null) {

            // Returning null from the remapping function removes the entry, so the key disappears
            // from getUsages.
            listenerSupports.computeIfPresent(key, (k, s) -> detachListener(s, listener));
            listenerSupports.remove(key, null);
        }
    }

    public final Set<DashboardDataKey> getUsages() {
        return new HashSet<>(listenerSupports.keySet());
    }

    private IDENodeChangeSupport detachListener(IDENodeChangeSupport support, IDENodeListener listener) {

        if (support != null) {
            support.removeIDENodeListener(listener);
        }
        // Repeat registrations are counted by the support. For example, two adds and one remove
        // leave a count of 1, so the entry stays.
        return (support != null && support.hasListeners()) ? support : null;
    }

    private IDENodeChangeSupport attachListener(IDENode node, IDENodeChangeSupport support, IDENodeListener listener) {

        if (support == null) {
            // Created with false, so the listener's supported node classes are not asserted
            // against the node.
            support = new IDENodeChangeSupport(node, false);
        }
        support.addIDENodeListener(listener);
        return support;
    }
}
