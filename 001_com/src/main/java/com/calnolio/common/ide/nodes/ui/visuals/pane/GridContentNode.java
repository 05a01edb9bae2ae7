/*
 * Stores where one visual sits in a grid pane and how it is placed there, then applies that
 * placement when the parent grid pane builds its visual. A node starts either with defaults or
 * from an imported property map. It is edited through the getter and setter pairs registered under
 * the PROPERTY_ keys, written back out by fillInAdditionalProperties and used by addToPane. The
 * listener callbacks keep the child reference valid when the referenced node is removed or its key
 * changes. A null alignment or a NIL Bool means the setting is left unset, so the pane's own
 * default applies to that visual.
 */
package com.calnolio.common.ide.nodes.ui.visuals.pane;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.VisualIDENode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.ListSelectionRowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.PanelDataRowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;
import ln.ui_data.HorizontalAlignment;
import ln.ui_data.VerticalAlignment;
import ln.ui_visual.Visual;
import ln.ui_visual.pane.GridPane;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Component node for com.calnolio.common.ide.nodes.ui.visuals.pane.GridPaneVisualNode nodes.
 *
 */
public class GridContentNode extends AbstractIDENode implements IDENodeListener, RowBuilderConfigIDENode {

	/**
	 * The PROPERTY_ keys are used in three places: as map keys for import and export, as keys for
	 * the registered edit operations, and as the property names bound by the row builders. A key
	 * must therefore stay the same in all three places.
	 */
	public static final String PROPERTY_CHILD_NODE = "gridContentPropertyChildNode";

	public static final String PROPERTY_ROW_INDEX = "gridContentPropertyRowIndex";

	public static final String PROPERTY_COLUMN_INDEX = "gridContentPropertyColumnIndex";

	public static final String PROPERTY_ROW_SPANNING = "gridContentPropertyRowSpanning";

	public static final String PROPERTY_COLUMN_SPANNING = "gridContentPropertyColumnSpanning";

	public static final String PROPERTY_HORIZONTAL_ALIGNMENT = "gridContentPropertyHorizontalAlignment";

	public static final String PROPERTY_VERTICAL_ALIGNMENT = "gridContentPropertyVerticalAlignment";

	public static final String PROPERTY_H_GROW = "gridContentPropertyHGrow";

	public static final String PROPERTY_V_GROW = "gridContentPropertyVGrow";

	public static final String PROPERTY_FILL_WIDTH = "gridContentPropertyFillWidth";

	public static final String PROPERTY_FILL_HEIGHT = "gridContentPropertyFillHeight";

