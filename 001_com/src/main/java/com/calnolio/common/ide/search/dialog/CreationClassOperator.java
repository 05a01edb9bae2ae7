/*
 * Creates an IDE node for a chosen creation search result and returns it, caching the node so that
 * the same result yields the same node. onApply compares the incoming result with the last one and
 * calls createNode only when it changes. createNode picks a parent starting from the node selected
 * in the IDE panel, asks the node type's parameter supplier for a configuration, and runs a
 * CreateNodeAction through the context's action handler.
 */
package com.calnolio.common.ide.search.dialog;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.search.result.CreateNodeSearchResult;
import com.calnolio.common.ide.search.result.IDESearchResult;

import java.util.Objects;

import ln.base_util.ClassOperator;

public class CreationClassOperator extends ClassOperator<IDESearchResult, CreateNodeSearchResult, Object>
{
    private final IDEContext context;
    private IDESearchResult lastResult;
    private Object cachedNode;

    CreationClassOperator(IDEContext context)
    {
        super(CreateNodeSearchResult.class);
        this.context = context;
    }

    @Override
    protected Object onApply(CreateNodeSearchResult result)
    {
        // A repeated call with an equal result returns the cached node instead of creating a
        // second one, and a null result returns whatever was cached last. lastResult is set even
        // when createNode returns null, so that result is not tried again.
        if (result != null && !Objects.equals(result, lastResult))
        {
            lastResult = result;
            cachedNode = createNode(context, result.getNodeMetaInfo());
        }
        return cachedNode;
    }

    private Object createNode(IDEContext context, IDENodeMetaInfo nodeMetaInfo)
    {
        IDENode selected = context.getIDEPanel().propCurrentNode().get();
        IDENodeMetaInfo selectedMeta = selected == null ? null : IDENodeMetaInfo.getNodeMetaInfo(selected);
        if (selectedMeta == null)
            return null;

        IDENode parent = selected;
        // A selected node that cannot hold the new node type is replaced by its nearest folder or
        // package ancestor.
        if (!selectedMeta.isAllowedChild(nodeMetaInfo.getNodeID()))
        {
            // walk up to the nearest folder or package
            while (parent.getNodeClassType() != NodeClassType.FOLDER && parent.getNodeClassType() != NodeClassType.PACKAGE)
            {
                parent = parent.getParent();
            }
        }

        NewNodeConfigurationContainer container = nodeMetaInfo
                .getNewNodeParameterSupplier()
                .queryNewNodeConfiguration(context, nodeMetaInfo, (AbstractIDENode)parent);
        // A null configuration ends creation without running any action.
        if (container != null)
        {
            CreateNodeAction action = new CreateNodeAction(parent.createDashboardDataKey(), nodeMetaInfo, container, true, true);
            context.getActionHandler().executeAction(context, action);
            return action.getCreatedNode(context);
        }
        return null;
    }
}
