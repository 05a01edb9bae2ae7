/*
 * Creates a reusable template from the IDE elements selected in the explorer. The selection rule
 * in canCreateTemplate decides both whether the action is enabled and whether executeAction runs,
 * so the two always agree. On execution the selected nodes are passed to the new-template dialog,
 * and its callback fills the created template with the nodes' serialized trees, their meta info
 * and the current IDE version. The finished template is then added to the root of the context's
 * template manager.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractExplorerIDEActionListener;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.template.NewTemplateDialogCreator;
import com.calnolio.common.ide.template.tree.AbstractTemplateTreeElement;
import com.calnolio.common.ide.template.tree.NodeTemplateTreeElement;
import com.calnolio.common.ide.useractions.ActivatableUserActionNode;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.Collections;
import java.util.List;

import ln.base_binding.ObservableValue;
import ln.base_data.collection.CollectorUtil;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action to create a new template for duplicating IDE Elements. See {@link com.calnolio.common.ide.template.tree.NodeTemplateTreeElement}
 */
public class NodeTemplateAction extends AbstractExplorerIDEActionListener {

    public static final String ACTION_KEY = "CREATE_NODE_TEMPLATE_ACTION";

    public NodeTemplateAction(IDEContext ideContext) {
        super(ideContext, ACTION_KEY);
    }

    @Override
    protected void executeAction(List<? extends IDENode> selection) {
        // The rule is checked again here, so an execution triggered while the enabled state is out
        // of date does nothing.
        if (canCreateTemplate(selection)) {
            IDEContext context = getIDEContext();
            // The version is read once, so the serialized trees and the version stored with them
            // always match.
            IDEVersion ideVersion = IDEVersion.getCurrentVersion();
            // Each selected node is cast to AbstractIDENode, so a node of another type would throw
            // here.
            List<AbstractIDENode> nodes = selection.stream().collect(CollectorUtil.toArrayList(AbstractIDENode.class::cast));
            // The callback assumes the dialog hands back a NodeTemplateTreeElement for the
            // IDE_ELEMENT type, and it closes over the same node list and version.
            NewTemplateDialogCreator.showDialog(context, AbstractTemplateTreeElement.Type.IDE_ELEMENT, nodes, templateElement -> {
                ((NodeTemplateTreeElement)templateElement).setValues(NodeTemplateTreeElement.toSerializedTrees(nodes, ideVersion),
                        IDENodeHelper.toNodeMetaInfo(nodes), ideVersion);
                context.getTemplateManager().getRoot().addChild(templateElement);
            });
        }
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return UIText.DE("IDE-Element-Template anlegen");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Erstellt ein Template auf Basis der selektierten IDE-Elemente.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.emptyList();
    }

    @Override
    protected void update(ObservableValue<List<? extends IDENode>> source,
                          @Nullable List<? extends IDENode> oldSelection,
                          @Nullable List<? extends IDENode> newSelection) {
        // Only the new selection matters; the old one is ignored.
        setEnabled(canCreateTemplate(newSelection));
    }

    private boolean canCreateTemplate(@SuppressWarnings("BooleanMethodIsAlwaysInverted") List<? extends IDENode> selection) {
        // The null and empty checks come first, so the stream checks never see a null or empty
        // list. All nodes must allow duplication, and none may have a relative in the selection or
        // be loyal or have loyal descendants.
        return selection != null
                && selection.size() > 0
                && IDENodeHelper.listDoesNotContainRelatives(selection)
                && selection.stream().allMatch(ActivatableUserActionNode::isDuplicateElementEnabled)
                && selection.stream().noneMatch(n -> IDENodeHelper.isLoyalOrHasLoyalDescendants(selection, n));
    }
}
