/*
 * Builds a one-column tree of creatable node types and pastable templates for a parent node, and
 * turns an interaction with a leaf into node creation or a template paste. applyFilter must run
 * first. It stores the parent node and rebuilds the parentByItem and childrenByGroup maps through
 * buildNodeTree and filterTemplates. It then publishes a search state and resets the view. The
 * navigation methods read those maps for groups and read template folders' own child lists, while
 * the inner handler uses the stored parent and the creation options passed to the constructor.
 */
package com.calnolio.common.ide.perspective.library;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.PasteNodeTemplateAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeCreationGroup;
import com.calnolio.common.ide.template.IDENodeTemplate;
import com.calnolio.common.ide.template.IDETemplateUtil;
import com.calnolio.common.ide.template.tree.NodeTemplateTreeElement;
import com.calnolio.common.ide.template.tree.TemplateFolderTreeElement;
import com.calnolio.common.ide.template.tree.TemplateRootTreeElement;
import com.calnolio.common.ide.useractions.NewNodeUserAction;
import com.calnolio.common.ide.util.Pair;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.object.ObjectProperty;
import ln.base_data.other.UUID;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;

import org.jetbrains.annotations.Nullable;

/**
 * Tree table view model presenting the node types and templates that can be created under the current parent node.
 */
class NewNodeTreeModel extends AbstractLNTreeTableViewModel {

    /**
     * The IDE context.
     */
    private final IDEContext context;
    /**
     * Whether the library perspective is closed and the new node focused after creation.
     */
    private final R_ObservableBoolean pinnedFlag;
    /**
     * The current search state.
     */
    private final ObjectProperty<IDELibraryPanel.SearchState> stateProperty;

    /**
     * Notified after a node has been created.
     */
    @Nullable
    private final IDELibraryPanel.NodeCreatedCallback createdListener;

    /**
     * The node under which new nodes are created.
     */

    private IDENode parentNode;
    /**
     * Whether nodes are created via a {@link CreateNodeAction} with a queried configuration instead of a {@link NewNodeUserAction}.
     */
    private final boolean useConfigurableCreate;

    /**
     * The current parent for a given item, used to show the expanded groups.
     */
    private Map<Object, NodeCreationGroup> parentByItem = new HashMap<>();
    /** The current children for all visible groups, used to show all leaves within expanded groups. */
    private Map<NodeCreationGroup, List<Object>> childrenByGroup = new HashMap<>();
    /** The origin node whose key is passed on node creation. */
    private final IDENode originNode;
    /** The orientation during node creation.*/
    private final IDENode.Orientation orientation;

    /**  Store the first element matching the filter. Only filled if a not empty filter is currently set */
    private IDENodeMetaInfo firstMatch = null;

    NewNodeTreeModel(IDEContext context, R_ObservableBoolean pinnedFlag, @Nullable IDELibraryPanel.NodeCreatedCallback createdListener,
                     ObjectProperty<IDELibraryPanel.SearchState> stateProperty, boolean useConfigurableCreate,
                     IDENode originNode, IDENode.Orientation orientation) {
        // The tree starts at the root creation group, and the maps stay empty until applyFilter
        // fills them.
        super(NodeCreationGroup.ROOT_GROUP);
        this.context = context;
        this.pinnedFlag = pinnedFlag;
        this.stateProperty = stateProperty;
        this.createdListener = createdListener;
        this.useConfigurableCreate = useConfigurableCreate;
        this.originNode = originNode;
        this.orientation = orientation;
        // The handler creates nodes under the parent set by the most recent applyFilter, so a
        // click before any filter has no parent to use.
        setUserInteractionController(new UserInteractionHandler());
    }

    @Override
    public Object getParent(Object node) {
        // Entries exist only for meta infos and groups recorded by buildNodeTree; any other item
        // yields null.
        return parentByItem.get(node);
    }

    @Override
    public Object getChild(Object parent, int row) {
        if (parent instanceof NodeCreationGroup) {
            // Groups take their children from childrenByGroup, while template folders carry their
            // own child lists.
            return childrenByGroup.get(parent).get(row);
        }

        if (parent instanceof TemplateFolderTreeElement) {
            return ((TemplateFolderTreeElement) parent).getChildren().get(row);
        }

        return null;
    }

    @Override
    public int getChildCount(Object parent) {
        if (parent instanceof NodeCreationGroup) {
            List<Object> children = childrenByGroup.get(parent);
            // A group with no entry, because nothing matched beneath it, counts as empty rather
            // than failing.
            return children == null ? 0 : children.size();
        }

        if (parent instanceof TemplateFolderTreeElement) {
            return ((TemplateFolderTreeElement) parent).getChildren().size();
        }
        return 0;
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (parent instanceof NodeCreationGroup) {
            List<Object> children = childrenByGroup.get(parent);
            if (null == children) {
                return -1;
            }
            return children.indexOf(child);
        }
        if (parent instanceof TemplateFolderTreeElement) {
            return ((TemplateFolderTreeElement) parent).getChildren().indexOf(child);
        }

        return -1;
    }

