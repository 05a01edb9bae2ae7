package com.calnolio.common.ide.sections.rest.schema;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDENodeClipboardContent;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.action.AbstractIDEAction;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.CopyNodeAction;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.MoveNodeAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.rest.IDEResourceDefinition;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceHolder;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceHolderDelegate;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceNode;
import com.calnolio.common.ide.nodes.rest.schema.RQLNamespaceFolder;
import com.calnolio.common.ide.nodes.rest.schema.RQLNamespaceResourceWrapper;
import com.calnolio.common.ide.nodes.rest.schema.RQLSchemaNode;
import com.calnolio.common.ide.nodes.rest.schema.ResourceWrapper;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.search.SearchConfiguration;
import com.calnolio.common.ide.search.dialog.IDESearchDialogs;
import com.calnolio.common.ide.useractions.DeleteNodeUserAction;
import com.calnolio.common.ide.useractions.PasteUserAction;
import com.calnolio.common.ide.useractions.SortNodesUserAction;
import com.calnolio.common.ide.useractions.ToClipboardUserAction;
import com.calnolio.common.ide.useractions.nodecreation.MetaDataQueryDialogCreator;
import com.calnolio.common.ide.useractions.nodecreation.NameMetaDataRow;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNInputDialogCreator;
import com.calnolio.lisa.widgets.dialogs.LNOneInputDialogCreator;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellContentFormatter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.InvalidDataException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.URIPathSegment;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the user actions and IDE actions for nodes that implement {@link NamespaceHolder} or related interfaces.
 */
public final class RQLNamespaceUserActions {
    private RQLNamespaceUserActions()
    {}

    /**
     * Show the search dialog for choosing what node to reference and wrap with a {@link RQLNamespaceResourceWrapper}.
     * @param context The IDEContext.
     * @param actionSource The user action source.
     * @param futureParent The future parent of the newly created/wrapped node.
     * @param holder The {@link NamespaceHolder} that holds the wrapped node.
     * @return The result of consuming the dialog's selection.
     */
    private static boolean chooseAndWrapNamespaceNode(IDEContext context, IDENode actionSource,
                                                      AbstractIDENode futureParent, NamespaceHolder holder)
    {
        // the possible target node types
        List<NodeClassType> types = new ArrayList<>(Arrays.asList(
                NodeClassType.REST_SERVICE,
                NodeClassType.REST_SINGLETON,
                NodeClassType.REST_OBJECT_CLASS
        ));

        // Enums may be wrapped only when the new node goes directly under the schema node.
        if(futureParent instanceof RQLSchemaNode)
        {
            types.add(NodeClassType.REST_ENUM);
        }

        SearchConfiguration configuration = new SearchConfiguration(types, null, null, null, UIText.NIL);
        // The dialog selection is cast to NamespaceNode; every searched type is expected to
        // implement it.
        return IDESearchDialogs.showNodeDialog(context, actionSource, configuration, false, true, null)
                .consume(o -> createWrappedNamespaceNode(
                        context,
                        futureParent,
                        holder,
                        (NamespaceNode)o
                ));
    }

    /**
     * Returns the {@link IDEResourceDefinition} that the node represents.
     * <p>
     * <strong>Returns the unwrapped {@code IDEResourceDefinition}</strong> for {@link ResourceWrapper}s.
     * </p>
     * @param context The IDEContext
     * @param node The node
     * @return The {@link IDEResourceDefinition}, if {@code node} represents one, else {@code null}.
     */
    @Nullable
    private static IDEResourceDefinition asResourceDefinition(IDEContext context, NamespaceNode node)
    {
        if(node instanceof IDEResourceDefinition)
        {
            return (IDEResourceDefinition)node;
        } else if(node instanceof ResourceWrapper)
        {
            // For wrappers the original is resolved through the node resolver and may be null if
            // it no longer resolves.
            return ((ResourceWrapper)node).getOriginal(context.getExternalAccessManager().getNodeResolver());
        } else
        {
            return null;
        }
    }

    /**
     * Create a {@link RQLNamespaceFolder} as a child of the selected {@link NamespaceHolder} or {@link RQLNamespaceFolder}.
     * <p>See {@link NamespaceFolderCreator#createNamespaceFolderCreator(Identifier, AbstractIDENode, NamespaceHolder)}</p>.
     */
    static class CreateNamespaceFolderAction extends AbstractUserAction
    {
        private final IDEContext context;

        private final AbstractIDENode node;

        private final NamespaceHolder holder;

        CreateNamespaceFolderAction(IDEContext context, AbstractIDENode selectedNode, NamespaceHolder holder)
        {
            super(context, UIText.DE("Ordner"));
            this.context = context;
            this.node = selectedNode;
            this.holder = holder;
            setEnabled(selectedNode.isWritable(context));
        }

