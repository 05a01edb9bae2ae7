/*
 * Builds and shows a dialog where the user enters object IDs and an optional module prefix, runs a
 * URI path lookup and shows the returned table in the same dialog. Each showDialog call creates a
 * new instance, so entered IDs and results are not kept between dialogs. The list editor model is
 * built on the objectIds list, and the search button reads that list and the trimmed prefix,
 * queries the ExternalAccessManager singleton and refreshes the result viewer. The search button
 * is the dialog's default button and the cancel button is hidden.
 */
package com.calnolio.common.ide.action.useractions;

import static ln.base_data.text.Text.valueOf;

import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimpleListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.ui_x.dialog.DialogBuilder;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;

import org.jetbrains.annotations.NotNull;

/**
 * This class shows a dialog in which starting search parameters can be entered
 * in order to search for the REST URI Paths of our given parameters.
 */
public final class FindRestUriPathDialogCreator {
	private final FormPanel formPanel = new FormPanel(true);
	private final ListEditor listEditor = new ListEditor();
	/**
	 * Handed to the list editor model and read by runSearch; it is the same list in both places.
	 */
	private final List<String> objectIds = new ArrayList<>();
	private final StringField prefixField = new StringField(StringField.WIDTH_SMALL_TEXT_FIELD);
	private final LNButton searchButton = LNButton.createButton(valueOf("Suchen"), Symbol.NIL, true);
	private final SimpleTableReportViewer resultViewer = new SimpleTableReportViewer();

	/**
	 * This method is used to show the FindRestUriPath dialog.
	 * 
	 * @param context
	 *            the UIContext of this action
	 * @param title
	 *            the title of the action
	 * @param modal
	 *            sets whether the dialog will be modal or not
	 */
	public static void showDialog(UIContext context, @NotNull Data title, boolean modal) {
		FindRestUriPathDialogCreator dialogCreator = new FindRestUriPathDialogCreator();
		// Only the OK button is visible; the search button is set as the default button.
		DialogBuilder.forOKCancel(context).owner(context).content(dialogCreator.formPanel).cancelButtonHidden()
				.title(title).modal(modal).defaultButton(dialogCreator.searchButton).create().show();
	}

	private FindRestUriPathDialogCreator() {
		// The whole form is built in the constructor, so showDialog receives a finished panel.
		setupListEditor();
		layoutForm();
		searchButton.addActionListener(event -> runSearch());

	}

	private void setupListEditor() {
		// The shared format is cloned before the cell editor is set, so the change stays local to
		// this list editor.
		LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		cellFormat.setCellEditor(new StringField());
		SimpleListEditorModel listModel = new SimpleListEditorModel(objectIds, valueOf("ObjektID"), cellFormat,
				LNTableCellType.STRING_CELL_TYPE);
		listEditor.setModel(listModel);
	}

	private void layoutForm() {
		// Every item sits in column 0, one per row, from the caption at row 0 to the result viewer
		// at row 6.
		formPanel.add(0, 0,
				LNLabel.createCaption(valueOf("Bitte geben Sie die ObjektID an, um den dazugehörigen URI-Pfad zu finden.")),
				FormAlignment.WEST);
		formPanel.add(0, 1, listEditor, FormPanel.WEST);
		formPanel.add(0, 2, LNLabel.createCaption(valueOf("Modul Prefix festlegen (Optional):")),
				FormAlignment.WEST);
		formPanel.add(0, 3, prefixField, FormPanel.WEST);
		formPanel.add(0, 4, searchButton, FormPanel.WEST);
		formPanel.add(0, 5, LNLabel.createCaption(valueOf("Suchergebnisse:")),
				FormAlignment.WEST);
		formPanel.add(0, 6, resultViewer, FormPanel.WEST);

		// Only the result viewer is marked, with value 10, to shrink when space is short.
		formPanel.setColToCrunchIfNecessary(resultViewer, 10);
		formPanel.setRowToCrunchIfNecessary(resultViewer, 10);

		// Preferred size of 500 by 600 pixels.
		formPanel.setPreferredSize(new Dimension(500, 600));
	}

	private void runSearch() {
		// The prefix is trimmed, so a prefix of only spaces becomes an empty string.
		SimpleTableReport report = ExternalAccessManager.getInstance().getURIPathes(objectIds,
				prefixField.getStringValue().trim());
		// A null report leaves the earlier results on screen.
		if (report != null) {
			resultViewer.setSimpleTable(report, true);
			resultViewer.refresh();
		}
	}

}
