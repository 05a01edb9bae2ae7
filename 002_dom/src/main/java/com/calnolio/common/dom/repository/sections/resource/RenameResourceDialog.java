/*
 * Asks for a new name in an OK/Cancel dialog and returns the cancel flag and the typed text
 * together in one RenameResult. The static show method creates a fresh instance, whose constructor
 * lays out a caption and the name field inside contentPanel. It hands that panel to the dialog
 * builder, shows the dialog, and reads the field afterwards.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

final class RenameResourceDialog {
	static final class RenameResult extends DialogResult {
		private final String newName;
		private RenameResult(boolean canceled, String newName) {
			super(canceled);
			this.newName = newName;
		}
		String getNewName() {
			return newName;
		}
	}
	
	private final LNPanel contentPanel = new LNPanel();
	private final StringField nameField = new StringField();
	
	static RenameResult show(XWindow owner, UIContext uiContext) {
		RenameResourceDialog dialog = new RenameResourceDialog();
		XOKCancelDialog xDialog = OKCancelDialogBuilder.forOKCancel(uiContext).owner(owner).title(RenameColumnUserAction.title).content(dialog.contentPanel).create();
		xDialog.show();
		// The name is read even when the dialog was canceled, so callers must check the canceled
		// state before using getNewName.
		return new RenameResult(xDialog.isCanceled(), dialog.nameField.getStringValue());
	}
	
	private RenameResourceDialog() {
		FormPanel formPanel = new FormPanel(true);
		FormLayout layout = FormLayout.createDefault(formPanel);
		layout.add(0, 0, LNLabel.createCaption(UIText.DE("neuer Name:")), FormAlignment.LABEL_WEST);
		layout.add(1, 0, nameField, FormAlignment.HORIZONTAL_FILL);
		// Column 1 takes any spare width, so the HORIZONTAL_FILL name field widens with the dialog
		// while the caption column keeps its size.
		layout.addColumnToFillIfSpaceAvailable(1);
		layout.addRowToFillIfSpaceAvailable(0);
		
		FormLayout contentLayout = FormLayout.createDefault(contentPanel);
		contentLayout.add(0, 0, formPanel, FormAlignment.BOTH_FILL);
		contentLayout.addColumnToFillIfSpaceAvailable(0);
		contentLayout.addRowToFillIfSpaceAvailable(0);
	}
}
