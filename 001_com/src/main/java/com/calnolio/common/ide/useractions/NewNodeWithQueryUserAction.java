/*
 * New-node action that asks the meta info's parameter supplier for a configuration and creates the
 * node only when one is returned; it is enabled only if the parent was writable at construction.
 */
package com.calnolio.common.ide.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

public class NewNodeWithQueryUserAction extends IDEActionUserAction {

    private final AbstractIDENode parentNode;
    private final IDENodeMetaInfo nodeMetaInfo;

    public NewNodeWithQueryUserAction(IDEContext context, AbstractIDENode parentNode, IDENodeMetaInfo nodeMetaInfo) {
        super(context, nodeMetaInfo.getNodeTypeName(), nodeMetaInfo.getDefaultNodeSymbol());

        this.parentNode = parentNode;
        this.nodeMetaInfo = nodeMetaInfo;

        // Evaluated once, so later write-permission changes don't update it.
        setEnabled(parentNode.isWritable(context));
    }

    @Override
    protected IDEAction createIDEAction() {
        var uiContext = getUIContext();
        // The query runs at execution time against the current UI context.
        var configurationContainer = this.nodeMetaInfo.getNewNodeParameterSupplier().queryNewNodeConfiguration(uiContext, this.nodeMetaInfo, this.parentNode);
        // A null configuration yields no action. Unlike NewNodeUserAction it uses the positional
        // constructor and passes no origin key or orientation.
        return configurationContainer != null ? new CreateNodeAction(this.parentNode.createDashboardDataKey(), this.nodeMetaInfo, configurationContainer, false, false) : null;
    }
}
