/*
 * A list editor model kept in two-way sync with one list-valued property of the section model.
 * After each insert, cell edit or row removal, the whole current list is written back under
 * propertyKey. When that property changes in the section model, the listener replaces the editor's
 * list and fires a model change so the view refreshes.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger;

import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.listeditor.SimpleListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public class BaseConstraintListEditorModel<T> extends SimpleListEditorModel<T> {
	private IDEDPSectionModel sectionModel;
	private final String propertyKey;

	public BaseConstraintListEditorModel(List<T> _list,
										 @NotNull Data _columnTitle,
										 LNCellFormat _cellFormat,
										 LNTableCellType tableCellType,
										 IDEDPSectionModel _model,
										 String propertyKey) {
		super(_list, _columnTitle, _cellFormat, tableCellType);
		this.sectionModel = _model;
		this.propertyKey = propertyKey;

		// The new value is cast to List<T> without a check, so the property must only ever hold
		// such a list. Any other non-null type throws a ClassCastException here.
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener(propertyKey, e -> {
			List<T> _newList = (List<T>) e.getNewValue();
			setList(_newList);
			// The model change is fired only after the list has been replaced, so listeners see
			// the new contents.
			super.fireModelChanged();
		});
	}

	@Override
	public Object getValue(int row, int col) {
		return super.getValue(row, col);
	}


	@Override
	public void insertRow(int row, Object value) {
		super.insertRow(row, value);
		// The write-back happens after the superclass has applied the insert, so the stored list
		// includes the new row.
		sectionModel.set(propertyKey, getList());
	}

	@Override
	public void setValue(int row, int col, Object value) {
		super.setValue(row, col, value);
		// The same order as the insert applies: the edit is applied first, then the list is
		// written back.
		sectionModel.set(propertyKey, getList());
	}

	@Override
	public void removeRows(List<Integer> rowIndexes) {
		super.removeRows(rowIndexes);
		// All given rows are removed first, then the shortened list is written back once.
		sectionModel.set(propertyKey, getList());
	}
}
