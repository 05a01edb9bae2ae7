/*
 * Base tree item for the IDE editor, linking a tree item to an IDE node, a section model, a
 * TreeDependency and a component builder. Parents are restricted to the same type, and the names
 * of properties that edit operations touch are cached per filter key.
 */
package com.calnolio.common.ide.editor.tree.item;

import com.calnolio.common.ide.IDENodeContainer;
import com.calnolio.common.ide.editor.tree.component.builder.ComponentBuilder;
import com.calnolio.common.ide.editor.tree.core.AbstractTreeItem;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.PropertyChangeOperation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.collection.CollectorUtil;

import org.jetbrains.annotations.Nullable;

public abstract class IDETreeItem extends AbstractTreeItem implements IDENodeContainer<AbstractIDENode> {
    private final TreeDependency dependency;
    /**
     * Per filter key, caches the property names found the first time that key is asked for.
     */
    private final Map<Object, Collection<String>> propertyValues = new HashMap<>();

    private ComponentBuilder<IDETreeItem> componentBuilder;

    public IDETreeItem(TreeDependency dependency) {
        this.dependency = dependency;
    }

    public abstract IDEDPSectionModel getSectionModel();

    public final void setComponentBuilder(ComponentBuilder<IDETreeItem> indentBuilder) {
        this.componentBuilder = indentBuilder;
    }

    public final ComponentBuilder<IDETreeItem> getComponentBuilder() {
        return componentBuilder;
    }

    public final TreeDependency getDependency() {
        return dependency;
    }

    /**
     * Computed once per key: the edit operations matching the node and key are mapped to their
     * property names and collected into an unmodifiable list. Later calls return the cached list
     * even if the node has changed since.
     */
    public final Collection<String> getPropertyValuesTo(Object key) {
        return propertyValues.computeIfAbsent(key,
                k -> (Collection<String>) IDENodeEditController.getOperationsByFilter(getIDENode(), k)
                .map(PropertyChangeOperation::getPropertyName)
                .collect(CollectorUtil.toUnmodifiableArrayList()));
    }

    @Nullable
    @Override
    public IDETreeItem getParent() {
        // The cast relies on setParent rejecting any parent of another type.
        return (IDETreeItem) super.getParent();
    }

    @Override
    public void setParent(@Nullable AbstractTreeItem parent) {
        // A null parent is allowed and detaches the item; any other non-IDETreeItem parent is
        // rejected before the parent changes.
        if (parent != null && !(parent instanceof IDETreeItem)) {
            throw new IllegalArgumentException("parent must be instance of IDETreeItem");
        }
        super.setParent(parent);
    }
}
