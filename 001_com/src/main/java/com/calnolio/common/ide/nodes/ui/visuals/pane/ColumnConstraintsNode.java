/*
 * Models the layout settings of one grid-pane column as an IDE node: column index, horizontal
 * alignment, fill and grow flags, and minimum, preferred, maximum and percent widths. The eight
 * fields are the shared state; they are edited through the static row-builder list and the
 * getter/setter pairs that initEditControllerProperties registers under the PROPERTY_ keys. They
 * are written to a property map by fillInAdditionalProperties and read back by the import
 * constructor, using the same keys. applyColumnConstraints turns the current field values into a
 * ColumnConstraints object and places it on a GridPane at the stored column index.
 */
package com.calnolio.common.ide.nodes.ui.visuals.pane;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.ListSelectionRowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.PanelDataRowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Float64;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;
import ln.ui_data.HorizontalAlignment;
import ln.ui_layout.ColumnConstraints;
import ln.ui_visual.pane.GridPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColumnConstraintsNode extends AbstractIDENode implements RowBuilderConfigIDENode
{
	/**
	 * Each key is used by the row builders, the registered change operations,
	 * fillInAdditionalProperties and the import constructor, so a value must match in all four
	 * places or that property stops round-tripping.
	 */
	public static final String PROPERTY_COLUMN_INDEX = "columnConstraintPropertyColumnIndex";
	public static final String PROPERTY_HORIZONTAL_ALIGNMENT = "columnConstraintPropertyHorizontalAlignment";
	public static final String PROPERTY_FILL_WIDTH = "columnConstraintPropertyFillWidth";
	public static final String PROPERTY_H_GROW = "columnConstraintPropertyHGrow";
	public static final String PROPERTY_MIN_WIDTH = "columnConstraintPropertyMinWidth";
	public static final String PROPERTY_PREF_WIDTH = "columnConstraintPropertyPrefWidth";
	public static final String PROPERTY_MAX_WIDTH = "columnConstraintPropertyMaxWidth";
	public static final String PROPERTY_PERCENT_WIDTH = "columnConstraintPropertyPercentWidth";

	/**
	 * One static list shared by every instance and returned as-is by getRowBuilderList; only the
	 * column row carries a constraint, bounding the Int32 between 0 and Integer.MAX_VALUE, while
	 * the width rows accept any Float64.
	 */
	private static final List<RowBuilder> rowBuilders = Arrays.asList(
		new PanelDataRowBuilder<>(
			UIText.DE("Spalte:"),
			UserDefinedDataType.valueOf(
				Int32.TYPE,
				new MinMaxDataConstraint(Int32.valueOf(0), true, Int32.valueOf(Integer.MAX_VALUE), false)
			),
			PROPERTY_COLUMN_INDEX
		),
		new ListSelectionRowBuilder<>(
			UIText.DE("Horizontale Ausrichtung:"),
			PROPERTY_HORIZONTAL_ALIGNMENT,
			() -> Arrays.asList(HorizontalAlignment.values()),
			true
		),
		new PanelDataRowBuilder<>(
			UIText.DE("Horizontales F\u00fcllen:"),
			Bool.TYPE,
			PROPERTY_FILL_WIDTH
		),
		new PanelDataRowBuilder<>(
			UIText.DE("Horizontales Strecken:"),
			Bool.TYPE,
			PROPERTY_H_GROW
		),
		new PanelDataRowBuilder<>(
			UIText.DE("Minimale Breite:"),
			Float64.TYPE,
			PROPERTY_MIN_WIDTH
		),
		new PanelDataRowBuilder<>(
			UIText.DE("Bevorzugte Breite:"),
			Float64.TYPE,
			PROPERTY_PREF_WIDTH
		),
		new PanelDataRowBuilder<>(
			UIText.DE("Maximale Breite:"),
			Float64.TYPE,
			PROPERTY_MAX_WIDTH
		),
		new PanelDataRowBuilder<>(
			UIText.DE("Prozentuale Breite:"),
			Float64.TYPE,
			PROPERTY_PERCENT_WIDTH
		)
	);

	private Int32 columnIndex;
	private Bool fillWidth;
	private Bool hGrow;
	/**
	 * Null means no alignment chosen; it is saved as Text.NIL and skipped when constraints are
	 * applied.
	 */
	private @Nullable HorizontalAlignment horizontalAlignment;
	private Float64 minWidth;
	private Float64 maxWidth;
	private Float64 prefWidth;
	private Float64 percentWidth;

	/**
	 * Defaults for a freshly created node: column 0, NIL flags and null alignment so
	 * ColumnConstraints keeps its own values for them, one shared sentinel for min, pref and max
	 * width, and -1.0 for percent width; applyColumnConstraints passes the width values through
	 * unchanged.
	 */
	public ColumnConstraintsNode(IDEContext context, NewNodeConfigurationContainer configContainer)
	{
		super(context, configContainer);
		this.columnIndex = Int32.valueOf(0);
		this.fillWidth = Bool.NIL;
		this.hGrow = Bool.NIL;
		this.horizontalAlignment = null;
		this.minWidth = Float64.valueOf(-2.147483648E9);
		this.maxWidth = Float64.valueOf(-2.147483648E9);
		this.prefWidth = Float64.valueOf(-2.147483648E9);
		this.percentWidth = Float64.valueOf(-1.0);
	}

	/**
	 * Rebuilds a node from a saved property map by key; the alignment was stored as the enum
	 * constant's name in a Text and is turned back into HorizontalAlignment, falling back to null.
	 */
	public ColumnConstraintsNode(ImportHandler importHandler, Map<String, Data> properties)
	{
		super(importHandler, properties);
		this.columnIndex = PropertyData.get(
			Int32.TYPE,
			properties,
			PROPERTY_COLUMN_INDEX
		);
		this.fillWidth = PropertyData.get(
			Bool.TYPE,
			properties,
			PROPERTY_FILL_WIDTH
		);
		this.hGrow = PropertyData.get(
			Bool.TYPE,
			properties,
			PROPERTY_H_GROW
		);
		this.horizontalAlignment = PropertyData.getEnumOrDefault(
			HorizontalAlignment.class,
			Text.TYPE,
			properties,
			PROPERTY_HORIZONTAL_ALIGNMENT,
			null
		);
		this.minWidth = PropertyData.get(
			Float64.TYPE,
			properties,
			PROPERTY_MIN_WIDTH
		);
		this.prefWidth = PropertyData.get(
			Float64.TYPE,
			properties,
			PROPERTY_PREF_WIDTH
		);
		this.maxWidth = PropertyData.get(
			Float64.TYPE,
			properties,
			PROPERTY_MAX_WIDTH
		);
		this.percentWidth = PropertyData.get(
			Float64.TYPE,
			properties,
			PROPERTY_PERCENT_WIDTH
		);
	}

	/**
	 * Static registration, separate from construction: each property key gets a getter/setter
	 * pair, and the casts give the private method references concrete Function and BiConsumer
	 * types. The node ID is also mapped to its row-builder and description tabs.
	 */
	public static void initEditControllerProperties()
	{
		IDENodeEditController.registerPropertyChangeOperation(
			new DefaultPropertyChangeOperation(
				PROPERTY_COLUMN_INDEX,
				(Function<ColumnConstraintsNode, Int32>) ColumnConstraintsNode::getColumnIndex,
				(BiConsumer<ColumnConstraintsNode, Int32>) ColumnConstraintsNode::setColumnIndex
			),
			new DefaultPropertyChangeOperation(
				PROPERTY_HORIZONTAL_ALIGNMENT,
				(Function<ColumnConstraintsNode, HorizontalAlignment>) ColumnConstraintsNode::getHorizontalAlignment,
				(BiConsumer<ColumnConstraintsNode, HorizontalAlignment>) ColumnConstraintsNode::setHorizontalAlignment
			),
			new DefaultPropertyChangeOperation(
				PROPERTY_FILL_WIDTH,
				(Function<ColumnConstraintsNode, Bool>) ColumnConstraintsNode::getFillWidth,
				(BiConsumer<ColumnConstraintsNode, Bool>) ColumnConstraintsNode::setFillWidth
			),
			new DefaultPropertyChangeOperation(
				PROPERTY_H_GROW,
				(Function<ColumnConstraintsNode, Bool>) ColumnConstraintsNode::getHGrow,
				(BiConsumer<ColumnConstraintsNode, Bool>) ColumnConstraintsNode::setHGrow
			),
			new DefaultPropertyChangeOperation(
				PROPERTY_MIN_WIDTH,
				(Function<ColumnConstraintsNode, Float64>) ColumnConstraintsNode::getMinWidth,
				(BiConsumer<ColumnConstraintsNode, Float64>) ColumnConstraintsNode::setMinWidth
			),
			new DefaultPropertyChangeOperation(
				PROPERTY_PREF_WIDTH,
				(Function<ColumnConstraintsNode, Float64>) ColumnConstraintsNode::getPrefWidth,
				(BiConsumer<ColumnConstraintsNode, Float64>) ColumnConstraintsNode::setPrefWidth
			),
			new DefaultPropertyChangeOperation(
				PROPERTY_MAX_WIDTH,
				(Function<ColumnConstraintsNode, Float64>) ColumnConstraintsNode::getMaxWidth,
				(BiConsumer<ColumnConstraintsNode, Float64>) ColumnConstraintsNode::setMaxWidth
			),
			new DefaultPropertyChangeOperation(
				PROPERTY_PERCENT_WIDTH,
				(Function<ColumnConstraintsNode, Float64>) ColumnConstraintsNode::getPercentWidth,
				(BiConsumer<ColumnConstraintsNode, Float64>) ColumnConstraintsNode::setPercentWidth
			)
		);

		IDENodeEditController.registerTabMetaInfos(
			IDENodeMetaInfo.NODE_ID_COLUMN_CONSTRAINT_NODE,
			DefaultRowBuilderTab.TAB_META_INFO,
			IDEDescriptionTab.TAB_META_INFO
		);
	}

	/**
	 * This ID links instances to the tab meta infos registered in initEditControllerProperties.
	 */
	@Override
	public NodeID getNodeMetaInfoID()
	{
		return IDENodeMetaInfo.NODE_ID_COLUMN_CONSTRAINT_NODE;
	}

	@NotNull
	@Override
	public NodeClassType getNodeClassType()
	{
		return NodeClassType.NONE;
	}

	@Override
	protected void doKill(IDEContext context)
	{
		// no-op
	}

	@Override
	@NotNull
	public List<RowBuilder> getRowBuilderList()
	{
		return rowBuilders;
	}

	/**
	 * Mirrors the import constructor: all eight values are written, with the alignment converted
	 * to its name(), or Text.NIL when null, so that getEnumOrDefault can read it back.
	 */
	@Override
	protected void fillInAdditionalProperties(Map<String, Data> properties)
	{
		properties.put(
			PROPERTY_COLUMN_INDEX,
			this.columnIndex
		);
		properties.put(
			PROPERTY_FILL_WIDTH,
			this.fillWidth
		);
		properties.put(
			PROPERTY_H_GROW,
			this.hGrow
		);
		properties.put(
			PROPERTY_HORIZONTAL_ALIGNMENT,
			this.horizontalAlignment == null
			? Text.NIL
			: Text.valueOf(
				this.horizontalAlignment.name()
			)
		);
		properties.put(
			PROPERTY_MIN_WIDTH,
			this.minWidth
		);
		properties.put(
			PROPERTY_PREF_WIDTH,
			this.prefWidth
		);
		properties.put(
			PROPERTY_MAX_WIDTH,
			this.maxWidth
		);
		properties.put(
			PROPERTY_PERCENT_WIDTH,
			this.percentWidth
		);
	}

	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager)
	{
		// no-op
	}

	/**
	 * Package-private entry point that builds a new ColumnConstraints from the node's current
	 * state each time, so nothing from an earlier call carries over.
	 */
	void applyColumnConstraints(GridPane gridPane)
	{
		ColumnConstraints constraints = new ColumnConstraints();

		// NIL flags and a null alignment are skipped so the ColumnConstraints defaults stay in
		// effect; only explicitly chosen values are copied.
		if(!this.hGrow.isNIL())
		{
			constraints.propHGrow().set(this.hGrow);
		}
		if(this.horizontalAlignment != null)
		{
			constraints.propHAlign().set(this.horizontalAlignment);
		}
		if(!this.fillWidth.isNIL())
		{
			constraints.propFillWidth().set(this.fillWidth);
		}

		// Widths are set unconditionally, including the constructor sentinels, because they have
		// no NIL check.
		constraints.propMinWidth().set(this.minWidth);
		constraints.propPrefWidth().set(this.prefWidth);
		constraints.propMaxWidth().set(this.maxWidth);
		constraints.propPercentWidth().set(this.percentWidth);

		// Example: columnIndex 2 puts these constraints at position 2 of the grid's
		// column-constraints list, that is, the third column.
		gridPane.propColumnConstraints().force(this.columnIndex.intValue(), constraints);
	}

	/**
	 * Each accessor pair is private and reached through the method references registered in
	 * initEditControllerProperties.
	 */
	private Int32 getColumnIndex()
	{
		return this.columnIndex;
	}

	private void setColumnIndex(Int32 columnIndex)
	{
		this.columnIndex = columnIndex;
	}

	private Bool getFillWidth()
	{
		return this.fillWidth;
	}

	private void setFillWidth(Bool fillWidth)
	{
		this.fillWidth = fillWidth;
	}

	private Bool getHGrow()
	{
		return this.hGrow;
	}

	private void setHGrow(Bool hGrow)
	{
		this.hGrow = hGrow;
	}

	private @Nullable HorizontalAlignment getHorizontalAlignment()
	{
		return this.horizontalAlignment;
	}

	/**
	 * Accepts null, which clears the alignment so the next applyColumnConstraints leaves it at the
	 * ColumnConstraints default.
	 */
	private void setHorizontalAlignment(@Nullable HorizontalAlignment horizontalAlignment)
	{
		this.horizontalAlignment = horizontalAlignment;
	}

	private Float64 getMinWidth()
	{
		return this.minWidth;
	}

	private void setMinWidth(Float64 minWidth)
	{
		this.minWidth = minWidth;
	}

	private Float64 getMaxWidth()
	{
		return this.maxWidth;
	}

	private void setMaxWidth(Float64 maxWidth)
	{
		this.maxWidth = maxWidth;
	}

	private Float64 getPrefWidth()
	{
		return this.prefWidth;
	}

	private void setPrefWidth(Float64 prefWidth)
	{
		this.prefWidth = prefWidth;
	}

	private Float64 getPercentWidth()
	{
		return this.percentWidth;
	}

	/**
	 * Stored as given, with no range check; the value reaches propPercentWidth unchanged on the
	 * next applyColumnConstraints.
	 */
	private void setPercentWidth(Float64 percentWidth)
	{
		this.percentWidth = percentWidth;
	}
}
