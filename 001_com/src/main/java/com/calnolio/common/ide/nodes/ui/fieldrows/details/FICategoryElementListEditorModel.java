/*
 * List editor model for the chosen category elements. It writes the whole list back to the section
 * model under PROP_FI_CATEGORY_ELEMENTS after each insert, cell edit or row removal. Values loaded
 * from the model come in through updateChooseFICategoryElements, which only calls setList and
 * writes nothing back.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details;

import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.listeditor.SimpleListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;

import calnolio.api.dashboard.fidataaccess.FICategoryElement;

import org.jetbrains.annotations.NotNull;

public final class FICategoryElementListEditorModel extends SimpleListEditorModel<FICategoryElement>{
	
	private IDEDPSectionModel dpSectionModel;
	
	
	public FICategoryElementListEditorModel(List<FICategoryElement> list, @NotNull Data title, LNCellFormat rowFormat,
			LNTableCellType type, IDEDPSectionModel dpSectionModel) {
		super(list, title, rowFormat, type);
		this.dpSectionModel = dpSectionModel;
	}

	public void updateChooseFICategoryElements(final List<FICategoryElement> items) {
		setList(items);		
	}
	
	@Override
	public void insertRow(int before, Object value) {
		super.insertRow(before, value);
		
		// Written after super has changed the list, so the model receives the edited contents;
		// setValue and removeRows repeat this step.
		dpSectionModel.set(FIValueKey.PROP_FI_CATEGORY_ELEMENTS.getPropertyKey(), getUnmodifiableElements());
	}

	@Override
	public void setValue(int row, int column, Object value) {
		super.setValue(row, column, value);
		
		dpSectionModel.set(FIValueKey.PROP_FI_CATEGORY_ELEMENTS.getPropertyKey(), getUnmodifiableElements());
	}

	@Override
	public void removeRows(List<Integer> toRemove) {
		super.removeRows(toRemove);
		
		dpSectionModel.set(FIValueKey.PROP_FI_CATEGORY_ELEMENTS.getPropertyKey(), getUnmodifiableElements());
	}

	private List<FICategoryElement> getUnmodifiableElements() {
		// A read-only wrapper, so code reading the property cannot change the editor's list
		// through it.
		return Collections.unmodifiableList(getList());
	}
	
}
