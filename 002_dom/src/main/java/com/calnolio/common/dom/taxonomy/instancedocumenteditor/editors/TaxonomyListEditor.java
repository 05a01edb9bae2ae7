/*
 * A list editor that asks the user before deleting a whole row, unless that is turned off at
 * construction. The confirmation is a yes/no dialog whose answer decides the removal.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;
import com.calnolio.lisa.widgets.table.ColumnWidthSupport;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class TaxonomyListEditor extends ListEditor {

	private static final long serialVersionUID = 2489974560249306393L;

	// Wenn false wird nicht gefragt, ob Zeile gelöscht werden soll
	private boolean confirmRowRemoval = true;

	/**
	 * This constructor passes no comment handler, and confirmation stays on by default.
	 */
	public TaxonomyListEditor(ListEditorModel model, ColumnWidthSupport columnWidthSupport, boolean draggingSupport) {
		super(model, columnWidthSupport, draggingSupport);
	}

	/**
	 * This constructor delegates with confirmation enabled.
	 */
	public TaxonomyListEditor(CommentHandler commentHandler, ListEditorModel model, ColumnWidthSupport columnWidthSupport, boolean draggingSupport) {
		this(commentHandler, model, columnWidthSupport, draggingSupport, true);
	}

	public TaxonomyListEditor(CommentHandler commentHandler, ListEditorModel model, ColumnWidthSupport columnWidthSupport, boolean draggingSupport, boolean confirmRowRemoval) {
		super(commentHandler, model, columnWidthSupport, draggingSupport, true);
		this.confirmRowRemoval = confirmRowRemoval;
	}

	/**
	 * Returns the yes/no answer when confirmation is on, and true without any dialog when it is
	 * off.
	 */
	protected boolean shouldRemoveRows() {
		if (confirmRowRemoval) {
			return LNOptionPane.showYesNoDialog(this,
												(Data)UIText.DE("Bitte bestätigen"),
												(Data)UIText.DE("Diese Aktion löscht die gesamte Zeile. Möchten Sie fortfahren?"));
		} else {
			return true;
		}
	}
}
