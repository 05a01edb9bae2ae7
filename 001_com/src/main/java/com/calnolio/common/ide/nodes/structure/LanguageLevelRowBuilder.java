/*
 * Builds one form row with a combo box that offers every IDEVersion and binds the choice to a
 * named property of the section model. The row has a German caption asking for the project's
 * target version.
 */
package com.calnolio.common.ide.nodes.structure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableMainComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

public class LanguageLevelRowBuilder implements RowBuilder
{
	/**
	 * Key in the section model that the combo box reads and writes; CheckoutNode passes
	 * "projectLanguageLevel".
	 */
	private final String propertyName;

	public LanguageLevelRowBuilder(final String propertyName)
	{
		this.propertyName = propertyName;
	}

	@Override
	public void create(final IDERowPanel rowPanel, final IDEContext ideContext, final IDEDPSectionModel sectionModel)
	{
		ListSelectionField selectionField = new ListSelectionField();
		PanelComboBoxModel panelComboBoxModel = new PanelComboBoxModel(sectionModel, propertyName);
		// Lists all IDEVersion constants in enum order, so every defined version can be chosen.
		panelComboBoxModel.setItemList(IDEVersion.values());
		selectionField.setModel(panelComboBoxModel);
		// The field is wrapped so the row can be enabled or disabled, and the row is aligned to
		// the west.
		rowPanel.addRow(LNLabel.createCaption(UIText.DE("Zielversion des Projekts:")), new DefaultActivatableMainComponent(selectionField), FormAlignment.WEST);
	}
}
