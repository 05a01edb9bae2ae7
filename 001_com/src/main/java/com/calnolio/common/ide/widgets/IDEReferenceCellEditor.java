package com.calnolio.common.ide.widgets;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.data.DynamicDataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.search.SearchConfiguration;
import com.calnolio.common.ide.search.dialog.IDESearchDialogs;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.IconService;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;

import org.jetbrains.annotations.NotNull;

/**
 * Cell editor for references to IDE nodes or data types, which are chosen through a search dialog
 * picked by ReferenceType instead of being typed in. Content that getValidContent cannot resolve
 * counts as empty and is shown as the unavailable element.
 */
public class IDEReferenceCellEditor extends ComplexDataCellEditor {

	/**
	 * The cell symbol for unavailable elements.
	 */
	public static final Symbol UNAVAILABLE_ELEMENT_SYMBOL = Symbol
			.createCascadingSymbol(Symbol.BULLET_BLUE_16, Symbol.SMALL_DELETE_16);

	/**
	 * The text to display for unavailable elements.
	 */
	public static final UIText UNAVAILABLE_ELEMENT_TEXT = UIText.DE("Element nicht vorhanden!");

	private final IDEContext context;
	private final IDENode owner;
	private final ReferenceType referenceType;
	private final SearchConfiguration configuration;
	private final boolean allowNodeCreation;

	/**
	 * Instances come from Builder, which wraps the search-related options into one
	 * SearchConfiguration and sets multiple selection after construction.
	 */
	protected IDEReferenceCellEditor(IDEContext context, IDENode owner, ReferenceType referenceType,
			SearchConfiguration configuration, boolean allowNodeCreation) {
		super(context);
		this.context = context;
		this.owner = owner;
		this.referenceType = referenceType;
		this.configuration = configuration;
		this.allowNodeCreation = allowNodeCreation;
	}

	public boolean isEmptyContent(Object content) {
		// Content is empty whenever it resolves to null, including unknown types and builders that
		// resolve to nothing.
		return getValidContent(content) == null;
	}

	public JComponent getEditorComponent(Object content) {

		// The raw content is normalized first, so a static builder is shown as its base data type
		// and a dynamic builder as its resolved source. Only null or an unrecognized result
		// reaches the "unavailable" label.
		content = getValidContent(content);

		if (content instanceof IDENode) {

			IDENode node = (IDENode) content;

			return LNLabel.createIcon(node.getSymbol(), node.getNodeName());

		} else if (content instanceof DataType) {

			DataType dataType = (DataType) content;

			return LNLabel.createIcon(StaticDataTypeBuilder.getSymbol(dataType),
					context.getFormatter().formatToName(dataType));

		} else if (content instanceof DataTypeBuilder) {

			// This branch applies only when the resolved value is itself a DataTypeBuilder,
			// because builders passed in directly were already replaced by getValidContent.
			DataTypeBuilder dataType = (DataTypeBuilder) content;

			return LNLabel.createIcon(dataType.getSymbol(context.getExternalAccessManager().getNodeResolver()),
					dataType.getName(context));

		} else {

			// Covers null as well as any type the editor does not recognize, so a stale or
			// dangling reference still renders as a visible marker rather than an empty cell.
			LNLabel label = LNLabel.createText(UNAVAILABLE_ELEMENT_TEXT);
			label.setIcon(IconService.get().createIcon(UNAVAILABLE_ELEMENT_SYMBOL));

			return label;

		}

	}

	public boolean isComplexDataEditor(Object content) {
		return false;
	}

	public Object getCellPaintContent(Object content) {
		return toFormatableNode(content);
	}

	protected IDEContext getIDEContext() {
		return context;
	}

	protected IDENode getOwner() {
		return owner;
	}

	protected SearchConfiguration getConfiguration() {
		return configuration;
	}

	public Object getPreferredWidthContent(Object content) {

		// Validity is checked on the resolved value, but the formatable node is built from the raw
		// content. A builder is therefore measured by its own name, and the resolved value is used
		// only when no wrapper applies.
		Object validContent = getValidContent(content);

		if (validContent != null) {
			FormatableNode node = toFormatableNode(content);
			return node != null ? node : validContent;
		}

		return null;

	}

