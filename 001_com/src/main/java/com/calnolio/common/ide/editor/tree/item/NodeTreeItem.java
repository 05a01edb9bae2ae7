/*
 * A tree item backed by one IDE node. It listens to that node and turns each property change into
 * a section-model notification and into the bindings registered for that property name. Bindings
 * are registered with bindTo, and onCreate applies them once from the section model's current
 * values. dispose detaches the listener and disposes the children that are themselves Disposable.
 */
package com.calnolio.common.ide.editor.tree.item;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.editor.Disposable;
import com.calnolio.common.ide.editor.tree.core.DataSourceDependency;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.references.IDENodeListenerAdapter;
import com.calnolio.common.ide.sections.DefaultIDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.other.UUID;
import ln.base_util.Predicates;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeTreeItem extends IDETreeItem implements DataSourceDependency<UUID>, Disposable {
    private IDEDPSectionModel sectionModel;
    private IDENodeListener nodeListener;
    /**
     * Maps a property name to the bindings run whenever that property changes; one name can hold
     * several bindings.
     */
    private Map<String, List<TreeBinding>> bindings = new HashMap<>();
    private AbstractIDENode node;

    public NodeTreeItem(TreeDependency dependency, IDEContext ideContext, AbstractIDENode node) {
        super(dependency);
        // The section model is built for the node before attachNode runs, so the listener's first
        // change can already notify it.
        sectionModel = new DefaultIDEDPSectionModel(ideContext, node);
        attachNode(node);
    }

    public NodeTreeItem(IDEContext ideContext, AbstractIDENode node) {
        super(TreeDependency.NODE);
        sectionModel = new DefaultIDEDPSectionModel(ideContext, node);
        attachNode(node);
    }

    /**
     * Only the direct children are disposed here; each Disposable child then handles its own
     * children. A second call skips deregistration because the listener is already null.
     */
    @Override
    public void dispose() {
        if (this.nodeListener != null) {
            this.node.deregisterIDENodeListener(this.nodeListener);
            this.nodeListener = null;
        }

        this.getChildren().stream()
                .filter(Predicates.isInstance(Disposable.class))
                .map(Disposable.class::cast)
                .forEach(Disposable::dispose);
    }

    @Override
    @NotNull
    public UUID getDataSourceKey() {
        return node.getDataSourceKey();
    }

    @Override
    public AbstractIDENode getIDENode() {
        return node;
    }

    /**
     * Deregisters from any node held before, then registers a fresh listener on the new one; a
     * null argument leaves the item with no node and no listener.
     */
    private void attachNode(@Nullable AbstractIDENode data) {
        if (node != null) {
            node.deregisterIDENodeListener(nodeListener);
            nodeListener = null;
        }
        node = data;
        if (node != null) {
            nodeListener = new IDENodeListenerAdapter() {
                @Override
                public void nodeChanged(final IDEContext ideContext,
                                        @NotNull final IDENode node,
                                        final PropertyChangeEvent evt) {
                    String propertyName = evt.getPropertyName();
                    // The section model is notified before the bindings run, so bindings see an
                    // up-to-date model.
                    getSectionModel().firePropertyChange(propertyName);
                    List<TreeBinding> bindings = NodeTreeItem.this.bindings.get(propertyName);
                    if (bindings != null) {
                        bindings.forEach(binding -> binding.set(NodeTreeItem.this, evt.getNewValue()));
                    }
                }
            };
            node.registerIDENodeListener(nodeListener);
        }
    }

    @Override
    public IDEDPSectionModel getSectionModel() {
        return sectionModel;
    }

    /**
     * Brings the tree into line with the node's current values, since bindings otherwise run only
     * on later changes; call it after the bindTo calls.
     */
    public void onCreate() {
        bindings.forEach((key, list) -> {
            Object property = sectionModel.get(key);
            list.forEach(binding -> binding.set(this, property));
        });
    }

    /**
     * Adding the same binding twice under one key makes it run twice for each change.
     */
    public void bindTo(String key, TreeBinding<?> binding) {
        bindings.computeIfAbsent(key, k -> new ArrayList<>())
                .add(binding);
    }
}
