/*
 * Adds a checkbox row bound to model key "keyIsConstant" that can be used only while
 * "keyValueSource" is Input. Two mechanisms enforce this: a usability callback on the panel and a
 * listener on the value source that toggles the field directly.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.data.ValueSourceType;

/**
 * Creates a row to define if a field is a constant or not depending on the value source type
 * INPUT.
 */
final class ConstantFlagRowBuilder implements RowBuilder {

	@Override
	public void create(final IDERowPanel panel, final IDEContext context, final IDEDPSectionModel model) {
		final PanelDataField constantField = new PanelDataField(context,
				UserDefinedDataType.valueOf((Bool.TYPE)));
		constantField
				.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Feld als Konstante festlegen")));
		constantField.setModelAndKey(model, "keyIsConstant");
		panel.addRow(null, new DefaultMainComponent(constantField), FormAlignment.WEST);

		// Leaves the usability of every other component unchanged. For the checkbox, it also
		// requires the value source to be the Input constant, compared by identity.
		panel.registerUsabilityCallback((c, usable) -> usable && (c != constantField
				|| model.get("keyValueSource") == ValueSourceType.Input));
		// Every change of "keyValueSource" recomputes whether the checkbox is usable from the
		// event's new value.
		model.registerAndExecutePropertyChangeListener("keyValueSource",
				event -> constantField.setUsable(event.getNewValue() == ValueSourceType.Input));
	}
}