	protected boolean isInComplexMode() {
		return false;
	}

	protected ComplexDataResult showDialog(UIContext uiContext, @NotNull Data placeholder, Mode mode,
			boolean multipleSelection, Object initialSelection) {

		// Multiple selection and an initial selection are only passed on for NODE. The other
		// reference types ignore them, and the placeholder and mode arguments are not used here.
		switch (referenceType) {
			case NODE:
				return IDESearchDialogs.showNodeDialog(context, owner, configuration, multipleSelection,
						allowNodeCreation, initialSelection);
			case DATA_TYPE:
				return IDESearchDialogs.showDataTypeDialog(context, configuration, allowNodeCreation);
			case STATIC_DATA_TYPE:
				return IDESearchDialogs.showStaticDataTypeDialog(context, configuration);
			case NODE_AND_DATA_TYPE:
				return IDESearchDialogs.showNodeAndDataTypeDialog(context, owner, configuration, allowNodeCreation);
			default:
				// Only reachable if a new ReferenceType constant is added without a matching case
				// here.
				throw new IllegalStateException("invalid reference type");
		}

	}

	@Override
	protected Object getValidContent(Object content) {

		// IDENode and DataType pass through unchanged. Builders are resolved to what they stand
		// for, and anything else, including null, yields null.
		if (content instanceof IDENode) {

			return content;

		} else if (content instanceof DataType) {

			return content;

		} else if (content instanceof StaticDataTypeBuilder) {

			return ((StaticDataTypeBuilder) content).getBaseDataType();

		} else if (content instanceof DynamicDataTypeBuilder) {

			// The node resolver is fetched on every call, so resolution always reflects the
			// context's current state.
			NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
			return ((DynamicDataTypeBuilder) content).getDatatypeSource(nodeResolver);

		}

		return null;

	}

	/**
	 * Returns null for content that is neither already formatable nor a data type or builder.
	 * Callers must handle that case.
	 */
	private FormatableNode toFormatableNode(Object content) {

		if (content instanceof FormatableNode) {

			return (FormatableNode) content;

		} else if (content instanceof DataType) {

			return new DataTypeNode(context, (DataType) content);

		} else if (content instanceof DataTypeBuilder) {

			return new DataTypeBuilderNode(context, (DataTypeBuilder) content);

		}

		return null;

	}

	/**
	 * Defines what constitutes a reference.
	 */
	public enum ReferenceType {

		/**
		 * References an {@link IDENode}.
		 */
		NODE(NodeClassType.ONLY_NODES, UIText.NIL),

		/**
		 * References a {@link DataType}.
		 */
		DATA_TYPE(NodeClassType.DATA_TYPES, UIText.DE("Bitte w\u00e4hlen Sie ein Datentyp!")),

		/**
		 * References a static data type.
		 */
		STATIC_DATA_TYPE(NodeClassType.STATIC_DATA_TYPE_NODE, UIText.DE("Bitte w\u00e4hlen Sie ein Datentyp!")),

		/**
		 * References an {@link IDENode} or a {@link DataType}.
		 */
		NODE_AND_DATA_TYPE(Arrays.asList(NodeClassType.values()), UIText.NIL);

		/**
		 * NODE_AND_DATA_TYPE uses every NodeClassType constant, and single-type constants are
		 * wrapped in a singleton list. Both lists are fixed-size, so callers must not add to them.
		 */
		private final List<NodeClassType> nodeClassTypes;
		private final UIText hintMessage;

		ReferenceType(List<NodeClassType> nodeClassTypes, UIText hintMessage) {
			this.nodeClassTypes = nodeClassTypes;
			this.hintMessage = hintMessage;
		}

		ReferenceType(NodeClassType nodeClassType, UIText hintMessage) {
			this(Collections.singletonList(nodeClassType), hintMessage);
		}

		public List<NodeClassType> getNodeClassTypes() {
			return nodeClassTypes;
		}

