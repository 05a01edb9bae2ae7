package com.calnolio.lisa.widgets.listeditor;

import java.util.Collections;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.EmptyListEditorModel}: a model
 * without rows or columns, for list editors whose real model comes later.
 */
public class EmptyListEditorModel extends AbstractListEditorModel<Object> {

	public EmptyListEditorModel() {
		super(-1, 0, null);
	}

	@Override
	protected List<Object> getList() {
		return Collections.emptyList();
	}

	@Override
	public Object getValue(int row, int column) {
		throw new IndexOutOfBoundsException("an empty list editor model has no rows");
	}

	@Override
	public void setValue(int row, int column, Object value) {
		throw new IndexOutOfBoundsException("an empty list editor model has no rows");
	}

	@Override
	public void insertRow(int row, Object initialValue) {
		throw new IllegalStateException("an empty list editor model takes no rows");
	}

	@Override
	public boolean isMasterColumnValueInsertable(Object value) {
		return false;
	}
}
