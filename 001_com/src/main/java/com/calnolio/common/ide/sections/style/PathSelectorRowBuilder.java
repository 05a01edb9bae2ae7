/*
 * Adds a "Pfadselektor:" row with a two-column list editor whose rows are PathSelectorContainer
 * objects kept in the model under modelKey. The first column holds a reference to an element
 * selector node, picked with a node reference editor limited to ELEMENT_SELECTOR nodes around the
 * current node. The second column holds a PathOperation chosen from all of its constants. New rows
 * start from an element selector entered in the empty row's master column. A copy rebuilds a
 * container for the current node from the original's resolved selector and its operation.
 */
package com.calnolio.common.ide.sections.style;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.style.ElementSelectorNode;
import com.calnolio.common.ide.nodes.style.PathSelectorContainer;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_style.stylesheet.rules.PathOperation;

public class PathSelectorRowBuilder implements RowBuilder {
	private final String modelKey;

	public PathSelectorRowBuilder(final String modelKey) {
		this.modelKey = modelKey;
	}

	@Override
	public void create(final IDERowPanel panel, final IDEContext ideContext, final IDEDPSectionModel model) {
		ListEditor listEditor = new ListEditor(new PathSelectorEditorModel(ideContext, model, modelKey));
		panel.addRow(LNLabel.createCaption(UIText.DE("Pfadselektor:")), new DefaultMainComponent(listEditor), FormAlignment.WEST);
	}

	private static class PathSelectorEditorModel extends AbstractIDEListEditorModel<PathSelectorContainer> {
		private final LNCellFormat emptyRowCellFormat;

		private PathSelectorEditorModel(final IDEContext ideContext, final IDEDPSectionModel model,
		                                final String modelKey) {
			// The element selector column comes first, and the empty-row format and the insertable
			// check below likewise deal in element selector nodes.
			super(ideContext, model, modelKey, 0,
					new ElementSelectorColumn(ideContext, model),
					new PathOperationColumn());

			// The empty row gets its own traversable format with the same element-selector editor,
			// so a selector can be entered there before any row object exists.
			emptyRowCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			this.emptyRowCellFormat.setCellEditor(new IDENodeReferenceCellEditor(ideContext,
					Collections.singletonList(NodeClassType.ELEMENT_SELECTOR),
					model.getCurrentNode()));
		}

		@Override
		public boolean isMasterColumnValueInsertable(final Object value) {
			// Only element selector nodes are accepted, which is what lets createNewRowObject cast
			// the value without a further check.
			return value instanceof ElementSelectorNode;
		}

		@Override
		protected PathSelectorContainer createNewRowObject(final int row, final Object value) {
			ElementSelectorNode elementSelector = (ElementSelectorNode) value;
			// A new row is a container for the current node with the inserted selector set; its
			// path operation is not touched here.
			PathSelectorContainer rowObject = new PathSelectorContainer(getDPSectionModel().getCurrentNode());
			rowObject.setElementSelector(getIDEContext(), elementSelector);
			return rowObject;
		}

		@Override
		protected PathSelectorContainer createCopy(final PathSelectorContainer rowObject) {
			PathSelectorContainer copy = new PathSelectorContainer(getDPSectionModel().getCurrentNode());
			// The copy gets the original's selector as resolved by the node resolver and the same
			// path operation, but in its own container for the current node.
			copy.setElementSelector(getIDEContext(), rowObject.getElementSelectorNode(getIDEContext().getExternalAccessManager().getNodeResolver()));
			copy.setPathOperation(rowObject.getPathOperation());
			return copy;
		}

		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return emptyRowCellFormat;
		}

		private static class ElementSelectorColumn implements Column<PathSelectorContainer> {
			private final IDEContext ideContext;
			private final LNCellFormat cellFormat;

			public ElementSelectorColumn(final IDEContext ideContext, IDEDPSectionModel model) {
				this.ideContext = ideContext;

				cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
				this.cellFormat.setCellEditor(new IDENodeReferenceCellEditor(ideContext,
						Collections.singletonList(NodeClassType.ELEMENT_SELECTOR),
						model.getCurrentNode()));
			}

			@Override
			public Object getValue(final PathSelectorContainer rowObject, final int row) {
				// Resolves the stored reference through the node resolver on each read, so the
				// cell shows what the reference currently resolves to.
				return rowObject.getElementSelectorNode(ideContext.getExternalAccessManager().getNodeResolver());
			}

			@Override
			public boolean updateRowObject(final PathSelectorContainer rowObject, final Object value, final int row) {
				ElementSelectorNode elementSelector = rowObject.getElementSelectorNode(ideContext.getExternalAccessManager().getNodeResolver());
				// The resolved selector may be null when it cannot be resolved; such a row then
				// takes the new selector.
				if (!Objects.equals(elementSelector, value)) {
					rowObject.setElementSelector(ideContext, (ElementSelectorNode) value);
					// Returning true reports a change; an equal value leaves the row untouched and
					// returns false.
					return true;
				}
				return false;
			}

			@Override
			public LNCellFormat getCellFormat(final PathSelectorContainer rowObject) {
				return cellFormat;
			}

			@Override
			public Data getColumnLabel(final int column) {
				return UIText.DE("Elementselektor");
			}

			@Override
			public LNTableCellType getCellType(final PathSelectorContainer rowObject) {
				// Neither column takes part in copy and paste.
				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
			}
		}

		private static class PathOperationColumn implements Column<PathSelectorContainer> {
			private final LNCellFormat cellFormat;

			public PathOperationColumn() {
				cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
				// The drop-down offers every PathOperation constant. The editor is set on the
				// format returned by cloneFormat rather than on FORMAT_TRAVERSABLE_LEFT itself.
				this.cellFormat.setCellEditor(new ListSelectionField(PathOperation.values()));
			}

			@Override
			public PathOperation getValue(final PathSelectorContainer rowObject, final int row) {
				return rowObject.getPathOperation();
			}

			@Override
			public boolean updateRowObject(final PathSelectorContainer rowObject, final Object value, final int row) {
				PathOperation pathOperation = (PathOperation) value;
				// Enum constants are compared by identity. For example, choosing the operation the
				// row already has returns false and writes nothing.
				if (rowObject.getPathOperation() != pathOperation) {
					rowObject.setPathOperation(pathOperation);
					return true;
				}
				return false;
			}

			@Override
			public LNCellFormat getCellFormat(final PathSelectorContainer rowObject) {
				return cellFormat;
			}

			@Override
			public Data getColumnLabel(final int column) {
				return UIText.DE("Pfadoperation");
			}

			@Override
			public LNTableCellType getCellType(final PathSelectorContainer rowObject) {
				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
			}
		}
	}
}
