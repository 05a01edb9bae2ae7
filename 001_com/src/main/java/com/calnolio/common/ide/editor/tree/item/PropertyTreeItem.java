/*
 * A tree item for a property of a node: it has no node or section model of its own and takes both
 * from its parent, giving null while it has no parent.
 */
package com.calnolio.common.ide.editor.tree.item;

import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

public class PropertyTreeItem extends IDETreeItem {
    public PropertyTreeItem(String bindingPropertyName) {
        // A single-name dependency of type PROPERTY, so its key is just that name.
        super(new TreeDependency(new String[]{bindingPropertyName}, TreeDependency.Type.PROPERTY));
    }

    public PropertyTreeItem(TreeDependency bindingProperties) {
        super(bindingProperties);
    }

    @Override
    public AbstractIDENode getIDENode() {
        IDETreeItem parent = getParent();
        return parent == null ? null : parent.getIDENode();
    }

    @Override
    public IDEDPSectionModel getSectionModel() {
        IDETreeItem parent = getParent();
        return parent == null ? null : parent.getSectionModel();
    }
}
