package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.widgets.table.DefaultLNTablePasteHandler;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorTablePasteHandler}.
 * <p>
 * Pastes into a list editor: the pasted values are written as one change of the model (its listeners
 * hear of it once at the end).
 */
public class ListEditorTablePasteHandler extends DefaultLNTablePasteHandler {

	private final ListEditor listEditor;

	public ListEditorTablePasteHandler(ListEditor listEditor) {
		super(listEditor.getLNTable());
		this.listEditor = listEditor;
	}

	protected ListEditor getListEditor() {
		return listEditor;
	}

	@Override
	protected void preparePasteValues(BeforePasteConfiguration config) {
		super.preparePasteValues(config);
		listEditor.getListEditorModel().startChange();
	}

	@Override
	protected void afterPasteValues(BeforePasteConfiguration config) {
		listEditor.getListEditorModel().endChange();
		super.afterPasteValues(config);
	}
}
