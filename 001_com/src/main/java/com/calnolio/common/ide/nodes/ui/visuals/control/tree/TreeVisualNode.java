/*
 * An IDE node that describes a tree-view element whose rows come from a referenced table node. The
 * reference is stored under PROPERTY_TABLE: it is restored by UUID on import, written back in
 * fillInAdditionalProperties, and cleared or rewritten when the table is killed or its key
 * changes. Validation requires that the table is set, has columns and has a single primary-key
 * column. doCreateVisual wires an IDEGridTreeModel over the table's data key into a Tree and
 * registers a TreeBaseTable, so that tree selections reach the dashboard as table cells. The model
 * listens for data changes only while the visual is active.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.tree;

import com.calnolio.binding.collection.list.R_ObservableList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.elements.AbstractTableNode;
import com.calnolio.common.ide.nodes.ui.elements.TableSource;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractLayoutableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.DefaultLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.util.VisualNodeUtil;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.visuals.VisualRowKeys;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.table.TableCell;
import com.calnolio.lisa.widgets.table.TableSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.Row;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.grid.tree.Tree;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.table.BaseTable;
import calnolio.api.dashboard.table.DefaultTableCell;
import calnolio.api.dashboard.table.TableSelectionListener;

import org.jetbrains.annotations.NotNull;

public class TreeVisualNode extends AbstractStylableVisualNode<DefaultLayoutConfiguration, DefaultCreationContext> implements TableSource {

	public static final String PROPERTY_TABLE = "treeVisualPropertyBaseTable";

	/**
	 * The editor rows, shared by all instances: a mandatory base-table reference, title, caption,
	 * visibility, editability, the tree-view style tag and an optional element style sheet.
	 */
	private static final List<RowBuilder> rowBuilders =
			VisualNodeUtil.getUnmodifiableList(new RowBuilder[]{
					new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(
						UIText.DE("Basistabelle:"), NodeClassType.TABLE, PROPERTY_TABLE,
						NodeReferencePanel.NodeReferencePanelMode.MANDATORY)),
					RowKey.TITLE,
					RowKey.CAPTION,
					VisualRowKeys.COMPONENT_VISIBILITY,
					VisualRowKeys.COMPONENT_EDITABILITY,
							createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_TREE_VIEW),
					new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(
							UIText.DE("ElementStyleSheet:"), NodeClassType.ELEMENT_STYLE_SHEET, PROPERTY_ELEMENT_STYLE_SHEET,
							NodeReferencePanel.NodeReferencePanelMode.OPTIONAL))
					});
	private final NodeReference<IDETableNode> baseTableRef = new NodeReference<>(this);

	public TreeVisualNode(IDEContext context, NewNodeConfigurationContainer creationContext) {
		super(context, creationContext, DefaultLayoutConfiguration::new);
	}

	public TreeVisualNode(ImportHandler importHandler, Map<String, Data> propertyDataMap) {
		super(importHandler, propertyDataMap,
				(AbstractLayoutableVisualNode.LayoutConfigurationImporter<DefaultLayoutConfiguration>) DefaultLayoutConfiguration::new);
		// Restores the base-table reference from the PROPERTY_TABLE entry of the imported property
		// map.
		this.baseTableRef.initByUUID(importHandler, propertyDataMap, PROPERTY_TABLE, this);
	}

	/**
	 * Registers a property change operation so that edits to PROPERTY_TABLE go to baseTableRef,
	 * plus the tabs shown for this node type.
	 */
	public static void initEditControllerProperties() {
		AbstractStylableVisualNode.initEditControllerProperties();
		IDENodeEditController.registerPropertyChangeOperation(AbstractNodeReferencePropertyChangeOperation.create(
				TreeVisualNode.PROPERTY_TABLE,
				(TreeVisualNode node) -> node.baseTableRef));
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_TREE_VISUAL_NODE,
				DefaultRowBuilderTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
	}

	@NotNull
	@Override
	public List<RowBuilder> getRowBuilderList() {
		return rowBuilders;
	}

	@Override
	public Identifier getElementTypeIdentifier() {
		return StyleIdentifiers.ELEMENT_TYPE_TREE_VIEW;
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_TREE_VISUAL_NODE;
	}

	@NotNull
	@Override
	public NodeClassType getNodeClassType() {
		return NodeClassType.TREE_VISUAL;
	}

	@NotNull
	@Override
	public NodeClassSet getSupportedNodeClasses() {
		return NodeClassSet.of(super.getSupportedNodeClasses(), IDETableNode.class);
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		super.nodeKilled(context, killContext);
		// When the referenced table is deleted, the property is set to null within the current
		// action, so validation then reports a missing base table.
		if (this.baseTableRef.pointsToNode(killContext.getDashboardDataKey())) {
			PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_TABLE, null);
		}
		}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
		super.nodeKeyChanged(context, keyChangeContext);
		// Keeps the stored reference valid when the referenced table's key changes, by running a
		// NodeKeyUpdateAction for PROPERTY_TABLE.
		if (this.baseTableRef.pointsToNode(keyChangeContext.getOldNodeKey())) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context,
					new NodeKeyUpdateAction(this, PROPERTY_TABLE, keyChangeContext));
		}
	}

	@Override
	public AbstractTableNode getPrimaryTable(NodeResolver nodeResolver) {
		return this.baseTableRef.getNode(nodeResolver);
	}

	@NotNull
	@Override
	protected ActivatableVisual doCreateVisual(DashboardContext context, NodeResolver nodeResolver,
									   DefaultCreationContext creationContext) {
		// This key addresses the base table's data in the provider and is used by both the model
		// and the selection registration.
		DashboardDataKey key = this.baseTableRef.createDashboardDataKey();
		// The accessors give children, parent, display name and symbol. Passing false for
		// sortWhenAdd and autoExpansion keeps rows in table order.
		IDEGridTreeModel model = new IDEGridTreeModel(context.getDataProvider(),
				key,
				TreeModelNode::getChildren,
				TreeModelNode::getParent,
				TreeModelNode::getName,
				TreeModelNode::getSymbol,
				false,
				false);
		// The tree is identified by this node's own key, not by the table key.
		Tree<TreeModelNode> tree = new Tree<>(DashboardDataKey.toIdentifier(this.createDashboardDataKey()), model);

		// Links the table key with this node's key so the selection handler can read selections
		// from the tree as if it were a table.
		context.getDashboardTableSelectionHandler()
				.registerBaseTable(key, this.createDashboardDataKey(), new TreeBaseTable(tree, key));

		// Ties listener registration to the visual's activation, so refreshes happen only while it
		// is active.
		return new ActivatableVisual(tree, (t) -> model.activate(), (t) -> model.deactivate());
	}

	@Override
	protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
		super.doValidate(validationResult, externalAccessManager);
		IDETableNode table = this.baseTableRef.getNode(externalAccessManager.getNodeResolver());
		if (table ==  null) {
			validationResult.error(UIText.DE("Bitte geben Sie eine Basistabelle an!"));
		} else {
			ColumnMetaData metaData = table.getColumnMetaData();
			if (metaData.getColumnCount() == 0) {
				validationResult.error(UIText.DE("In der Basistabelle sind keine Spalten definiert!"));
			} else if (metaData.getPrimaryKeyColumn() == ColumnMetaData.NO_SINGLE_MATCHING_COLUMN) {
				validationResult.error(UIText.DE("Die Basistabelle muss genau eine Primärschlüsselspalte enthalten!"));
			}
		}
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> properties) {
		super.fillInAdditionalProperties(properties);
		this.baseTableRef.fillPropertiesMap(PROPERTY_TABLE, properties);
	}

	private void setBaseTable(IDEContext context, IDETableNode tableNode) {
		// Resolves and stores the new table through the context's node resolver.
		this.baseTableRef.setNewNode(tableNode, context.getExternalAccessManager().getNodeResolver(), this);
	}

	/**
	 * Presents the tree as a BaseTable. Row and column keys are both the base-table key, and index
	 * mappings return their input unchanged because a node's index already is its source-row
	 * position.
	 */
	private static class TreeBaseTable implements BaseTable {

		private final Tree<TreeModelNode> tree;
		private final DashboardDataKey key;

		private TreeBaseTable(Tree<TreeModelNode> tree, DashboardDataKey key) {
			this.tree = tree;
			this.key = key;
		}

		@Override
		public void addSelectionListener(TableSelectionListener listener) {
			// Notifies only when the change actually happened, and passes a fresh selection
			// snapshot each time.
			this.tree.getTreeSelectionModel().getSelectedItems().addCollectionListener((collection, change, addedItems, removedItems) -> {
				if (change.happened())
					listener.selectionChanged(this.getSelection());
			});
		}

		@Override
		public TableSelection getSelection() {
			return new TreeSelection(this.tree.getTreeSelectionModel().getSelectedItems());
		}

		@Override
		public int getOriginalTableColumnIndex(int i) {
			return i;
		}

		@Override
		public DashboardDataKey getRowTableKey() {
			return this.key;
		}

		@Override
		public DashboardDataKey getColumnTableKey() {
			return this.key;
		}

		@Override
		public int getVisibleRowCount() {
			// Reports no visible rows or columns (see also getVisibleColumnCount).
			return 0;
		}

		@Override
		public int getVisibleColumnCount() {
			return 0;
		}

		@Override
		public int getRowIndexInSourceTable(ListBasedTable<? extends Row> listBasedTable, int i) {
			return i;
		}

		@Override
		public int getColumnIndexInSourceTable(ListBasedTable<? extends Row> listBasedTable, int i) {
			return i;
		}
	}

	/**
	 * A fixed snapshot of the selected nodes as cells in column 0 with no focused cell. Example:
	 * selecting the node built from the third table row yields the cell (2, 0).
	 */
	private static class TreeSelection implements TableSelection {

		private final List<TableCell> cells;

		TreeSelection(R_ObservableList<TreeModelNode> selectedNodes) {
			List<TableCell> list = new ArrayList<>();
			for (TreeModelNode node : selectedNodes) {
				list.add(new DefaultTableCell(node.getIndex(), 0));
			}
			// Copied into its own list, so later selection changes do not alter this snapshot.
			this.cells = Collections.unmodifiableList(list);
		}

		@Override
		public TableCell getFocusedCell() {
			return null;
		}

		@Override
		public List<TableCell> getSelectedCells() {
			return this.cells;
		}
	}
}
