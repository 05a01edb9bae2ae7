/*
 * Configuration tab for MDX CalnoLio connections, placing a free-text virtual database field
 * between the shared database rows and the shared read-only row.
 */
package com.calnolio.common.ide.sections.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

public class CalnoLioMDXConnectionNodeTab extends CalnoLioConnectionNodeTab
{

	public CalnoLioMDXConnectionNodeTab(final IDEContext context, final IDEDPSectionModel model)
	{
		super(context, model);

		initMdxUI();
	}

	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = CalnoLioMDXConnectionNodeTab::new;

	private void initMdxUI()
	{
		initDatabaseUI();

		final PanelDataField virtualDatabaseField = new PanelDataField(getIDEContext(), UserDefinedDataType.valueOf(Text.TYPE));
		// Writes the entered text to the lnVirtualDatabase key; unlike the HTTP timeout, this row
		// stays visible for both database choices.
		virtualDatabaseField.setModelAndKey(getDPSectionModel(), "lnVirtualDatabase");

		addRow(UIText.DE("Virtuelle Datenbank:"), virtualDatabaseField, FormAlignment.HORIZONTAL_FILL);

		initReadOnlyUI();
	}

}