    @Override
    public boolean isLeaf(Object node) {
        // Leaf status comes from the child count, so meta infos, templates and groups without
        // matches all render as leaves.
        return getChildCount(node) == 0;
    }

    @Override
    public Object getDataItem(Object node, int column) {
        // The single column returns the tree item itself as its value.
        return node;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    protected boolean setDataItem(Object node, int column, Object value) {
        // The tree is read-only, so edits are always refused.
        return false;
    }

    @Override
    public int getColumnLabelRowCount() {
        return 0;
    }

    @Override
    public Object getColumnLabel(int column, int row) {
        return null;
    }


    /*
     * Creates the interacted node type or pastes the interacted template.
     */
    private class UserInteractionHandler implements UserInteractionController {

        /** We don't want any context related menu for this tree, so always return an empty list. */
        @Override
        public UserActionList getUserActionList(LNTreeTableContext context) {
            return UserActionList.EMPTY_USER_ACTION_LIST;
        }

        @Override
        public boolean isSingleClickInteractable(LNTreeTableCell cell) {
            // Only meta infos and templates react to a single click; groups and folders only
            // expand.
            return cell.getNode() instanceof IDENodeMetaInfo
                    || cell.getNode() instanceof IDENodeTemplate;
        }

        @Override
        public void userInteracted(LNTreeTableUserInteractionEvent event) {
            // Only event types 3 and 7 start a creation; every other event is ignored.
            if (3 == event.getType()
                    || 7 == event.getType()) {

                final Object nodeToCreate = event.getTreeTableContext().getInteractedCell().getNode();

                if (nodeToCreate instanceof IDENodeMetaInfo) {
                    // Without an origin node an empty key is passed, so both creation paths
                    // receive a non-null origin key.
                    DashboardDataKey originKey =
                            originNode == null ? SingleDimensionDashboardDataKey.EMPTY : originNode.createDashboardDataKey();

                    if (useConfigurableCreate) {
                        IDENodeMetaInfo meta = (IDENodeMetaInfo) nodeToCreate;
                        // The meta info's own supplier asks for the configuration; a null
                        // container means no action runs and the listener is not notified.
                        NewNodeConfigurationContainer container =
                                meta.getNewNodeParameterSupplier().queryNewNodeConfiguration(NewNodeTreeModel.this.context,
                                        meta, (AbstractIDENode) parentNode);
                        if (container != null) {
                            // The pinned flag is read at click time and drives both closing the
                            // library perspective and focusing the new node.
                            CreateNodeAction action = new CreateNodeAction.Builder()
                                    .setParentKey(parentNode.createDashboardDataKey())
                                    .setNodeMetaInfo((IDENodeMetaInfo) nodeToCreate)
                                    .setConfigurationContainer(container)
                                    .setCloseLibraryPerspective(pinnedFlag.isTrue())
                                    .setFocusNewNode(pinnedFlag.isTrue())
                                    .setOrientation(orientation)
                                    .setOriginNodeKey(originKey)
                                    .build();

                            NewNodeTreeModel.this.context.getActionHandler().executeAction(NewNodeTreeModel.this.context, action);
                            if (createdListener != null) {
                                createdListener.nodeCreated();
                            }
                        }
                    } else {
                        // Without configurable create, the node is created at once and the pinned
                        // flag itself is handed on.
                        new NewNodeUserAction(context, (AbstractIDENode) parentNode, (IDENodeMetaInfo) nodeToCreate, pinnedFlag, originKey, orientation)
                                .executeNow(null);
                        if (createdListener != null) {
                            createdListener.nodeCreated();
                        }
                    }

                } else if (nodeToCreate instanceof IDENodeTemplate) {
                    // Paste the template
                    context.getActionHandler().executeAction(context, new PasteNodeTemplateAction(context, (AbstractIDENode) parentNode, (IDENodeTemplate) nodeToCreate));
                    // The listener is notified after the paste, just as after a node creation.
                    if (createdListener != null) {
                        createdListener.nodeCreated();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the tree for a parent and a filter text. A null parent yields no node types and no
     * templates. A read-only parent skips the rebuild and only reports NO_ELEMENTS.
     */
    void applyFilter(IDEContext context, IDENode parentNode, String filterString) {
        // The parent is stored before the writable check, so the click handler always targets the
        // latest parent, even when the tree is not rebuilt.
        this.parentNode = parentNode;
        if (null == parentNode || parentNode.isWritable(context)) {
            // The offered types depend on the parent and on its project's language level.
            List<IDENodeMetaInfo> newNodeMetaInfos = null == parentNode ?
                    Collections.emptyList() :
                    new ArrayList<>(IDENodeMetaInfo.getNewNodeMetaInfos(parentNode, ((AbstractIDENode)parentNode).getProjectNode().getLanguageLevel()));

            buildNodeTree(newNodeMetaInfos, filterString);
            if (null != parentNode) {
                // Templates are added after the node types, so the template root ends up as the
                // last child of the root group.
                filterTemplates(context.getTemplateManager().getRoot(), (AbstractIDENode) parentNode, filterString);
            }
            // NO_ELEMENTS when the parent offers no node types at all, even if templates matched.
            // NOTHING_FOUND when nothing was added to any group. Otherwise NODES_FOUND. Example: a
            // filter matching none of three types and no template gives NOTHING_FOUND.
            IDELibraryPanel.SearchState state = newNodeMetaInfos.isEmpty() ? IDELibraryPanel.SearchState.NO_ELEMENTS
                    : childrenByGroup.isEmpty() ? IDELibraryPanel.SearchState.NOTHING_FOUND
                    : IDELibraryPanel.SearchState.NODES_FOUND;
            // If nodes where found or there has been a state-change inform the registered listeners.
            if (state == IDELibraryPanel.SearchState.NODES_FOUND || stateProperty.get() != state) {
                stateProperty.set(state);
                // A full reset is needed because both maps were rebuilt from scratch.
                fireTreeTableTotalReset();
            }
        } else {
            stateProperty.set(IDELibraryPanel.SearchState.NO_ELEMENTS);
        }
    }

    /**
     * @return The first {@link IDENodeMetaInfo} which matched the filter or <code>null</code> if no matching node was found.
     */
    @Nullable
    IDENodeMetaInfo getFirstMatch() {
        // This is reset on each rebuild and stays null for an empty filter, even when items are
        // listed.
        return firstMatch;
    }

    private void filterTemplates(TemplateRootTreeElement root, AbstractIDENode parentNode, String filter) {
        // Matching is a case-insensitive substring test, as for node types, so an empty filter
        // keeps every template name.
        String lowerFilter = filter.toLowerCase();
        // The template tree is turned into an id and a map and rebuilt through toTree, whose
        // predicate decides which elements are kept.
        Pair pair = IDETemplateUtil.toProperty(root);

        // Filter all the tree elements and update the group, could also be null if all elements were filtered
        TemplateRootTreeElement elem = IDETemplateUtil.toTree((UUID) pair.getFirst(), (Map) pair.getSecond(),
                treeElement -> {
                    // A folder is kept only when its child list is non-empty at the time it is
                    // tested.
                    if (treeElement instanceof TemplateFolderTreeElement) {
                        // Remove empty folders
                        return !((TemplateFolderTreeElement) treeElement).getChildren().isEmpty();
                    } else if (treeElement instanceof NodeTemplateTreeElement) {
                        NodeTemplateTreeElement node = (NodeTemplateTreeElement) treeElement;
                        // A template must match the filter by name and also be valid to paste
                        // under the given parent.
                        return treeElement.getName().stringValue().toLowerCase().contains(lowerFilter) &&
                                IDETemplateUtil.isValidNodeTemplatePaste(context, node, parentNode);
                    }
                    // Any other element kind is dropped.
                    return false;
                });

        // Only a non-empty root is attached, directly under the root group, so no empty template
        // branch appears.
        if (elem != null && !elem.getChildren().isEmpty()) {
            addToGroup(NodeCreationGroup.ROOT_GROUP, elem);
        }
    }

    /**
     * Clears both maps and then, for each type whose formatted name contains the filter ignoring
     * case, records the chain upward. The type goes under its group, the group under its parent,
     * and each element from getParentElements under its own parent. Example: filter "text"
     * matching "Text field" and "Rich text" in group G under ROOT gives G→[Text field, Rich text]
     * and ROOT→[G].
     */
    private void buildNodeTree(List<IDENodeMetaInfo> nodeMetaInfos, String filter){
        parentByItem.clear();
        childrenByGroup.clear();
        boolean first = true;
        firstMatch = null;
        for (IDENodeMetaInfo info : nodeMetaInfos) {
            // An empty filter matches every type, since every string contains the empty string.
            if (info.getFormattedNodeTypeName().toLowerCase().contains(filter.toLowerCase())) {
                // We map each new node meta info to the group it belongs to
                NodeCreationGroup leafCreationGroup = info.getNodeCreationGroup();
                parentByItem.put(info, leafCreationGroup);
                addToGroup(leafCreationGroup, info);

                NodeCreationGroup parent = leafCreationGroup.getParent();
                if (null != parent) {
                    parentByItem.put(leafCreationGroup, parent);
                    addToGroup(parent, leafCreationGroup);
                }

                leafCreationGroup.getParentElements().forEach(
                    ourParent -> {
                        parentByItem.put(ourParent, ourParent.getParent());
                        addToGroup(ourParent.getParent(), ourParent);
                    }
                );

                // firstMatch is the first matching type in the order of the meta info list, set
                // only when a filter was typed; the flag stops later matches from overwriting it.
                if (!filter.isEmpty() && first) {
                    firstMatch = info;
                    first = false;
                }
            }
        }
    }

    private void addToGroup(NodeCreationGroup group, Object item) {
        // A group's list is created on first use, so a group appears in childrenByGroup only once
        // something is added to it.
        List<Object> children = childrenByGroup.computeIfAbsent(group, key -> new ArrayList<>());
        // The duplicate check keeps each item once per group, in order of first insertion; types
        // sharing a group add that group only once.
        if (!children.contains(item)) {
            children.add(item);
        }
    }

}
