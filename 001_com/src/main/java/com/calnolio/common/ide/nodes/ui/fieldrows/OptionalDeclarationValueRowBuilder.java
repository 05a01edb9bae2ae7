/*
 * Adds a checkbox bound to "optionalFieldDeclarationValue". It is visible only when the current
 * field node's configured value source is ScriptTable or FI_DataModel. Visibility is recomputed on
 * every change of "keyValueSourceConfiguration", using the node's own configuration rather than
 * the event value.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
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
 * Row builder generating a checkbox to define if a value is optional.
 */
public class OptionalDeclarationValueRowBuilder implements RowBuilder {

	@Override
	public void create(final IDERowPanel panel, final IDEContext context, final IDEDPSectionModel model) {

		final PanelDataField field = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
		field.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Wertangabe optional")));
		field.setModelAndKey(model, "optionalFieldDeclarationValue");
		panel.addRow(null, new DefaultMainComponent(field), FormAlignment.WEST);

		model.registerAndExecutePropertyChangeListener("keyValueSourceConfiguration", event -> {
			updateFieldVisibility(context, model, field);
		});
	}

	private void updateFieldVisibility(final IDEContext context, final IDEDPSectionModel model,
			final PanelDataField field) {
		// The cast assumes the current node is a field node; any other node type throws
		// ClassCastException. No node hides the checkbox.
		final IDEFieldNode node = (IDEFieldNode) model.getCurrentNode();
		if (node != null) {
			final ValueSourceType valueSource = node.getValueSourceConfiguration().getValueSource();
			// Example: a ScriptTable source shows the checkbox, and an Input source hides it. A
			// null value source throws NullPointerException at equals.
			field.setVisible(valueSource.equals(ValueSourceType.ScriptTable)
					|| valueSource.equals(ValueSourceType.FI_DataModel));
		} else {
			field.setVisible(false);
		}

	}

}