		public UIText getHintMessage() {
			return hintMessage;
		}

	}

	/**
	 * Builder for new {@link IDEReferenceCellEditor} instances.
	 */
	public static class Builder {

		/**
		 * Only the reference type is fixed. The hint text and node class types start from its
		 * defaults and can be overridden by later setter calls.
		 */
		private final ReferenceType referenceType;

		private Predicate<IDENode> nodeConstraint;
		private Predicate<DataType> dataTypeConstraint;
		private List<NodeClassType> nodeClassTypeList;
		private NodeClassSet nodeClassSet;
		private UIText hintText;
		private IDENode owner;
		private boolean multipleSelection;
		/**
		 * Node creation is enabled unless it is turned off explicitly, whereas multiple selection
		 * starts disabled.
		 */
		private boolean nodeCreation = true;

		public Builder(ReferenceType referenceType) {
			this.referenceType = referenceType;
			this.hintText = referenceType.getHintMessage();
			this.nodeClassTypeList = referenceType.getNodeClassTypes();
		}

		/**
		 * Sets the {@link List} of {@link NodeClassType}s to be displayed by the
		 * search dialog that is opened after in-place editing a cell.
		 * <p/>
		 * By default, the list is set to the list of the {@link ReferenceType}.
		 *
		 * @param nodeClassTypes the list of {@code NodeClassType}s to display.
		 */
		public Builder nodeClassTypes(List<NodeClassType> nodeClassTypes) {
			this.nodeClassTypeList = nodeClassTypes;
			return this;
		}

		/**
		 * Sets the {@link NodeClassSet} to be displayed by the search dialog that is
		 * opened after in-place editing a cell.
		 * <p/>
		 * By default, this value is set to null.
		 *
		 * @param nodeClassSet the {@code NodeClassSet} to display.
		 */
		public Builder nodeClasses(NodeClassSet nodeClassSet) {
			this.nodeClassSet = nodeClassSet;
			return this;
		}

		/**
		 * Sets the hint message to be displayed by the search dialog that is opened
		 * after in-place editing a cell.
		 * <p/>
		 * By default, the hint message is set to the message of the {@link ReferenceType}.
		 *
		 * @param hintText the hint message to display.
		 */
		public Builder hintMessage(UIText hintText) {
			this.hintText = hintText;
			return this;
		}

		/**
		 * Sets the owner node to be used by the search dialog that is opened after
		 * in-place editing a cell.
		 * <p/>
		 * By default, this value is null.
		 *
		 * @param owner the owner node to use.
		 */
		public Builder owner(IDENode owner) {
			this.owner = owner;
			return this;
		}

		/**
		 * Sets the {@link Predicate} to be used for checking selected nodes when
		 * in-place editing a cell.
		 * <p/>
		 * By default, this value is null.
		 *
		 * @param nodeConstraint the {@code Predicate} to use for checking nodes.
		 */
		public Builder nodeConstraint(Predicate<IDENode> nodeConstraint) {
			this.nodeConstraint = nodeConstraint;
			return this;
		}

		/**
		 * Sets the {@link Predicate} to be used for checking selected data types when
		 * in-place editing a cell.
		 * <p/>
		 * By default, this value is null.
		 *
		 * @param dataTypeConstraint the {@code Predicate} to use for checking data
		 *                           types.
		 */
		public Builder dataTypeConstraint(Predicate<DataType> dataTypeConstraint) {
			this.dataTypeConstraint = dataTypeConstraint;
			return this;
		}

		/**
		 * Sets whether or not to allow selecting multiple values.
		 * <p/>
		 * By default, multiple selection is disabled.
		 *
		 * @param multipleSelection whether or not to enable multiple selection.
		 */
		public Builder multipleSelection(boolean multipleSelection) {
			this.multipleSelection = multipleSelection;
			return this;
		}

		/**
		 * Sets whether or not to allow node creation.
		 * <p/>
		 * By default, node creation is enabled.
		 *
		 * @param nodeCreation whether or not to enable node creation.
		 */
		public Builder nodeCreation(boolean nodeCreation) {
			this.nodeCreation = nodeCreation;
			return this;
		}

