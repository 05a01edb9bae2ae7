/*
 * Extends the generic connection tab with a read-only checkbox row placed after the connection
 * info row; the file system tab builds on this class.
 */
package com.calnolio.common.ide.sections.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

public class ReadOnlyConnectionNodeTab extends ConnectionNodeTab
{
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = ReadOnlyConnectionNodeTab::new;

	public ReadOnlyConnectionNodeTab(final IDEContext ideContext, final IDEDPSectionModel model)
	{
		super(ideContext, model);

		// Typed as Bool, so the value written to readOnly is a Bool, matching the Bool field that
		// the CalnoLio tabs bind to the same key.
		final PanelDataField readOnlyDataField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));

		BoolCheckBoxRenderingHint.setLabelText(readOnlyDataField, UIText.DE("Nur lesender Zugriff"));
		// Writes the same "readOnly" key that CalnoLioConnectionNodeTab uses for its own read-only
		// field.
		readOnlyDataField.setModelAndKey(model, "readOnly");

		addSpannedRow(readOnlyDataField, FormAlignment.WEST);
	}
}
