/*
 * Builds a captioned panel holding a localizable text field for the model key "keySumElementName",
 * whose visibility follows a Boolean property of the same model. The factory creates the panel,
 * registers a listener that shows or hides it on every change of that property, and then sets the
 * starting visibility from the property's current value.
 */
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.lisa.panelwidgets.LocalizableStringField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class SumNamePanel extends InnerFormPanel {
	/**
	 * Reads and writes "keySumElementName" but gives "keySumName" as its label map key.
	 */
	private static class SumElementNameFieldModel extends DefaultDOMDPSection.StringFieldModel {

		SumElementNameFieldModel(DOMDPSectionModel domdpSectionModel) {
			super(domdpSectionModel, "keySumElementName");
		}

		@Override
		String getLabelMapKey() {
			return "keySumName";
		}
	}

	public static InnerFormPanel createSumNamePanelWithPropertyToggledVisibility(String toggledBooleanProperty,
			DOMDPSectionModel model) {

		SumNamePanel result = new SumNamePanel(model);
		model.getPropertyChangeFacade().addPropertyChangeListener(toggledBooleanProperty, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// The cast requires a Boolean new value. A missing value (null) is treated as
				// hidden.
				result.setVisible(evt.getNewValue() != null ? (Boolean)evt.getNewValue() : false);
			}
		});

		// The starting state uses the same rule as the listener, so a missing value hides the
		// panel. The listener added above handles every later change.
		result.setVisible(model.get(toggledBooleanProperty) != null ? (Boolean)model.get(toggledBooleanProperty) : false);
		return result;
	}

	private SumNamePanel(DOMDPSectionModel model) {
		LocalizableStringField sumElementNameField = new LocalizableStringField(new SumElementNameFieldModel(model),
				new FormLayout.ColumnWidthController());

		FormLayout layout = FormLayout.createEmbeddedDefault(this);
		layout.add(0, 0, LNLabel.createCaption(UIText.DE("Individuelle Spaltenbezeichnung:")), FormLayout.NORTH);
		layout.add(1, 0, sumElementNameField, FormLayout.WEST);

		// Column 0 and row 0 take any spare space.
		layout.addColumnToFillIfSpaceAvailable(0);
		layout.addRowToFillIfSpaceAvailable(0);

		sumElementNameField.activate();
	}
}