		/**
		 * Builds the {@link IDEReferenceCellEditor} with the provided {@link IDEContext}.
		 *
		 * @param context the {@code IDEContext} for the new cell editor.
		 * @return a new {@code IDEReferenceCellEditor} with the provided configuration.
		 */
		public IDEReferenceCellEditor build(IDEContext context) {

			// The configuration captures the builder's values as they are at build time, so
			// changing the builder afterwards does not affect editors that were already built.
			SearchConfiguration configuration = new SearchConfiguration(nodeClassTypeList, nodeClassSet, nodeConstraint,
					dataTypeConstraint, hintText);

			IDEReferenceCellEditor editor = new IDEReferenceCellEditor(context, owner, referenceType, configuration,
					nodeCreation);
			editor.setMultipleSelection(multipleSelection);

			return editor;

		}

	}

	/**
	 * This implementation wraps a {@link DataType} object and adapts it for
	 * painting in a table cell via the {@link FormatableNode} interface.
	 */
	private static class DataTypeNode implements FormatableNode {

		private final DataType dataType;
		private final IDEContext context;

		private DataTypeNode(IDEContext context, DataType dataType) {
			this.context = context;
			this.dataType = dataType;
		}

		@Override
		public int getRowFormatID() {
			// Data type wrappers always paint with the black content format.
			return Resources.FORMAT_CONTENT_BLACK;
		}

		@NotNull
		@Override
		public Symbol getSymbol() {
			return StaticDataTypeBuilder.getSymbol(dataType);
		}

		@Override
		public String toString() {
			return context.getFormatter().formatToName(dataType).stringValue();
		}

	}

	/**
	 * This implementation wraps a {@link DataTypeBuilder} object and adapts it for
	 * painting it in a table cell via the {@link FormatableNode} interface.
	 */
	private static class DataTypeBuilderNode implements FormatableNode {

		private final DataTypeBuilder dataTypeBuilder;
		private final IDEContext context;

		private DataTypeBuilderNode(IDEContext context, DataTypeBuilder dataTypeBuilder) {
			this.dataTypeBuilder = dataTypeBuilder;
			this.context = context;
		}

		@Override
		public int getRowFormatID() {
			return Resources.FORMAT_CONTENT_BLACK;
		}

		@NotNull
		@Override
		public Symbol getSymbol() {
			return dataTypeBuilder.getSymbol(context.getExternalAccessManager().getNodeResolver());
		}

		@Override
		public String toString() {
			return dataTypeBuilder.getName(context).stringValue();
		}

	}

	/**
	 * Formatter to be used for rendering the cell content of a
	 * {@link javax.swing.table.TableModel}.
	 * <p/>
	 * To the default behaviour this formatter adds functionality for accessing the
	 * name of a {@link DataTypeBuilder} implementation.
	 */
	public static class CellContentFormatter extends DefaultLNCellContentFormatter {

		private final IDEContext context;

		public CellContentFormatter(IDEContext context) {
			this.context = context;
		}

		@Override
		public String toString(Object content) {

			// DataTypeBuilder and DataType are checked before UserDefinedDataType, so a value
			// matching an earlier check never reaches the later branch. Anything else falls back
			// to the default formatting.
			if (content instanceof DataTypeBuilder) {

				return ((DataTypeBuilder) content).getName(context).stringValue();

			} else if (content instanceof DataType) {

				return context.getFormatter().formatToName((DataType) content).stringValue();

			} else if (content instanceof UserDefinedDataType) {

				return context.getFormatter().formatToName((UserDefinedDataType) content).stringValue();

			}

			return super.toString(content);

		}

		@NotNull
		@Override
		public Symbol getSymbol(Object content) {

			if (content instanceof DataTypeBuilder) {

				return ((DataTypeBuilder) content).getSymbol(context.getExternalAccessManager().getNodeResolver());

			}

			return super.getSymbol(content);

		}

	}

}
