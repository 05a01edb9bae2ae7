/*
 * Provides a table cell editor for formula style conditions: the cell shows the condition's name,
 * and editing opens the dialog from FormulaStyleClassDialogBuilder. ConditionPanelModel exposes
 * one condition's name, formula string and variable map under string keys, writes changes straight
 * into the condition and fires a property change for each. KeyVariableListEditorModel listens to
 * those changes to drop its cached variable names, and shows each variable in three columns: name,
 * value source and data type. The value-source column edits a variable's binding through
 * ValueSourceTreeModel. That tree lists the current root's variable folder elements plus a context
 * folder holding the field-value node, and its validator accepts only an input field or that node.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.AbstractColumnBasedPanelModelListEditorModel;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.properties.Variable;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FormulaStyleCellEditor extends ComplexDataCellEditor<FormulaStyleClassValueCondition> {

	/**
	 * A single label is reused by every call to getEditorComponent, so its text is overwritten
	 * each time and it only ever shows the most recently requested content.
	 */
	private final LNLabel emptyLabel = LNLabel.createEmptyText();

	FormulaStyleCellEditor(UIContext context) {
		super(context);
	}

	/**
	 * The cell paint content is the {@linkplain FormulaStyleClassValueCondition#getName() name
	 * of the specified condition}.
	 * 
	 * @param content The content.
	 * @return The name contained in the content.
	 */
	public Object getCellPaintContent(Object content) {
		// Content that is not a condition, null included, maps to null here, so such a cell paints
		// nothing and counts as empty.
		FormulaStyleClassValueCondition condition = getValidContent(content);
		return condition == null ? null : condition.getName();
	}

	/**
	 * The preferred-width content is the {@linkplain #getCellPaintContent(Object) paint
	 * content}.
	 * 
	 * @param content The content.
	 * @return The name contained in the content.
	 */
	public Object getPreferredWidthContent(Object content) {
		return getCellPaintContent(content);
	}

	/**
	 * Returns a label for the name of the {@linkplain #getValidContent(Object) valid} content.
	 * 
	 * @param content The content.
	 * @return A label for the name of the {@linkplain #getValidContent(Object) valid} content.
	 */
	@Override
	public JComponent getEditorComponent(Object content) {
		FormulaStyleClassValueCondition condition = getValidContent(content);
		// Without a valid condition the label text comes from an empty string, which clears any
		// name that an earlier call left on the shared label.
		emptyLabel.setText(Text.safeValueOf(condition == null ? "" : condition.getName()));
		return emptyLabel;
	}

	/**
	 * Returns true if the {@linkplain #getValidContent(Object) valid} content is <code>null</code>.
	 * 
	 * @param content The content.
	 * @return True if the {@linkplain #getValidContent(Object) valid} content is <code>null</code>.
	 */
	public boolean isEmptyContent(Object content) {
		return getValidContent(content) == null;
	}

	/**
	 * Shows the dialog for editing a {@linkplain FormulaStyleClassValueCondition condition}.
	 * 
	 * @param content The current condition or null.
	 * @return The result of the dialog.
	 */
	@Override
	protected ComplexDataResult<FormulaStyleClassValueCondition> showDialog(UIContext context, @NotNull Data cellPaintText,
			Mode mode, boolean editable, FormulaStyleClassValueCondition content) {
		// The context is cast to DOMUIContext, so this editor only works with a DOM context, and
		// any other context throws ClassCastException; the editable flag is not passed on to the
		// dialog.
		return FormulaStyleClassDialogBuilder
				.showDialog((DOMUIContext) context, cellPaintText, mode, content);
	}

	@Override
	protected FormulaStyleClassValueCondition getValidContent(Object content) {
		// The instanceof test also rejects null, so every caller gets either a typed condition or
		// null.
		return content instanceof FormulaStyleClassValueCondition ?
				(FormulaStyleClassValueCondition) content :
				null;
	}

	/**
	 * Panel model for {@linkplain FormulaStyleClassValueCondition conditions}.
	 * 
	 */
	static class ConditionPanelModel extends AbstractPanelModel {

		/**
		 * get throws IllegalArgumentException for any key other than these three, while set
		 * silently ignores unknown keys.
		 */
		static final String NAME_KEY = "keyName";
		protected static final String FORMULA = "keyCondition";
		static final String VARIABLES_KEY = "keyVariables";

		/**
		 * Writes go directly into this condition object with no buffering, so edits take effect at
		 * once.
		 */
		private final FormulaStyleClassValueCondition condition;

		ConditionPanelModel(FormulaStyleClassValueCondition condition) {
			this.condition = condition;
		}

		@Override
		public void set(String key, @Nullable Object value) {
			if (key.equals(NAME_KEY)) {
				// Comparing with the current value suppresses redundant events; for example,
				// setting the same name twice fires only once.
				if (!Util.equals(get(NAME_KEY), value)) {
					// The value is cast to String, so a non-String value throws ClassCastException
					// before any event fires.
					condition.setName((String) value);
					firePropertyChange(NAME_KEY);
				}
			} else if (key.equals(FORMULA)) {
				if (!Util.equals(get(FORMULA), value)) {
					condition.setFormulaString((String) value);
					firePropertyChange(FORMULA);
					// Setting the formula may also change the variable-map.
					firePropertyChange(VARIABLES_KEY);
				}
			} else if (key.equals(VARIABLES_KEY)) {
				// The condition's own map is refilled in place, so holders of that map see the new
				// entries; the identity check matters because clearing and then copying the same
				// instance would leave it empty.
				Map<String, Variable> oldMap = condition.getVariableMap();
				if (oldMap != value) {
					oldMap.clear();
					oldMap.putAll((Map) value);
				}
				// Always fire a change-event, even if the old and the new values are identical.
				firePropertyChange(VARIABLES_KEY);
			}
		}

		@Override
		public Object get(String key) {
			switch (key) {
				case NAME_KEY:
					return condition.getName();
				case FORMULA:
					return condition.getFormulaString();
				case VARIABLES_KEY:
					return condition.getVariableMap();
				default:
					throw new IllegalArgumentException(key);
			}
		}
	}

	/**
	 * List editor model whose rows are the keys of the condition's variable map, read through the
	 * panel model, and whose columns show the variable name, value source and data type.
	 */
	static class KeyVariableListEditorModel extends
			AbstractColumnBasedPanelModelListEditorModel<String> {

		private final List<Column> columns = new ArrayList<Column>();
		private final PanelModel panelModel;

		private List<String> cachedKeys;

		/**
		 * Creates an editor model operating on the given panel model.
		 */
		KeyVariableListEditorModel(PanelModel panelModel, DOMUIContext context) {
			super(panelModel, 0, ConditionPanelModel.VARIABLES_KEY, ConditionPanelModel.FORMULA);
			this.panelModel = panelModel;

			// The listener reacts to any property, including name and formula, and clears the
			// cached keys so the next getList rebuilds them from the current map.
			panelModel.getPropertyChangeFacade().addPropertyChangeListener((PropertyChangeEvent ev) -> {
				cachedKeys = null;
			});

			columns.add(new VariableNameColumn());
			columns.add(new ValueSourceColumn(context));
			columns.add(new DataTypeColumn());
		}

		@Override
		protected List<String> getList() {
			if (cachedKeys == null) {
				// The snapshot keeps the map's iteration order, and row indices in the columns
				// refer to positions in this snapshot until the next property change.
				cachedKeys = new ArrayList(getVariableMap().keySet());
			}
			return cachedKeys;
		}

		@Override
		protected List<? extends Column> getColumnList() {
			return columns;
		}

		public void insertRow(int rowIndex, Object row) {
			// Rows come only from the condition's variable map, so inserting rows directly is
			// rejected.
			throw new UnsupportedOperationException("Not supported");
		}

		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
		}

		private Variable getVariableAt(int rowIndex) {
			String varName = getList().get(rowIndex);
			// This can return null if the name maps to null; the data-type column handles that
			// case.
			return getVariableMap().get(varName);
		}

		private Map<String, Variable> getVariableMap() {
			Map<String, Variable> map = (Map) panelModel.get(ConditionPanelModel.VARIABLES_KEY);
			// A null map is treated as empty, which gives zero rows.
			return map == null ? Collections.emptyMap() : map;
		}

		private class VariableNameColumn implements Column {

			@Override
			public @NotNull
			Data getColumnLabel() {
				return UIText.DE("Variable");
			}

			@Override
			public Object getValue(int index) {
				// The name column shows the map key itself and cannot be edited.
				return getList().get(index);
			}

			@Override
			public boolean setValue(int index, Object value) {
				throw new UnsupportedOperationException("Not supported");
			}

			@Override
			public LNCellFormat getCellFormat(int index, boolean selected) {
				return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
			}

			@Override
			public LNTableCellType getCellType(int index) {
				return LNTableCellType.STRING_CELL_TYPE;
			}
		}

		/**
		 * A column for specifying the source of a value of a variable: either the
		 * {@linkplain ValueSourceTreeModel#FIELD_VALUE_NODE value of the field} or another node
		 * of the current hierarchy.
		 */
		private class ValueSourceColumn implements Column {

			private final LNCellFormat cellFormat;
			private final LNTableCellType cellType = new LNTableCellType("VariableNode");

			private final Variable variable;

			private ValueSourceColumn(DOMUIContext context) {
				// The DOM node selected when the column is built is taken as the variable being
				// edited; rows bound to it are shown as the field-value node.
				this.variable = (Variable) context.getCurrentDOMSection().getSelectedDOMNode();

				// The shared format is cloned so that attaching this cell editor does not change
				// the factory constant used by the other columns.
				cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
				final ValueSourceTreeModel treeModel = new ValueSourceTreeModel(context);
				// The same tree model serves both as the tree and as the selection validator.
				cellFormat.setCellEditor(DOMTreeSelectionField.createCellEditor(
						treeModel, treeModel, false));
			}

			@Override
			public @NotNull
			Data getColumnLabel() {
				return UIText.DE("Werteherkunft");
			}

			@Override
			public Object getValue(int index) {
				final Variable variable = getVariableAt(index);
				// Example: if the key "x" maps to the variable being edited, the cell shows the
				// field-value node; otherwise it shows the mapped variable, or null.
				return Util.equals(variable, this.variable)
					   ? ValueSourceTreeModel.FIELD_VALUE_NODE
					   : variable;
			}

			@Override
			public boolean setValue(int index, Object value) {
				String varName = getList().get(index);
				// The sentinel is recognised by identity; choosing it stores the edited variable
				// back under this name, while any other value is cast to Variable and stored in
				// its place.
				if (value == ValueSourceTreeModel.FIELD_VALUE_NODE) {
					// Re-set the current variable.
					getVariableMap().put(varName, variable);

				} else {
					// Exchange the value of the variable.
					getVariableMap().put(varName, (Variable) value);
				}
				// The keys do not change here, so the cached row list stays valid, and the edit
				// always reports success.
				return true;
			}

			@Override
			public LNCellFormat getCellFormat(int index, boolean selected) {
				return cellFormat;
			}

			@Override
			public LNTableCellType getCellType(int index) {
				return cellType;
			}
		}

		private class DataTypeColumn implements Column {

			@Override
			public @NotNull
			Data getColumnLabel() {
				return UIText.DE("Datentyp");
			}

			@Override
			public Object getValue(int index) {
				final Variable variable = getVariableAt(index);
				// A missing variable shows Text.NIL; otherwise the display name of the parameter
				// data type that matches the variable's static data type is shown.
				return variable == null
					   ? Text.NIL
					   : ParameterDataType.getParameterDataTypeFor(variable.getStaticDataType()).
							getDisplayName();
			}

			@Override
			public boolean setValue(int index, Object value) {
				throw new UnsupportedOperationException("Not supported");
			}

			@Override
			public LNCellFormat getCellFormat(int index, boolean selected) {
				return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
			}

			@Override
			public LNTableCellType getCellType(int index) {
				return LNTableCellType.STRING_CELL_TYPE;
			}

		}
	}

	/**
	 * Tree for choosing a value source: a hidden root whose children are the DOM root's variable
	 * folder elements followed by the context folder, which has the field-value node as its single
	 * child; all other nodes are DOM nodes navigated through their children and parent.
	 */
	private static class ValueSourceTreeModel
			extends AbstractLNTreeTableViewModel
			implements DOMTreeSelectionField.Validator {

		// Dispatch nodes (not part of the hierarchy of DOM nodes).
		private final static Object ROOT_NODE = new Object();
		/**
		 * These nodes are static and compared by identity, so every tree model instance shares
		 * them.
		 */
		private final static Object CONTEXT_NODE = new ValueSourceNode(
				UIText.DE("Aktueller Kontext"),
				Resources.FORMAT_FOLDER_1_BLUE, Symbol.FOLDER_BLUE_16);
		private final static Object FIELD_VALUE_NODE = new ValueSourceNode(
				UIText.DE("Wert des Felds"),
				Resources.FORMAT_CONTENT_BLUE, Symbol.SQUARE_BLUE_16);

		private final List<Object> folderElements = new ArrayList();

		private ValueSourceTreeModel(DOMUIContext context) {
			super(ROOT_NODE);

			final AbstractUIRootNode root = (AbstractUIRootNode) context.getCurrentDOMSection().getCurrentDOMRoot();

			// Folder elements come first and the context folder last, and getChild and
			// getIndexOfChild follow this order.
			this.folderElements.addAll(Arrays.asList(root.getVariableRootFolderElements()));
			this.folderElements.add(CONTEXT_NODE);
		}

		public Object getParent(Object node) {
			if (node == ROOT_NODE) {
				return null;
			} else {
				// Folder membership is tested before the DOM case, so top-level folder elements
				// report the hidden root as their parent instead of their real DOM parent.
				if (folderElements.contains(node)) {
					return ROOT_NODE;
				} else if (node == FIELD_VALUE_NODE) {
					return CONTEXT_NODE;
				} else {
					// Any other node is assumed to be an AbstractDOMNode, and the cast fails
					// otherwise.
					return ((AbstractDOMNode) node).getParent();
				}
			}
		}

		@Override
		public Object getChild(Object node, int index) {
			if (node == ROOT_NODE) {
				return folderElements.get(index);
			} else if (node == CONTEXT_NODE) {
				return FIELD_VALUE_NODE;
			} else {
				return ((AbstractDOMNode) node).getChildren().get(index);
			}
		}

		@Override
		public int getChildCount(Object node) {
			if (node == ROOT_NODE) {
				return folderElements.size();
			} else if (node == CONTEXT_NODE) {
				return 1;
			} else if (node == FIELD_VALUE_NODE) {
				// The field-value node must be handled before the cast branch because it is not a
				// DOM node.
				return 0;
			} else {
				return ((AbstractDOMNode) node).getChildren().size();
			}
		}

		public int getIndexOfChild(Object parent, Object child) {
			if (parent == ROOT_NODE) {
				return folderElements.indexOf(child);
			} else if (parent == CONTEXT_NODE) {
				// The context folder's only child is at index 0.
				return 0;
			} else {
				return ((AbstractDOMNode) parent).getChildren().indexOf((AbstractDOMNode) child);
			}
		}

		public boolean isLeaf(Object node) {
			// A folder element with no children counts as a leaf too.
			return getChildCount(node) == 0;
		}

		@Override
		public Object getDataItem(Object row, int col) {
			// With a single column, the cell value is the node object itself.
			return row;
		}

		protected boolean setDataItem(Object row, int col, Object value) {
			throw new UnsupportedOperationException("Not supported");
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		public int getColumnLabelRowCount() {
			return 0;
		}

		@Override
		public Object getColumnLabel(int row, int col) {
			return null;
		}

		@Override
		public void validateSelection(TreeSelectionFieldTreePath selection) throws SelectionException {
			// An empty selection passes, which matches isEmptySelectionAllowed returning true.
			if (!selection.isEmpty()) {
				Object node = selection.getTreePath().getLastPathComponent();
				// Selecting a folder, the context folder or any DOM node that is not an
				// InputFieldElement raises a SelectionException that carries the user message.
				if (node != FIELD_VALUE_NODE && !(node instanceof InputFieldElement)) {
					throw new SelectionException(UIText.DE(
							"Bitte wählen Sie ein Feld oder die Werteherkunft 'Wert des Felds'!"));
				}
			}
		}

		@Override
		public boolean isEmptySelectionAllowed() {
			return true;
		}
	}

	/**
	 * Non-DOM node of the value-source tree, shown with a text, a row format and a symbol.
	 */
	private static class ValueSourceNode implements FormatableNode {

		private final UIText text;
		private final int rowFormat;
		private final Symbol symbol;

		private ValueSourceNode(@NotNull UIText text, int rowFormat, @NotNull Symbol symbol) {
			this.text = text;
			this.rowFormat = rowFormat;
			this.symbol = symbol;
		}

		@Override
		public int getRowFormatID() {
			return rowFormat;
		}

		@NotNull
		@Override
		public Symbol getSymbol() {
			return symbol;
		}

		@Override
		public String toString() {
			// The display text of the node comes from formatting its UIText through the display
			// data format context.
			return DisplayDataFormatContextManager.toDisplayString(text);
		}
	}
}
