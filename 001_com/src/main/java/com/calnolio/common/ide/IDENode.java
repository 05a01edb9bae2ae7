/*
 * Describes a node of the tree shown in the IDE panel: parent and children, name, meta info ID,
 * visibility, properties, life-cycle state and structure-change listeners. Static helpers walk the
 * tree downward through getChildren or getChildrenIterator and upward through getParent. Default
 * methods derive the node location from the shared node meta info. They also supply permissive
 * defaults for operation filters, new-node validation and help IDs. Implementations provide the
 * remaining abstract methods.
 */
package com.calnolio.common.ide;

import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.StructureChangeContext;
import com.calnolio.common.ide.nodes.structure.ContentFolderNode;
import com.calnolio.common.ide.nodes.structure.FolderNode;
import com.calnolio.common.ide.useractions.ActivatableUserActionNode;
import com.calnolio.common.ide.util.ReverseTreeTraverser;
import com.calnolio.common.ide.util.TreeTraverser;
import com.calnolio.common.ide.validation.Validatable;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javafx.collections.ObservableList;

import ln.base_data.Data;
import ln.base_data.identifier.UUIDable;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface representing a node in the unconnected tree structure used to display node hierarchies in the IDEPanel.
 * Holds functionalities, which a node should be able to perform, regardless of the underlying data
 * on which the AbstractIDENode is actually based.
 */
public interface IDENode extends FormatableNode, Validatable, IDEPropertyOwner, UUIDable, HelpIDHolder, ActivatableUserActionNode{

	/**
	 * The string values, not the constant names, are the keys; for example PROPERTY_ROW_FORMAT_ID
	 * is stored under resourceID and PROPERTY_DEPENDING_NODE_UUID_SET under referencingNodesSet.
	 */
	String PROPERTY_ELEMENT_ID = "elementID";
	String PROPERTY_META_INFO_ID = "metaInfoID";
	String PROPERTY_NAME = "name";
	String PROPERTY_CHILDREN_UUID_LIST = "childrenList";
	String PROPERTY_DEPENDING_NODE_UUID_SET = "referencingNodesSet";
	String PROPERTY_SHOW_CHILDREN_IN_EXPLORER = "showChildrenInExplorer";
	String PROPERTY_VISIBILITY = "visibility";
	String PROPERTY_SYMBOL = "symbol";
	String PROPERTY_ROW_FORMAT_ID = "resourceID";
	String PROPERTY_DESCRIPTION = "description";

	String DEPRECATED_PROPERTY_ICON_ID = "iconID";

	/**
	 * Both traversers are plain functions: traverse supplies getChildren as the child step, and
	 * reverseTraverse supplies getParent as the parent step that getAncestorOfClass uses.
	 */
	static TreeTraverser<IDENode> traverse() {
		return IDENode::getChildren;
	}
	static ReverseTreeTraverser<IDENode> reverseTraverse(){
		return IDENode::getParent;
	}

	IDENode getParent();

	boolean isWritable(IDEContext context);

	@Nullable
	default <T> T getAncestorOfClass(Class<T> clazz) {
		// Walks upward from this node through getParent and returns null when no ancestor found by
		// the traverser is an instance of clazz.
		return reverseTraverse().getAncestorOfClass(clazz, this);
	}

	@NotNull
	List<? extends IDENode> getChildren();

	@NotNull
	default NodeLocation getNodeLocation() {
		// Looks up the meta info registered for this node's meta info ID; the location belongs to
		// that meta info, not to the node itself.
		return IDENodeMetaInfo.getNodeMetaInfo(getNodeMetaInfoID()).getNodeLocation();
	}

	/**
	 * Gets the observable list of children, which are part of the project.
	 *
	 * @return the observable list of children belonging to the project.
	 */
	ObservableList<? extends IDENode> getProjectChildren();

	/**
	 * Gets the observable list of children of the content.
	 *
	 * @return the observable list of children belonging to the content.
	 */
	ObservableList<? extends IDENode> getContentChildren();

	@NotNull
	Iterator<? extends IDENode> getChildrenIterator();

	@NotNull
	Stream<? extends IDENode> childrenStream();

	Map<String,Data> getProperties();

	NodeID getNodeMetaInfoID();

	Identifier getNodeName();

	Name getName();

	Visibility getVisibility();

	IDENode getRootNode();

	@NotNull
	NodeClassType getNodeClassType();

	/**
	 * By default no operation filter matches; implementations override this to opt in.
	 */
	default boolean testOperationFilter(String operationFilter, Object param) {
		return false;
	}

	default boolean showContentChildren() {
		return true;
	}

	NodeLifeCycleState getLifeCycleState();

	void addStructureChangeListener(Consumer<StructureChangeContext> listener);

	void removeStructureChangeListener(Consumer<StructureChangeContext> listener);


	enum Orientation {
		FIRST, LAST, ABOVE, BELOW
	}

	/**
	 * Only LIVE counts as alive, so a node whose killing is in progress already reports not alive.
	 */
	enum NodeLifeCycleState {
		LIVE(true),
		KILLING_IN_PROGRESS(false),
		DEAD(false);

		private final boolean alive;

		NodeLifeCycleState(boolean alive){
			this.alive = alive;
		}

		public boolean isAlive() {
			return alive;
		}
	}

	DashboardDataKey createDashboardDataKey();

	default IDENodeMetaInfo.NewNodeValidator getNewNodeValidator() {
		// By default every candidate is accepted.
		return (data) -> true;
	}


	@Nullable
	default HelpID getHelpID() {
		return null;
	}

	/**
	 * Iterates the subtree under rootNode through getChildrenIterator in the order IteratorUtil's
	 * tree iterator yields; the unchecked cast means the caller must make sure every yielded node
	 * is a T.
	 */
	static <T extends IDENode> Iterator<T> getTreeIterator(IDENode rootNode) {
		return (Iterator<T>) IteratorUtil.getTreeIterator(new Tree<IDENode>() {
			@Override
			public IDENode getRoot() {
				return rootNode;
			}

			@Override
			public Iterator<? extends IDENode> getChildren(IDENode elementToGetChildrenFor) {
				return elementToGetChildrenFor.getChildrenIterator();
			}
		});
	}

	/**
	 * Descends only into rootNode itself and into FolderNode or ContentFolderNode nodes; other
	 * nodes are yielded but their children are skipped, and the filter then drops rootNode.
	 * Example: root, folder F, node A under F, child B under A yields F and A but not B.
	 */
	static Iterator<IDENode> getChildrenIteratorSkipFolder(IDENode rootNode) {
		return IteratorUtil.createFilterIterator(
				IteratorUtil.getTreeIterator(new Tree<IDENode>() {
					@Override
					public IDENode getRoot() {
						return rootNode;
					}

					@Override
					public Iterator<? extends IDENode> getChildren(IDENode elementToGetChildrenFor) {
						return elementToGetChildrenFor == rootNode
								|| elementToGetChildrenFor instanceof FolderNode
								|| elementToGetChildrenFor instanceof ContentFolderNode
								? elementToGetChildrenFor.getChildrenIterator() : Collections.emptyIterator();
					}
				}), (elementToTest) -> {
					return elementToTest != rootNode;
				});
	}
}
