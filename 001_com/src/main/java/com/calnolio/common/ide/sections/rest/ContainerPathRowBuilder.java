/*
 * Adds a "Container-Pfad:" row whose field edits the model value under "propContainerPath" using
 * the IdentifierPath data type. The field's setUsable override ignores its argument and always
 * passes false to updateUsability.
 */
package com.calnolio.common.ide.sections.rest;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.IdentifierPath;

public class ContainerPathRowBuilder implements RowBuilder {

	/**
	 * Shared instance; the builder holds no per-panel state.
	 */
	public static final RowBuilder ROW_BUILDER = new ContainerPathRowBuilder();

	private static final String PROP_CONTAINER_PATH = "propContainerPath";

	@Override
	public void create(IDERowPanel rowPanel, IDEContext ideContext, IDEDPSectionModel model) {
		PanelDataField containerPathField = new PanelDataField(ideContext,
				UserDefinedDataType.valueOf(IdentifierPath.TYPE)) {
			@Override
			public void setUsable(boolean usable) {
				// The requested flag is discarded, so the field is never made usable through this
				// call.
				LNSwingUtilities.updateUsability(this, this, false);
			}
		};
		containerPathField.setModelAndKey(model, PROP_CONTAINER_PATH);
		// West alignment keeps the field at its own width instead of filling the row.
		rowPanel.addRow(LNLabel.createCaption(UIText.DE("Container-Pfad:")), new DefaultMainComponent(containerPathField),
				FormAlignment.WEST);
	}

}
