/*
 * Adds a "Wert:" row whose data field edits the model entry under dataKey. The field is re-typed
 * from the DataType held under dataTypeProperty, so it takes input for the type that is currently
 * chosen.
 */
package com.calnolio.common.ide.sections.style;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;

public final class ExpressionDataValueRowBuilder implements RowBuilder {
	private final String dataKey;
	private final String dataTypeProperty;

	public ExpressionDataValueRowBuilder(final String dataKey, final String dataTypeProperty) {
		this.dataKey = dataKey;
		this.dataTypeProperty = dataTypeProperty;
	}

	@Override
	public void create(final IDERowPanel panel, final IDEContext ideContext, final IDEDPSectionModel model) {
		LNLabel caption = LNLabel.createCaption(UIText.DE("Wert:"));
		PanelDataField dataValue = new PanelDataField(ideContext);
		dataValue.setModelAndKey(model, dataKey);

		// Re-initialise the field whenever the selected data type changes
		model.registerAndExecutePropertyChangeListener(dataTypeProperty, evt -> {
			// The new DataType is wrapped through UserDefinedDataType.valueOf. setData runs after
			// initDataType, so the value read back from dataKey is shown by a field that already
			// has the new type.
			dataValue.initDataType(UserDefinedDataType.valueOf((DataType) evt.getNewValue()));
			dataValue.setData((Data) model.get(dataKey));
		});

		panel.addRow(caption, () -> dataValue, FormAlignment.WEST);
	}
}
