/*
 * Form panel that places a check box and a number field side by side in row 0, binding each to its
 * own key of the given section model.
 */
package com.calnolio.common.dom.script.sections.pipeline.providers;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelCheckBoxModel;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;

public class MaxRowCountEditor extends InnerFormPanel
{
	private PanelCheckBox checkBox = new PanelCheckBox(UIText.DE("Datensatzanzahl einschränken"));

	/**
	 * Bounds passed are 0.0 and Integer.MAX_VALUE (2147483647).
	 */
	private PanelFormattedNumberField numberField =
			new PanelFormattedNumberField(new FormattedNumber(0L, 0, false), 0.0, Integer.MAX_VALUE);

	public MaxRowCountEditor(DOMDPSectionModel model, String checkBoxKey, String numberFieldKey)
	{
		// Both widgets exist from field initialisation; the constructor only binds them to the
		// model keys before laying them out.
		PanelCheckBoxModel checkBoxModel = new PanelCheckBoxModel(model, checkBoxKey, true, false);
		checkBox.setModel(checkBoxModel);

		numberField.setModelAndKey(model, numberFieldKey);

		buildLayout();
	}

	private void buildLayout()
	{
		FormLayout layout = FormLayout.createEmbeddedDefault(this);

		layout.add(0, 0, checkBox);
		layout.add(1, 0, numberField);

		layout.setHideMode(FormLayout.HideMode.REMOVE_EMPTY_ROWS);
	}
}