        @Override
        protected void execute(ActionEvent actionEvent)
        {
            MetaDataQueryDialogCreator.Result result =
                    MetaDataQueryDialogCreator.showDialog(
                            (IDEContext)getUIContext(),
                            IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_NAMESPACE_FOLDER),
                            NewNodeConfigurationContainer::createBuilder,
                            NameMetaDataRow.BUILDER
                    );

            if(result.wasDialogCanceled())
            {
                return;
            }

            createFolder(result);
        }

        /**
         * Create the namespace folder with a {@link CreateNodeAction}.
         * @param result The result of the {@link MetaDataQueryDialogCreator} that queried additional input.
         */
        private void createFolder(@NotNull MetaDataQueryDialogCreator.Result result)
        {
            // A non-canceled dialog is expected to always carry a configuration container.
            assert result.getNewNodeConfigurationContainer() != null;

            Identifier name = result.getNewNodeConfigurationContainer().getName();

            CreateNodeAction action = new CreateNodeAction(
                    node.createDashboardDataKey(),
                    NamespaceFolderCreator.createNamespaceFolderCreator(name, node, holder),
                    false,
                    false
            );
            context.getActionHandler().executeAction(context, action);
        }
    }

    /**
     * Rename the selected node.
     */
    static class RenameNodeUserAction extends AbstractUserAction
    {
        private final IDEContext context;

        private final AbstractIDENode node;

        RenameNodeUserAction(IDEContext context, AbstractIDENode node)
        {
            super(context, UIText.DE("Umbenennen"));
            this.context = context;
            this.node = node;
            setEnabled(node.isWritable(context));
        }

        @Override
        protected void execute(ActionEvent actionEvent)
        {
            Identifier currentName = node.getNodeName();
            LNOneInputDialogCreator.Result result =
                    LNOneInputDialogCreator.showDialog(context,
                                                       UIText.DE("Umbenennen"),
                                                       UIText.DE("Bitte geben Sie einen neuen Namen an:"),
                                                       currentName,
                                                       -1,
                                                       -1);

            // A canceled dialog is treated like an empty name and leaves the node unchanged.
            String newString = !result.wasDialogCanceled() ? result.getString() : null;
            if(StringUtil.isEmpty(newString))
            {
                // not allowed
                return;
            }

            try
            {
                // Names that are not valid identifiers are dropped silently, without a message.
                Identifier newValue = Identifier.tryValueOf(VarChar.valueOf(newString));
                PropertyChangeAction action = new PropertyChangeAction(context, node, "name", newValue);
                context.getActionHandler().executeAction(context, action);
            } catch(InvalidDataException ignored)
            {
                // not allowed value
            }
        }
    }

    /**
     * Change the {@link URIPathSegment} of some {@link IDEResourceDefinition}.
     */
    static class ChangePathSegmentUserAction extends AbstractUserAction
    {
        /**
         * The {@link NamespaceHolder} that holds the {@link IDEResourceDefinition}.
         */
        private final NamespaceHolder holder;

        /**
         * The {@code IDEResourceDefinition} whose segment should be changed.
         */
        private final IDEResourceDefinition definition;

        ChangePathSegmentUserAction(IDEContext context, NamespaceNode node, NamespaceHolder holder)
        {
            super(context, UIText.DE("Segment \u00e4ndern"));
            this.holder = holder;

            this.definition = asResourceDefinition(context, node);
            // Disabled for the holder itself and for nodes that are no resource definitions or
            // wrappers of one, since there is no segment to change.
            boolean allowed = node.isWritable(context) && definition != null && node != holder;
            setEnabled(allowed);
        }

        /**
         * Open the input dialog for querying the new segment and create the {@link ChangeURIPathSegmentAction}.
         * @param actionEvent Change the definition's {@link URIPathSegment}.
         */
        @Override
        protected void execute(ActionEvent actionEvent)
        {
            // get the context of the tree
            IDEContext context = (IDEContext)getUIContext();
            URIPathSegment currentSegment = holder.getURIPathSegment(definition);
            URIPathSegment newSegment = currentSegment;

            DataField dataField = new DataField(context, UserDefinedDataType.valueOf(URIPathSegment.TYPE));

            boolean legalSegment = false;

            // the user cannot type a new segment that is already used
            while (!legalSegment) {

                LNInputDialogCreator.Result result =
                        LNInputDialogCreator.showDialog(
                                context,
                                context.getIDEPanel(),
                                dataField,
                                dataField1 -> (URIPathSegment) dataField1.getData(),
                                (dataField1, newDataFieldData) -> dataField1.setData(newDataFieldData),
                                getName(),
                                UIText.DE("Segment:"),
                                newSegment
                        );

                newSegment = (URIPathSegment) result.getNewValue();
                // The loop ends on cancel, an unchanged segment, or an empty value; in all three
                // cases no action is created.
                legalSegment = (
                        result.wasDialogCanceled()
                        || currentSegment.equals(newSegment)
                        || newSegment == null
                );

                if (!legalSegment) {
                    // A segment already used in this namespace shows an error and the dialog opens
                    // again, prefilled with the rejected value.
                    boolean segmentAlreadyUsed = holder.getNamespaceHolderDelegate().isURIPathSegmentUsed(newSegment);
                    if (segmentAlreadyUsed) {
                        LNOptionPane.showErrorMessage(
                                context.getIDEPanel(),
                                getName(),
                                UIText.textDE("Das Segment '%1' wird in diesem Namensraum bereits verwendet!")
                                        .param("%1", (Data)newSegment)
                                        .build()
                        );
                    } else {
                        // The change goes through the action handler, so it can be undone;
                        // validation of the definition is scheduled afterwards.
                        ChangeURIPathSegmentAction.apply(context, holder, definition, newSegment);
                        legalSegment = true;
                    }
                }
            }
        }
    }

    /**
     * Change the {@link URIPathSegment} of an {@link IDEResourceDefinition}. Undo resets to the previous segment.
     */
    static class ChangeURIPathSegmentAction extends AbstractIDEAction
    {
        private final DashboardDataKey holderKey;
        private final DashboardDataKey definitionKey;
        private final URIPathSegment segment;
        /**
         * Holds NIL until execute runs; undo relies on execute having run first.
         */
        private URIPathSegment previousSegment = URIPathSegment.NIL;


        static void apply(IDEContext context, NamespaceHolder holder, IDEResourceDefinition definition, URIPathSegment newSegment)
        {
            context.getActionHandler().executeAction(
                    context,
                    new ChangeURIPathSegmentAction(holder.createDashboardDataKey(), definition.createDashboardDataKey(), newSegment)
            );
            context.getNodeManager().scheduleValidation(definition);
        }

        ChangeURIPathSegmentAction(DashboardDataKey holderKey, DashboardDataKey definitionKey, URIPathSegment newSegment)
        {
            this.holderKey = holderKey;
            this.definitionKey = definitionKey;
            this.segment = newSegment;
            setDebugString("CHANGE URIPathSegment to " + newSegment.stringValue());
        }

        @Override
        public void execute(IDEContext context)
        {
            NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
            ProjectNode root = (ProjectNode)context.getIDEPanel().propRootNode().get();
            NamespaceHolder holder = (NamespaceHolder)nodeResolver.findNode(root, holderKey);
            IDEResourceDefinition definition =
                    (IDEResourceDefinition)nodeResolver.findNode(root, definitionKey);
            assert holder != null && definition != null;

            // The previous segment is captured on every execute, so redo after undo still restores
            // the right value.
            previousSegment = holder.getURIPathSegment(definition);
            holder.getNamespaceHolderDelegate().setURIPathSegment(definition, segment);

            // notify listeners of the holder
            holder.firePropertyChangeEvent(context, "propertyNamespaceHolderNode", null, holder);

            // revalidate the holder
            context.getNodeManager().scheduleValidation(holder);
        }

        @Override
        public void undo(IDEContext context)
        {
            NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
            ProjectNode root = (ProjectNode)context.getIDEPanel().propRootNode().get();
            NamespaceHolder holder = (NamespaceHolder)nodeResolver.findNode(root, holderKey);
            IDEResourceDefinition definition =
                    (IDEResourceDefinition)nodeResolver.findNode(root, definitionKey);
            assert holder != null && definition != null;

            holder.getNamespaceHolderDelegate().setURIPathSegment(definition, previousSegment);

            // notify listeners of the holder
            holder.firePropertyChangeEvent(context, "propertyNamespaceHolderNode", null, holder);

            // revalidate the holder
            context.getNodeManager().scheduleValidation(holder);
        }
    }

    /**
     * See {@link #chooseAndWrapNamespaceNode(IDEContext, IDENode, AbstractIDENode, NamespaceHolder)}.
     */
    static class RQLElementUserAction extends AbstractUserAction
    {
        private final IDEContext context;

        private final AbstractIDENode node;

        private final NamespaceHolder holder;

        private final IDENode element;

        RQLElementUserAction(IDEContext context, AbstractIDENode node, NamespaceHolder holder, IDENode element)
        {
            super(context, UIText.DE("RQL-Element"));
            this.context = context;
            this.node = node;
            this.holder = holder;
            this.element = element;
            setEnabled(node.isWritable(context));
        }

        @Override
        protected void execute(ActionEvent actionEvent)
        {
            chooseAndWrapNamespaceNode(context, element, node, holder);
        }
    }

    /**
     * Create the specified {@link NamespaceNode} as a child of the selected {@link NamespaceHolder} or {@link RQLNamespaceFolder}.
     * @see WrappedNamespaceNodeCreator#createWrappedNamespaceNodeCreator(AbstractIDENode, AbstractIDENode, NamespaceHolder)
     * @see NamespaceFolderCreator#createNamespaceFolderCreator(Identifier, AbstractIDENode, NamespaceHolder)
     */
    public static void createWrappedNamespaceNode(IDEContext context,
                                                  AbstractIDENode futureParent,
                                                  NamespaceHolder holder,
                                                  NamespaceNode nodeToWrap)
    {
        CreateNodeAction action = new CreateNodeAction(
                futureParent.createDashboardDataKey(),
                WrappedNamespaceNodeCreator.createWrappedNamespaceNodeCreator(
                        (AbstractIDENode & NamespaceNode)nodeToWrap, futureParent, holder),
                false,
                false
        );
        context.getActionHandler().executeAction(context, action);
        // Validation of the parent is scheduled after the create action has run.
        context.getNodeManager().scheduleValidation(futureParent);
    }

    /**
     * Adds the resource definition to the specified holder.
     * @see #createWrappedNamespaceNode(IDEContext, AbstractIDENode, NamespaceHolder, NamespaceNode)
     */
    private static class AddResourceDefinitionAction extends AbstractIDEAction
    {
        /**
         * The key to the {@link NamespaceHolder}, on which the resource definition is added.
         */
        private final DashboardDataKey holderKey;

        /**
         * The key to the {@link IDEResourceDefinition} that gets added.
         */
        private final DashboardDataKey definitionKey;

        /**
         * If something was added, remove it on undo. Otherwise, just do nothing.
         */
        private boolean added;

        private AddResourceDefinitionAction(DashboardDataKey holderKey, DashboardDataKey definitionKey)
        {
            this.holderKey = holderKey;
            this.definitionKey = definitionKey;
        }

        @Override
        public void execute(IDEContext context)
        {
            NamespaceHolder holder = (NamespaceHolder) findIDENode(context, holderKey);
            assert holder != null;

            NamespaceHolderDelegate namespaceHolderDelegate = holder.getNamespaceHolderDelegate();
            // Records whether this execution actually added the definition, so undo leaves an
            // entry that was already present untouched.
            added = !namespaceHolderDelegate.containsResourceDefinition(definitionKey);

            if (added) {
                namespaceHolderDelegate.addResourceDefinition(definitionKey);
            }
        }

        @Override
        public void undo(IDEContext context)
        {
            if(added)
            {
                // if the resource definition was added, remove it
                NamespaceHolder holder = (NamespaceHolder)findIDENode(context, holderKey);
                assert holder != null;
                // Undo is limited to the case where execute really added the definition.
                holder.getNamespaceHolderDelegate().completeUndoNewURIPathSegmentCreation(definitionKey);
            }
        }
    }

    /**
     * Removes the {@link URIPathSegment}s of {@link IDEResourceDefinition}s from the {@link NamespaceHolder}.
     * <p>When this action gets undone, the removed {@link IDEResourceDefinition}s will be re-added (<strong>with
     * their OLD URIPathSegments</strong>).</p>
     */
    public static class RemoveURIPathSegmentFromNamespaceHolder extends AbstractIDEAction
    {
        private final DashboardDataKey holderKey;

        private final Map<DashboardDataKey, URIPathSegment> segmentsByKey = new HashMap<>();

        public RemoveURIPathSegmentFromNamespaceHolder(NamespaceHolder holder, DashboardDataKey homeResourceKey)
        {
            holderKey = holder.createDashboardDataKey();
            // This constructor requires the definition to be present and throws otherwise, unlike
            // the list-based constructor, which silently skips definitions.
            if(!holder.getNamespaceHolderDelegate().containsResourceDefinition(homeResourceKey))
            {
                throw new IllegalStateException(holder + " does not contain path segment for " + homeResourceKey);
            }
            // The current segment is stored up front; execute overwrites it with the value
            // actually removed.
            segmentsByKey.put(homeResourceKey, holder.getNamespaceHolderDelegate().getOrCreateNewUriPathSegment(homeResourceKey));
            updateDebugString(holder);
        }

        RemoveURIPathSegmentFromNamespaceHolder(IDEContext context, final NamespaceHolder holder, List<AbstractIDENode> nodes)
        {
            this.holderKey = holder.createDashboardDataKey();
            // Folders are expanded to all nodes beneath them, so deleting a folder also counts
            // every wrapped definition inside it; non-namespace nodes are ignored.
            nodes.stream()
                    .filter(node -> node instanceof NamespaceNode)
                    .flatMap(node -> node instanceof RQLNamespaceFolder
                            ? IDENode.traverse().preOrderStream(node)
                            : Stream.of(node)
                    )
                    .map(node -> asResourceDefinition(context, (NamespaceNode)node))
                    .filter(Objects::nonNull)
                    // count how often each resource definition occurs among the given nodes
                    .collect(Collectors.toMap(Function.identity(), x -> 1, (u, v) -> u + v))
                    .forEach((resourceDefinition, numOccurrences) ->
                    {
                        // Counts how often the same definition appears anywhere under the holder,
                        // unwrapping resource wrappers first, to compare with how often it appears
                        // among the nodes being deleted.
                        long numLocalOccurrences =
                                holder.getContentChildren().stream()
                                        // find all IDENodes under the holder
                                        .flatMap(IDENode.traverse()::preOrderStream)
                                        // unwrap resources
                                        .map(child -> (child instanceof RQLNamespaceResourceWrapper)
                                            ? ((RQLNamespaceResourceWrapper)child).getOriginal(
                                                    context.getExternalAccessManager().getNodeResolver())
                                            : child
                                        )
                                        // search for the same definition
                                        .filter(child -> resourceDefinition.equals(child))
                                        .count();

                        // only remove the segment if no other occurrence remains under the holder
                        if(numLocalOccurrences == numOccurrences)
                        {
                            segmentsByKey.put(
                                    resourceDefinition.createDashboardDataKey(),
                                    holder.getURIPathSegment(resourceDefinition)
                            );
                        }
                    });
            updateDebugString(holder);
        }

        @Override
        public void execute(IDEContext context)
        {
            NamespaceHolder holder = (NamespaceHolder)findIDENode(context, holderKey);
            assert holder != null;
            NamespaceHolderDelegate namespaceHolderDelegate = holder.getNamespaceHolderDelegate();
            segmentsByKey.entrySet().forEach(entry ->
            {
                // The removed segment replaces the stored value, so undo restores exactly what was
                // there at execute time.
                URIPathSegment segment = namespaceHolderDelegate.removeResourceDefinition(entry.getKey());
                entry.setValue(segment);
            });
        }

        @Override
        public void undo(IDEContext context)
        {
            NamespaceHolder holder = (NamespaceHolder)findIDENode(context, holderKey);
            assert holder != null;
            NamespaceHolderDelegate namespaceHolderDelegate = holder.getNamespaceHolderDelegate();
            // Undo reassigns each definition its old segment, re-adding it to the holder.
            segmentsByKey.forEach(namespaceHolderDelegate::setURIPathSegment);
        }

        private void updateDebugString(NamespaceHolder holder)
        {
            // A delete with no qualifying definitions still produces a valid action whose execute
            // and undo do nothing.
            if(segmentsByKey.isEmpty())
            {
                setDebugString(String.format("REMOVE no URIPathSegment from '%s'", holder.getName().stringValue()));
            } else
            {
                setDebugString(String.format("REMOVE %s '%s' from '%s'",
                        segmentsByKey.size() == 1 ? "URIPathSegment" : "URIPathSegments",
                        segmentsByKey.values().stream().map(URIPathSegment::stringValue).collect(Collectors.joining("', '")),
                        holder.getName().stringValue()));
            }
        }
    }

    /**
     * Cut action for namespace nodes that is disabled for the holder itself and for lists containing relatives.
     */
    static class CutNamespaceNodesUserAction extends ToClipboardUserAction
    {
        CutNamespaceNodesUserAction(IDEContext context, List<AbstractIDENode> nodes, NamespaceHolder holder)
        {
            super(context, Type.CUT, nodes);
            // Cutting is blocked for the holder itself and for selections where one node is an
            // ancestor of another.
            setEnabled(holder.isWritable(context)
                    && nodes.stream().noneMatch(node -> node == holder)
                    && IDENodeHelper.listDoesNotContainRelatives(nodes));
        }
    }

    /**
     * Copy action for namespace nodes that is disabled for the holder itself.
     */
    static class CopyNamespaceNodesUserAction extends ToClipboardUserAction
    {
        CopyNamespaceNodesUserAction(IDEContext context, List<AbstractIDENode> nodes, NamespaceHolder holder)
        {
            super(context, Type.COPY, nodes);
            setEnabled(nodes.stream().noneMatch(node -> node == holder));
        }
    }

    /**
     * Delete action for namespace nodes. A {@link RemoveURIPathSegmentFromNamespaceHolder} action
     * gets composed with the regular delete action on {@link #createIDEAction()}.
     */
    static class DeleteNamespaceNodesUserAction extends DeleteNodeUserAction
    {
        private final IDEContext context;

        private final NamespaceHolder holder;

        private final List<AbstractIDENode> nodes;

        DeleteNamespaceNodesUserAction(IDEContext context, List<AbstractIDENode> nodes, NamespaceHolder holder)
        {
            super(context, nodes);
            setEnabled(holder.isWritable(context)
                    && nodes.stream().noneMatch(node -> node == holder)
                    && IDENodeHelper.listDoesNotContainRelatives(nodes));
            this.context = context;
            this.holder = holder;
            // The list is copied so later changes to the caller's list do not affect which
            // segments get removed.
            this.nodes = new ArrayList<>(nodes);
        }

        @Override
        protected IDEAction createIDEAction()
        {
            // The segment removal is placed first in the compound action, so it is computed from
            // the node list as captured at construction, before the nodes are deleted.
            return new CompoundAction(new RemoveURIPathSegmentFromNamespaceHolder(context,holder, nodes), super.createIDEAction());
        }
    }

    /**
     * Paste action for namespace nodes. Copied namespace nodes are copied, other copied resource nodes get
     * wrapped, and cut namespace nodes are moved.
     */
    static class PasteNamespaceNodesUserAction extends PasteUserAction
    {
        private final NamespaceHolder holder;

        PasteNamespaceNodesUserAction(IDEContext context, List<AbstractIDENode> parents, NamespaceHolder holder)
        {
            // The first parent is used as paste target; more than one parent disables the action.
            super(context, parents.get(0));
            this.holder = holder;
            updateEnabledState(parents, holder);
        }

        /**
         * Either copy the nodes from the clipboard, or move the already existing
         * {@link NamespaceNode}s when using an {@link ToClipboardUserAction}.
         * <p>There is NO support for mixing namespace nodes and other nodes.</p>
         */
        @Override
        protected IDEAction createIDEAction()
        {
            if(!IDENodeClipboardContent.isPresentInClipboard())
            {
                // Returning null means nothing can be pasted; the clipboard check must come before
                // reading meta info, which would otherwise be absent.
                return null;
            }

            // mixed copying of nodes and references not supported
            IDENodeClipboardContent.ClipboardMetaInfo metaInfo = IDENodeClipboardContent.getMetaInfo();
            // Without meta info the node types cannot be told apart, so the paste fails with an
            // exception instead of guessing.
            if (metaInfo == null) {
                throw new UnsupportedOperationException("Cannot infer node type - no NodeMetaInfo!");
            }

            Set<NodeID> nodeMetaInfoIDs = metaInfo.getNodeMetaInfoIDs();
            if (nodeMetaInfoIDs.contains(IDENodeMetaInfo.NODE_ID_NAMESPACE_NODE)
                    || nodeMetaInfoIDs.contains(IDENodeMetaInfo.NODE_ID_NAMESPACE_FOLDER)) {
                if (nodeMetaInfoIDs.stream().anyMatch(id -> {
                    if (id.equals(IDENodeMetaInfo.NODE_ID_NAMESPACE_NODE)) {
                        // The clipboard may hold only namespace node and namespace folder IDs once
                        // either appears; any other ID in the set makes this predicate true and
                        // the paste is rejected with an exception instead of returning null.
                        return false;
                    }

                    if (id.equals(IDENodeMetaInfo.NODE_ID_NAMESPACE_FOLDER)) {
                        return false;
                    }

                    return true;
                })) {
                    throw new UnsupportedOperationException("Mixed copying of nodes and references not supported!");
                }
            }

            IDENodeClipboardContent clipboardContent = IDENodeClipboardContent.fromClipboard();
            assert clipboardContent != null;

            byte pasteType = clipboardContent.getType();
            List<IDENode> nodes = clipboardContent.getNodes(getUIContext());

            // type 1: the nodes were copied
            if (pasteType == 1) {
                if (nodeMetaInfoIDs.contains(IDENodeMetaInfo.NODE_ID_NAMESPACE_NODE)
                        || nodeMetaInfoIDs.contains(IDENodeMetaInfo.NODE_ID_NAMESPACE_FOLDER)) {
                    return new CopyNodeAction(getUIContext(), clipboardContent.getSerializedTrees(), getNewParentNode());
                } else {
                    // wrap the copied resource nodes
                    CompoundAction copyAction = new CompoundAction();
                    DashboardDataKey key = getNewParentNode().createDashboardDataKey();
                    for (IDENode node : nodes) {
                        // The wrapper is built with the paste target as its future parent, so the
                        // UUID key in the creator depends on the paste target.
                        WrappedNamespaceNodeCreator creator = WrappedNamespaceNodeCreator.createWrappedNamespaceNodeCreator(
                                (AbstractIDENode & NamespaceNode)node, getNewParentNode(), holder);
                        CreateNodeAction createAction = new CreateNodeAction(key, creator, false, false);
                        copyAction.addAction(createAction);
                    }
                    return copyAction;
                }
            // type 2: the nodes were cut
            } else if (pasteType == 2
                    && (nodeMetaInfoIDs.contains(IDENodeMetaInfo.NODE_ID_NAMESPACE_NODE)
                        || nodeMetaInfoIDs.contains(IDENodeMetaInfo.NODE_ID_NAMESPACE_FOLDER))) {
                // Undo runs in insertion order here, so moves are reverted in the same order they
                // were added.
                CompoundAction moveAction = new CompoundAction(CompoundAction.UndoOrder.INSERTION);
                for (IDENode node : nodes) {
                    // Nodes already under the target parent are skipped, so cutting and pasting
                    // into the same parent adds no move; if all are skipped, an empty compound
                    // action is returned.
                    if (!getNewParentNode().equals(((AbstractIDENode)node).getParent())) {
                        // move nodes that are not already under the new parent
                        moveAction.addAction(new MoveNodeAction((AbstractIDENode)node, getNewParentNode()));
                    }
                }
                return moveAction;
            } else {
                return null;
            }
        }

        /**
         * A parent supports the children if every child's {@link NodeID} is contained in {@link #allowedNodeIds}.
         */
        @Override
        protected boolean parentSupportsChildren(Set<NodeID> childrenIDs, AbstractIDENode parent)
        {
            // Every child ID must be in the allowed set; an empty ID set passes, as allMatch is
            // true on an empty stream.
            return childrenIDs.stream().allMatch(allowedNodeIds::contains);
        }

        private void updateEnabledState(List<AbstractIDENode> parents, NamespaceHolder holder)
        {
            // Only a single paste target is allowed, and the base class's own enabled state must
            // already be true.
            boolean allowed = parents.size() == 1 && isEnabled();
            AbstractIDENode node = parents.get(0);
            // The target must be the holder itself or one of its namespace folders; identity
            // comparison is used for the holder.
            boolean isHolderOrFolder = node == holder || node instanceof RQLNamespaceFolder;
            setEnabled(holder.isWritable(getUIContext()) && allowed && isHolderOrFolder);
        }

        /**
         * The node types that may be pasted.
         */
        private static final Set<NodeID> allowedNodeIds = Collections.unmodifiableSet(
                new HashSet<>(Arrays.asList(
                        // NODE_IDs (types of resources and schemas)
                        IDENodeMetaInfo.NODE_ID_RQL_CONSTANT_NODE,
                        IDENodeMetaInfo.NODE_ID_IMDB_SCHEMA_NODE,
                        IDENodeMetaInfo.NODE_ID_RQL_RESOURCE_DIRECTORY_NODE,
                        IDENodeMetaInfo.NODE_ID_RQL_ENUM_NODE,
                        // NAMESPACE_* NODE_IDs
                        IDENodeMetaInfo.NODE_ID_NAMESPACE_FOLDER,
                        IDENodeMetaInfo.NODE_ID_NAMESPACE_NODE,
                        // remaining RQL-specific node IDs
                        IDENodeMetaInfo.NODE_ID_RQL_OBJECT_CLASS_NODE,
                        IDENodeMetaInfo.NODE_ID_RQL_SCHEMA_NODE,
                        IDENodeMetaInfo.NODE_ID_RQL_SERVICE_NODE,
                        IDENodeMetaInfo.NODE_ID_RQL_SINGLETON
                ))
        );
    }

    /**
     * A {@link SortNodesUserAction} for namespace nodes, which shows the original symbols of wrapped resources.
     */
    static class SortNamespaceNodesUserAction extends SortNodesUserAction {

        SortNamespaceNodesUserAction(IDEContext context, AbstractIDENode node, NamespaceHolder holder) {
            super(context, node, NodeLocation.CONTENT);
            // Sorting is offered only on the holder or a namespace folder.
            setEnabled(holder.isWritable(context) && isEnabled() && (node == holder || node instanceof RQLNamespaceFolder));
        }

        /**
         * Maintain the {@link Symbol} for {@link RQLNamespaceResourceWrapper}s.
         */
        @Override
        protected LNCellContentFormatter getCellContentFormatter(IDEContext context)
        {
            return new DefaultLNCellContentFormatter()
            {
                @NotNull
                @Override
                public Symbol getSymbol(Object cellData)
                {
                    // Wrappers show their original node's symbol, so sorted entries look like the
                    // resources they wrap.
                    if (cellData instanceof RQLNamespaceResourceWrapper) {
                        RQLNamespaceResourceWrapper resourceWrapper = (RQLNamespaceResourceWrapper)cellData;
                        return resourceWrapper.getOriginalNode(
                                context.getExternalAccessManager().getNodeResolver()
                        ).getSymbol();
                    } else {
                        return super.getSymbol(cellData);
                    }
                }
            };
        }
    }

    /**
     * The node creator for {@link RQLNamespaceFolder}s.
     */
    public static class NamespaceFolderCreator extends CreateNodeAction.DefaultNodeCreator {

        /**
         * The unique key to the {@link NamespaceHolder}, in which the resource definition is added
         */
        private final DashboardDataKey holderKey;

        private NamespaceFolderCreator(NamespaceHolder holder, NewNodeConfigurationContainer configurationContainer)
        {
            super(
                    IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_NAMESPACE_FOLDER),
                    configurationContainer
            );
            holderKey = holder.createDashboardDataKey();
        }

        /**
         * {@link AbstractIDENode#finalizeCreation(IDEContext) Finalize} the node creation and execute
         * an {@link AddResourceDefinitionAction}.
         */
        @Override
        public void finalizeCreation(IDEContext context, AbstractIDENode newNode)
        {
            // The node is finalized before the holder entry is added, so the new node's key refers
            // to a completed node.
            newNode.finalizeCreation(context);
            // add the resource definition to the holder
            context.getActionHandler().executeNowUndoBeforeCurrentAction(
                    context,
                    new AddResourceDefinitionAction(holderKey, newNode.createDashboardDataKey())
            );
        }

        /**
         * @param name The name of the folder
         * @param futureParent The future parent of the {@link RQLNamespaceFolder}.
         * @param holder The {@link NamespaceHolder} that holds the folder.
         * @return A {@link NamespaceFolderCreator} that creates an {@link RQLNamespaceFolder}.
         */
        public static NamespaceFolderCreator createNamespaceFolderCreator(Identifier name, AbstractIDENode futureParent,
                                                                          NamespaceHolder holder)
        {
            NewNodeConfigurationContainer container = NewNodeConfigurationContainer.createBuilder(IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_NAMESPACE_FOLDER))
                    .setName(Identifier.TYPE.convert(VarChar.valueOf(name)))
                    .setFutureParent(futureParent)
                    .build();

            return new NamespaceFolderCreator(holder, container);
        }
    }

    /**
     * The creator for wrapped {@link NamespaceNode}s.
     */
    public static class WrappedNamespaceNodeCreator extends CreateNodeAction.DefaultNodeCreator
    {
        /**
         * The key to the {@link NamespaceNode}.
         */
        private final DashboardDataKey nodeKey;

        /**
         * The key to the holder, in which this node is added.
         */
        private final DashboardDataKey holderKey;

        /**
         * Stores the keys to the {@link NamespaceNode} and the holder.
         * @param node The {@link NamespaceNode} of which this creates the {@link RQLNamespaceResourceWrapper wrapper}.
         */
        private <T extends AbstractIDENode & NamespaceNode>
        WrappedNamespaceNodeCreator(T node, NamespaceHolder holder, NewNodeConfigurationContainer configurationContainer)
        {
            super(
                    IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_NAMESPACE_NODE),
                    configurationContainer
            );
            nodeKey = node.createDashboardDataKey();
            holderKey = holder.createDashboardDataKey();
        }

        /**
         * {@link AbstractIDENode#finalizeCreation(IDEContext) finalizes} the node creation, sets the original node
         * and {@link AddResourceDefinitionAction#AddResourceDefinitionAction(DashboardDataKey, DashboardDataKey) adds} the
         * original resource definition to the holder.
         * @param newNode The new node.
         */
        @Override
        public void finalizeCreation(IDEContext context, AbstractIDENode newNode)
        {
            newNode.finalizeCreation(context);
            RQLNamespaceResourceWrapper wrapper = (RQLNamespaceResourceWrapper)newNode;
            // The original is looked up by the key captured when the creator was built, so it must
            // still resolve at creation time.
            wrapper.setOriginalNode(context, (NamespaceNode)AbstractIDEAction.findIDENode(context, nodeKey));

            // The holder registers the wrapped original's key, not the wrapper's, so several
            // wrappers of one definition share a single holder entry.
            context.getActionHandler().executeNowUndoBeforeCurrentAction(
                    context,
                    new AddResourceDefinitionAction(holderKey, nodeKey)
            );
        }

        /**
         * @param nodeToWrap The {@link NamespaceNode} that is wrapped.
         * @param futureParent The future parent of the wrapped node.
         * @param holder The {@link NamespaceHolder} that holds the wrapped node.
         * @return A {@link WrappedNamespaceNodeCreator} that creates a wrapped {@link NamespaceNode}.
         */
        public static <T extends AbstractIDENode & NamespaceNode>
        WrappedNamespaceNodeCreator createWrappedNamespaceNodeCreator(T nodeToWrap, AbstractIDENode futureParent,
                                                                      NamespaceHolder holder)
        {
            NewNodeConfigurationContainer container = NewNodeConfigurationContainer.createBuilder(IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_NAMESPACE_NODE))
                    .setName(Identifier.TYPE.convert(VarChar.valueOf(nodeToWrap.getName())))
                    .setFutureParent(futureParent)
                    .setUUIDKey(nodeToWrap.getName().stringValue() + "_wrapper." + futureParent.getUUID().stringValue())
                    .build();

            return new WrappedNamespaceNodeCreator(nodeToWrap, holder, container);
        }

    }
}
