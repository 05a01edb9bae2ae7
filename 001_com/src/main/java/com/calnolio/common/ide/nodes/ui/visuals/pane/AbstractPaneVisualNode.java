/*
 * Base for pane nodes that hold an ordered list of references to child visual nodes, kept in
 * childReferences. The import constructor reads that list from the data map under
 * PROPERTY_CHILDREN_LIST, and fillInAdditionalProperties writes it back under the same key, so the
 * two must stay in step. When a referenced child is killed or changes its key, the node issues
 * list actions on that same property instead of editing the list directly. The edit controller
 * reaches the list through VisualChildrenListChangeOperation, which initEditControllerProperties
 * registers.
 */
package com.calnolio.common.ide.nodes.ui.visuals.pane;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.ReferringNode;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractLayoutableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.VisualIDENode;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.AbstractLayoutConfiguration;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for visual nodes that contain a list of children.
 *
 */
public abstract class AbstractPaneVisualNode<T extends AbstractLayoutConfiguration> extends AbstractStylableVisualNode<T, DefaultCreationContext> implements ContainerVisualNode, ReferringNode {

    /**
     * Order matters: a reference's position is the row index that remove actions use, and the
     * nested change operation hands out this very list instance.
     */
    private final List<NodeReferenceComplexProperty<VisualIDENode<?, ?>>> childReferences = new ArrayList<>();

    /**
     * Serves both as the persistence key in the data map and as the property name targeted by list
     * actions.
     */
    public static final String PROPERTY_CHILDREN_LIST = "visualChildrenList";

    /**
     * A newly created pane starts with an empty child list; only the import constructor fills it.
     */
    AbstractPaneVisualNode(IDEContext parentContext, NewNodeConfigurationContainer configurationContainer, AbstractLayoutableVisualNode.LayoutConfigurationCreator<T> configurationCreator) {
        super(parentContext, configurationContainer, configurationCreator);
    }
    AbstractPaneVisualNode(ImportHandler importHandler, Map<String, Data> dataMap, AbstractLayoutableVisualNode.LayoutConfigurationImporter<T> configurationImporter) {
        super(importHandler, dataMap, configurationImporter);

        // Runs after the superclass constructor has imported the inherited properties.
        importChildren(importHandler, dataMap);

    }

    private void importChildren(ImportHandler importHandler, Map<String, Data> dataMap) {
        // If the key is missing, get returns null and the loop throws NullPointerException; each
        // element must be a ReadableDataMap or the cast fails.
        ReadableDataList childrenList = (ReadableDataList) dataMap.get(PROPERTY_CHILDREN_LIST);

        for (Object childProperty : childrenList) {
            childReferences.add(new NodeReferenceComplexProperty<>(importHandler, this, (ReadableDataMap) childProperty));
        }
    }

    @NotNull
    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Supported classes are those of the superclass joined with the container set.
        return NodeClassSet.of(super.getSupportedNodeClasses(), CONTAINER_SUPPORTED_NODE_CLASS_SET);
    }

    @Override
    public List<VisualIDENode> getSemanticChildren(NodeResolver nodeResolver) {
        // Yields one entry per reference, in list order, with whatever getNode resolves for each.
        return childReferences.stream().map(nodeRef -> nodeRef.getNode(nodeResolver)).collect(Collectors.toList());
    }

    @Override
    public void nodeKilled(IDEContext contextOfNode, IDENodeKillContext killContext) {
        super.nodeKilled(contextOfNode, killContext);

        NodeResolver nodeResolver = contextOfNode.getExternalAccessManager().getNodeResolver();
        // Iterating a copy keeps the loop independent of the list, because the remove action is
        // executed immediately and may change childReferences.
        List<NodeReferenceComplexProperty<VisualIDENode<?, ?>>> childReferencesCopy = new ArrayList<>(childReferences);
        for (int i = 0; i < childReferencesCopy.size(); i++) {
            if (killContext.correspondsToNode(childReferencesCopy.get(i).getNode(nodeResolver))) {
                // The loop stops at the first match, so i is still that row's position; with
                // children [A, B, C] and B killed, row 1 is removed, and a later duplicate of B
                // would stay.
                contextOfNode.getActionHandler().executeNowUndoAfterCurrentAction(contextOfNode, new RemoveComplexListRowAction(this, PROPERTY_CHILDREN_LIST, i));
                break;
            }
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext contextOfNode, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(contextOfNode, keyChangeContext);
        // Each reference is told about the key change, and the changes are collected into one
        // list-change action on PROPERTY_CHILDREN_LIST.
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_CHILDREN_LIST, childReferences, p -> p.nodeKeyChanged(keyChangeContext))
                .executeIfNotEmpty(contextOfNode);
    }

    @Override
    public EnumSet<PasteReferenceAction.NodeAccessType> getReferringAbility() {
        return EnumSet.of(PasteReferenceAction.NodeAccessType.FIELD_VISUAL);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> dataMap) {
        super.fillInAdditionalProperties(dataMap);
        // Writes each reference's persistent representation in list order, the inverse of
        // importChildren.
        dataMap.put(PROPERTY_CHILDREN_LIST,
                ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(childReferences).map(NodeReferenceComplexProperty::getPersistentRepresentation))));
    }

    public static void initEditControllerProperties() {
        AbstractStylableVisualNode.initEditControllerProperties();
        // The list operation is registered after the superclass's property operations.
        IDENodeEditController.ensurePropertyChangeOperation(new VisualChildrenListChangeOperation());
    }

    /**
     * Exposes childReferences as the list property PROPERTY_CHILDREN_LIST, so generic list actions
     * can read and change it on any pane node.
     */
    private static final class VisualChildrenListChangeOperation extends AbstractListPropertyChangeOperation<AbstractPaneVisualNode<?>, NodeReferenceComplexProperty<VisualIDENode<?, ?>>> {

        @Override
        protected List<NodeReferenceComplexProperty<VisualIDENode<?, ?>>> getList(IDEContext contextOfNode, AbstractPaneVisualNode<?> node) {
            return node.childReferences;
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_CHILDREN_LIST;
        }
    }
}
