/*
 * Represents a package in the node tree and contributes its own name as one segment of the package
 * path. That segment is derived from the node name rather than stored, so export adds no extra
 * properties. A rename is therefore the change that must be passed on: after the superclass
 * handles the event, a "name" change notifies package-dependent nodes in the sub-tree. Killing and
 * validation do nothing here, and the node always reports itself in use.
 */
package com.calnolio.common.ide.nodes.structure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.interfaces.PackageDependentIDENode;
import com.calnolio.common.ide.nodes.ui.ReferringNode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.EnumSet;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.base_data.text.IdentifierPath;
import ln.base_util.IteratorUtil;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * IDE Node for package structures.
 */
public class PackageNode extends AbstractIDENode implements PackageHolder, FileSyncableIDENode, ReferringNode {

    public PackageNode(IDEContext context, NewNodeConfigurationContainer config) {
        super(context, config);
    }
    
    public PackageNode(ImportHandler importHandler, Map<String, Data> importElements) {
        super(importHandler, importElements);
    }


    /*** for IDENode overrides ***/

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_PACKAGE_NODE;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.PACKAGE;
    }

    @Override
    public void firePropertyChangeEvent(IDEContext context, String property, Object oldValue,
            Object newValue) {
        // The superclass handling runs before dependents are notified.
        super.firePropertyChangeEvent(context, property, oldValue, newValue);

        // Only a change to the "name" property affects the package path, so other properties skip
        // the tree walk.
        if ("name".equals(property)) {
            // update the subtree of PackageDependentIDENodes
            IteratorUtil.getTypeFilterIterator(IDENode.getTreeIterator(this),
                    obj -> obj instanceof PackageDependentIDENode
                            ? (PackageDependentIDENode) obj : null)
                    .forEachRemaining(node -> node.packageChanged(context));
        }
    }
    
    @Override
    public IdentifierPath getLocalPackagePath() {
        // Builds a one-segment path from this node's name; for example, a node named util yields
        // just util, without parent packages or the project prefix.
        return IdentifierPath.valueOf(new Identifier[]{getNodeName()});
    }
    
    /*** for ReferringNode interface implementation ***/

    @Override
    public EnumSet<PasteReferenceAction.NodeAccessType> getReferringAbility() {
        // The only access type offered for pasted references is TASK_EXECUTED.
        return EnumSet.of(PasteReferenceAction.NodeAccessType.TASK_EXECUTED);
    }


    /*** for IDENode overrides ***/

    @Override
    public boolean inUse() {
        // Always reports the package as in use.
        return true;
    }


    /*** for AbstractIDENode overrides ***/

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> exportElements) { }

    /**
     * Holds no resources of its own, so killing needs no cleanup.
     */
    @Override
    protected void doKill(IDEContext context) { }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) { }

}
