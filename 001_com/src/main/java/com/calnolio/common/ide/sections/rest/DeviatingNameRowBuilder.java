/*
 * Builds a "Name:" row with a check box beside a name field bound to "propertyDeviatingName", the
 * field starting hidden. Ticking the box shows the field; unticking hides it and writes Name.NIL
 * back to the model, discarding any entered name. A listener on the same key shows the field and
 * ticks the box whenever the field holds a non-NIL name, so a stored name is displayed on load.
 */
package com.calnolio.common.ide.sections.rest;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

/**
 * {@link RowBuilder} that displays a check box that can be used to show a custom name field.
 */
public class DeviatingNameRowBuilder implements RowBuilder {

	public static final DeviatingNameRowBuilder ROW_BUILDER = new DeviatingNameRowBuilder();

	/**
	 * Private constructor; ROW_BUILDER is the only instance.
	 */
	private DeviatingNameRowBuilder() {
	}

	@Override
	public void create(IDERowPanel rowPanel, IDEContext ideContext, IDEDPSectionModel model) {
		PanelDataField nameField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Name.TYPE));
		nameField.setModelAndKey(model, "propertyDeviatingName");
		// Hidden until the check box is ticked or a stored name is found.
		nameField.setVisible(false);

		LNCheckBox checkBox = new LNCheckBox();
		checkBox.addActionListener(e -> {
			nameField.setVisible(checkBox.isSelected());
			// Clearing to NIL on untick stops a hidden field from keeping a name in the model.
			if (!checkBox.isSelected()) {
				model.set("propertyDeviatingName", Name.NIL);
			}
		});

		model.registerAndExecutePropertyChangeListener("propertyDeviatingName", evt -> {
			// The check reads the field's data, not the event, so the field must already be bound
			// to the model by setModelAndKey.
			boolean customNameSet = !nameField.getData().isNIL();
			// Only ever shows the field: a NIL value leaves the current check-box state and
			// visibility unchanged.
			if (customNameSet) {
				nameField.setVisible(true);
				checkBox.setSelected(true);
			}
		});

		// One first line, so the row label aligns with the check box and field line.
		FirstLineInnerFormPanel horizontalPanel = new FirstLineInnerFormPanel(1);
		FormLayout formLayout = FormLayout.createEmbeddedDefault(horizontalPanel);
		formLayout.add(0, 0, checkBox, FormAlignment.WEST);
		formLayout.add(1, 0, nameField, FormAlignment.HORIZONTAL_FILL);

		formLayout.addColumnToFillIfSpaceAvailable(1);
		// Keeps hidden components' space, so showing the name field does not shift the check box.
		formLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);

		rowPanel.addRow(LNLabel.createCaption(UIText.DE("Name:")), new DefaultMainComponent(horizontalPanel),
				FormAlignment.HORIZONTAL_FILL);
	}

}
