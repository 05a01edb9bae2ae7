/*
 * Adds the enum fields row to a section panel: a captioned list editor driven by the enum list
 * editor model. One shared instance is exposed through ROW_BUILDER, and the constructor is
 * private.
 */
package com.calnolio.common.ide.sections.rest.enumsection;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class EnumFieldsListRowBuilder implements RowBuilder {
	
	public static final RowBuilder ROW_BUILDER = new EnumFieldsListRowBuilder();

	private EnumFieldsListRowBuilder() {
	}

	@Override
	public void create(IDERowPanel panel, IDEContext context,
			IDEDPSectionModel dpSectionModel) {
		
		// propEnumFieldList is passed as the list document id of the model.
		EnumDataStructureListEditorModel enumListEditorModel = EnumDataStructureListEditorModel.createListEditorModelForEnum(context, dpSectionModel,
				"propEnumFieldList");
		
		ListEditor enumListEditor = new ListEditor(enumListEditorModel);
		// The activatable wrapper receives both the editor and its model, and the row fills the
		// panel horizontally.
		panel.addRow(LNLabel.createCaption(UIText.DE("Felder:")), new DefaultActivatableComponent(
				enumListEditor, enumListEditorModel), FormAlignment.HORIZONTAL_FILL);
	}

}