	/**
	 * One static list is shared by every instance and returned by getRowBuilderList, in this row
	 * order. The index rows use a constraint with a lower bound of 0 and the span rows a lower
	 * bound of 1, matching the constructor defaults of 0 and 1. The two alignment rows offer every
	 * enum value.
	 */
	private static final List<RowBuilder> rowBuilders = Arrays.asList(
			new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("Visual:"),
					VisualIDENode.CONTENT_VISUAL_TYPES, PROPERTY_CHILD_NODE,
					NodeReferencePanel.NodeReferencePanelMode.MANDATORY)),
			new PanelDataRowBuilder<>(UIText.DE("Zeile:"), UserDefinedDataType.valueOf(Int32.TYPE, new MinMaxDataConstraint(Int32.valueOf(0), true, Int32.valueOf(Integer.MAX_VALUE), false)), PROPERTY_ROW_INDEX),
			new PanelDataRowBuilder<>(UIText.DE("Spalte:"), UserDefinedDataType.valueOf(Int32.TYPE, new MinMaxDataConstraint(Int32.valueOf(0), true, Int32.valueOf(Integer.MAX_VALUE), false)), PROPERTY_COLUMN_INDEX),
			new PanelDataRowBuilder<>(UIText.DE("Zeilensegmente:"), UserDefinedDataType.valueOf(Int32.TYPE, new MinMaxDataConstraint(Int32.valueOf(1), true, Int32.valueOf(Integer.MAX_VALUE), false)), PROPERTY_ROW_SPANNING),
			new PanelDataRowBuilder<>(UIText.DE("Spaltensegemente:"), UserDefinedDataType.valueOf(Int32.TYPE, new MinMaxDataConstraint(Int32.valueOf(1), true, Int32.valueOf(Integer.MAX_VALUE), false)), PROPERTY_COLUMN_SPANNING),
			new ListSelectionRowBuilder<>(UIText.DE("Horizontale Ausrichtung:"), PROPERTY_HORIZONTAL_ALIGNMENT, () -> Arrays.asList(HorizontalAlignment.values()), true),
			new ListSelectionRowBuilder<>(UIText.DE("Vertikale Ausrichtung:"), PROPERTY_VERTICAL_ALIGNMENT, () -> Arrays.asList(VerticalAlignment.values()), true),
			new PanelDataRowBuilder<>(UIText.DE("Horizontales Strecken:"), Bool.TYPE, PROPERTY_H_GROW),
			new PanelDataRowBuilder<>(UIText.DE("Vertikales Strecken:"), Bool.TYPE, PROPERTY_V_GROW),
			new PanelDataRowBuilder<>(UIText.DE("Horizontales F\u00fcllen:"), Bool.TYPE, PROPERTY_FILL_WIDTH),
			new PanelDataRowBuilder<>(UIText.DE("Vertikales F\u00fcllen:"), Bool.TYPE, PROPERTY_FILL_HEIGHT)
	);

	/**
	 * Registers getter/setter pairs by property key so the edit controller can read and write this
	 * class's private fields. The child reference is handled by a node-reference operation rather
	 * than a plain getter/setter pair.
	 */
	public static void initEditControllerProperties() {
		IDENodeEditController.registerPropertyChangeOperation(
				AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_CHILD_NODE, (GridContentNode n) -> n.childNodeReference),
				new DefaultPropertyChangeOperation(PROPERTY_ROW_INDEX, (Function<GridContentNode, Int32>) GridContentNode::getRowIndex, (BiConsumer<GridContentNode, Int32>) GridContentNode::setRowIndex),
				new DefaultPropertyChangeOperation(PROPERTY_COLUMN_INDEX, (Function<GridContentNode, Int32>) GridContentNode::getColumnIndex, (BiConsumer<GridContentNode, Int32>) GridContentNode::setColumnIndex),
				new DefaultPropertyChangeOperation(PROPERTY_ROW_SPANNING, (Function<GridContentNode, Int32>) GridContentNode::getRowSpanning, (BiConsumer<GridContentNode, Int32>) GridContentNode::setRowSpanning),
				new DefaultPropertyChangeOperation(PROPERTY_COLUMN_SPANNING, (Function<GridContentNode, Int32>) GridContentNode::getColumnSpanning, (BiConsumer<GridContentNode, Int32>) GridContentNode::setColumnSpanning),
				new DefaultPropertyChangeOperation(PROPERTY_HORIZONTAL_ALIGNMENT, (Function<GridContentNode, HorizontalAlignment>) GridContentNode::getHorizontalAlignment, (BiConsumer<GridContentNode, HorizontalAlignment>) GridContentNode::setHorizontalAlignment),
				new DefaultPropertyChangeOperation(PROPERTY_VERTICAL_ALIGNMENT, (Function<GridContentNode, VerticalAlignment>) GridContentNode::getVerticalAlignment, (BiConsumer<GridContentNode, VerticalAlignment>) GridContentNode::setVerticalAlignment),
				new DefaultPropertyChangeOperation(PROPERTY_H_GROW, (Function<GridContentNode, Bool>) GridContentNode::getHGrow, (BiConsumer<GridContentNode, Bool>) GridContentNode::setHGrow),
				new DefaultPropertyChangeOperation(PROPERTY_V_GROW, (Function<GridContentNode, Bool>) GridContentNode::getVGrow, (BiConsumer<GridContentNode, Bool>) GridContentNode::setVGrow),
				new DefaultPropertyChangeOperation(PROPERTY_FILL_WIDTH, (Function<GridContentNode, Bool>) GridContentNode::getFillWidth, (BiConsumer<GridContentNode, Bool>) GridContentNode::setFillWidth),
				new DefaultPropertyChangeOperation(PROPERTY_FILL_HEIGHT, (Function<GridContentNode, Bool>) GridContentNode::getFillHeight, (BiConsumer<GridContentNode, Bool>) GridContentNode::setFillHeight)
				);
		// Registers the tabs shown for this node type: the row-builder tab, which renders
		// rowBuilders, and the description tab.
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_GRID_CONTENT_NODE,
				DefaultRowBuilderTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO);
	}

	/**
	 * Final, and created in both constructors with this node as owner, so the reference object
	 * itself is never replaced. Only its target changes.
	 */
	private final NodeReference<VisualIDENode> childNodeReference;
	/**
	 * rowIndex and columnIndex start at 0 for new nodes and go to pane.add as the first two
	 * arguments.
	 */
	private Int32 rowIndex;
	private Int32 columnIndex;
	/**
	 * The span fields default to 1, so a new node covers a single cell.
	 */
	private Int32 rowSpanning;
	private Int32 columnSpanning;

	/**
	 * A null alignment is never passed to the pane, and it is exported as Text.NIL.
	 */
	@Nullable
	private HorizontalAlignment horizontalAlignment;
	@Nullable
	private VerticalAlignment verticalAlignment;
	/**
	 * Each Bool acts as three states: NIL leaves the pane setting untouched, while true or false
	 * is applied in addToPane.
	 */
	private Bool hGrow;
	private Bool vGrow;
	private Bool fillWidth;
	private Bool fillHeight;

	/**
	 * For a new node, the defaults put the visual at cell (0,0) with a 1x1 span and leave all
	 * alignment, grow and fill settings unset.
	 */
	public GridContentNode(IDEContext context, NewNodeConfigurationContainer configurationContainer) {
		super(context, configurationContainer);
		childNodeReference = new NodeReference<>(this);
		rowIndex = Int32.valueOf(0);
		columnIndex = Int32.valueOf(0);
		rowSpanning = Int32.valueOf(1);
		columnSpanning = Int32.valueOf(1);
		horizontalAlignment = null;
		verticalAlignment = null;
		hGrow = Bool.NIL;
		vGrow = Bool.NIL;
		fillWidth = Bool.NIL;
		fillHeight = Bool.NIL;
	}

	/**
	 * For import, the child reference is restored from the UUID stored under PROPERTY_CHILD_NODE.
	 * The alignments are read as text holding the enum name, with null as the fallback, which
	 * mirrors how fillInAdditionalProperties writes them.
	 */
	public GridContentNode(ImportHandler importHandler, Map<String, Data> propertiesMap) {
		super(importHandler, propertiesMap);
		childNodeReference = new NodeReference<>(this);
		childNodeReference.initByUUID(importHandler, propertiesMap, PROPERTY_CHILD_NODE, this);
		rowIndex = PropertyData.get(Int32.TYPE, propertiesMap, PROPERTY_ROW_INDEX);
		columnIndex = PropertyData.get(Int32.TYPE, propertiesMap, PROPERTY_COLUMN_INDEX);
		rowSpanning = PropertyData.get(Int32.TYPE, propertiesMap, PROPERTY_ROW_SPANNING);
		columnSpanning = PropertyData.get(Int32.TYPE, propertiesMap, PROPERTY_COLUMN_SPANNING);
		horizontalAlignment = PropertyData.getEnumOrDefault(HorizontalAlignment.class, Text.TYPE, propertiesMap, PROPERTY_HORIZONTAL_ALIGNMENT, null);
		verticalAlignment = PropertyData.getEnumOrDefault(VerticalAlignment.class, Text.TYPE, propertiesMap, PROPERTY_VERTICAL_ALIGNMENT, null);
		hGrow = PropertyData.get(Bool.TYPE, propertiesMap, PROPERTY_H_GROW);
		vGrow = PropertyData.get(Bool.TYPE, propertiesMap, PROPERTY_V_GROW);
		fillWidth = PropertyData.get(Bool.TYPE, propertiesMap, PROPERTY_FILL_WIDTH);
		fillHeight = PropertyData.get(Bool.TYPE, propertiesMap, PROPERTY_FILL_HEIGHT);
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_GRID_CONTENT_NODE;
	}

	@Override
	@NotNull
	public NodeClassType getNodeClassType() {
		//Component Nodes do not use a node class type.
		return NodeClassType.NONE;
	}

	/**
	 * Limits the nodes this component works with to VisualIDENode types.
	 */
	@Override
	public NodeClassSet getSupportedNodeClasses() {
		return NodeClassSet.of(VisualIDENode.class);
	}

	/**
	 * If the removed node is the current child, the child property is cleared to null through a
	 * PropertyChangeAction. The clearing then runs alongside the action already in progress, not
	 * as a separate direct field write.
	 */
	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		if (childNodeReference.pointsToNode(killContext.getDashboardDataKey())) {
			PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_CHILD_NODE, null);
		}
	}

	/**
	 * If the renamed node is the current child, a NodeKeyUpdateAction repoints the reference to
	 * the new key. It runs immediately, with its undo placed after the current action.
	 */
	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
		if (childNodeReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context,
					new NodeKeyUpdateAction(this, PROPERTY_CHILD_NODE, keyChangeContext));
		}
	}

	@Override
	protected void doKill(IDEContext context) {
		//Do nothing
	}

	/**
	 * Writes every property back under the same keys the import constructor reads. Alignments are
	 * stored as their enum name() text, or as Text.NIL when unset. Bools are stored as they are,
	 * including NIL, so the unset state survives a round trip.
	 */
	@Override
	protected void fillInAdditionalProperties(Map<String, Data> additionalProperties) {
		childNodeReference.fillPropertiesMap(PROPERTY_CHILD_NODE, additionalProperties);
		additionalProperties.put(PROPERTY_ROW_INDEX, rowIndex);
		additionalProperties.put(PROPERTY_COLUMN_INDEX, columnIndex);
		additionalProperties.put(PROPERTY_ROW_SPANNING, rowSpanning);
		additionalProperties.put(PROPERTY_COLUMN_SPANNING, columnSpanning);
		additionalProperties.put(PROPERTY_HORIZONTAL_ALIGNMENT, horizontalAlignment == null ? Text.NIL : Text.valueOf(horizontalAlignment.name()));
		additionalProperties.put(PROPERTY_VERTICAL_ALIGNMENT, verticalAlignment == null ? Text.NIL : Text.valueOf(verticalAlignment.name()));
		additionalProperties.put(PROPERTY_H_GROW, hGrow);
		additionalProperties.put(PROPERTY_V_GROW, vGrow);
		additionalProperties.put(PROPERTY_FILL_WIDTH, fillWidth);
		additionalProperties.put(PROPERTY_FILL_HEIGHT, fillHeight);
	}


	@Override
	protected void doValidate(ValidationResult parentResult, IDEExternalAccessManager externalAccessManager) {
		//Nothing to do.
	}

	/**
	 * Returns the shared static list, so the same instance is handed to every node.
	 */
	@NotNull
	@Override
	public List<RowBuilder> getRowBuilderList() {
		return rowBuilders;
	}

	/**
	 * Nothing is done on change notifications. Only kill and key-change events affect this node.
	 */
	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent evt) {}

	/**
	 * Package-private, and called by GridPaneVisualNode.doCreateVisual for each GridContentNode
	 * child. If the child reference resolves to no node, nothing is added to the pane. For
	 * example, rowIndex 2, columnIndex 1 and both spans at 1 add the created visual at row 2,
	 * column 1, covering one cell.
	 */
	void addToPane(GridPane pane, DashboardContext dashboardContext, NodeResolver nodeResolver, DefaultCreationContext creationContext) {
		final VisualIDENode node = childNodeReference.getNode(nodeResolver);
		if (node != null) {
			final Visual visual = node.createVisual(dashboardContext, nodeResolver, creationContext);
			pane.add(rowIndex.intValue(), columnIndex.intValue(), rowSpanning.intValue(), columnSpanning.intValue(), visual);

			// Alignment is set only when configured, so a null value keeps the pane's default for
			// this visual.
			if (horizontalAlignment != null) {
				pane.setHAlign(visual, horizontalAlignment);
			}
			if (verticalAlignment != null) {
				pane.setVAlign(visual, verticalAlignment);
			}
			// A NIL Bool skips the call. Otherwise isTrue() decides between true and false, and
			// the same pattern repeats for vGrow, fillWidth and fillHeight.
			if (!hGrow.isNIL()) {
				pane.setHGrow(visual, hGrow.isTrue());
			}
			if (!vGrow.isNIL()) {
				pane.setVGrow(visual, vGrow.isTrue());
			}
			if (!fillWidth.isNIL()) {
				pane.setFillWidth(visual, fillWidth.isTrue());
			}
			if (!fillHeight.isNIL()) {
				pane.setFillHeight(visual, fillHeight.isTrue());
			}
		}
	}

	/**
	 * These private accessors are reached only through the method references registered in
	 * initEditControllerProperties.
	 */
	private Int32 getRowIndex() {
		return rowIndex;
	}

	private void setRowIndex(Int32 rowIndex) {
		this.rowIndex = rowIndex;
	}

	private Int32 getColumnIndex() {
		return columnIndex;
	}

	private void setColumnIndex(Int32 columnIndex) {
		this.columnIndex = columnIndex;
	}

	private Int32 getRowSpanning() {
		return rowSpanning;
	}

	private void setRowSpanning(Int32 rowSpanning) {
		this.rowSpanning = rowSpanning;
	}

	private Int32 getColumnSpanning() {
		return columnSpanning;
	}

	private void setColumnSpanning(Int32 columnSpanning) {
		this.columnSpanning = columnSpanning;
	}

	private HorizontalAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	private void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	private VerticalAlignment getVerticalAlignment() {
		return verticalAlignment;
	}

	private void setVerticalAlignment(VerticalAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	private Bool getHGrow() {
		return hGrow;
	}

	private void setHGrow(Bool hGrow) {
		this.hGrow = hGrow;
	}

	private Bool getVGrow() {
		return vGrow;
	}

	private void setVGrow(Bool vGrow) {
		this.vGrow = vGrow;
	}

	private Bool getFillWidth() {
		return fillWidth;
	}

	private void setFillWidth(Bool fillWidth) {
		this.fillWidth = fillWidth;
	}

	private Bool getFillHeight() {
		return fillHeight;
	}

	private void setFillHeight(Bool fillHeight) {
		this.fillHeight = fillHeight;
	}
}
