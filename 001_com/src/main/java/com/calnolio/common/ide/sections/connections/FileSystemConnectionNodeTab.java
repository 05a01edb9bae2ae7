/*
 * File system connection tab: it shows the inherited connection info and read-only rows, followed
 * by a checkbox bound to the overwrite key.
 */
package com.calnolio.common.ide.sections.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

public class FileSystemConnectionNodeTab extends ReadOnlyConnectionNodeTab
{
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = FileSystemConnectionNodeTab::new;

	public FileSystemConnectionNodeTab(final IDEContext ideContext, final IDEDPSectionModel model)
	{
		super(ideContext, model);

		// Checking the box sets overwrite in the model; its label describes deleting a file that
		// already exists.
		final PanelCheckBox overwriteExistingFiles = new PanelCheckBox(UIText.DE("Datei löschen, wenn bereits vorhanden"));

		overwriteExistingFiles.setModelAndKey(model, "overwrite");

		addSpannedRow(overwriteExistingFiles, FormAlignment.WEST);
	}
}
