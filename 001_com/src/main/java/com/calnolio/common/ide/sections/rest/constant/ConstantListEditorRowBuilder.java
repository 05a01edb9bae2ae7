/*
 * Builds one form row labelled "Inhalt:" that shows a constant's data structure entries in a list
 * editor. Adding, removing and moving rows are switched off, so the editor shows exactly the
 * entries the model supplies. One shared instance is exposed through ROW_BUILDER, and each create
 * call builds a new model and editor for the context and section model it is given.
 */
package com.calnolio.common.ide.sections.rest.constant;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rest.enumsection.EnumDataStructureListEditorModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.i18n.UIText;

public class ConstantListEditorRowBuilder implements RowBuilder {

  public static final RowBuilder ROW_BUILDER = new ConstantListEditorRowBuilder();

  @Override
  public void create(IDERowPanel parent, IDEContext context, IDEDPSectionModel model) {
    // The model is bound to the section model's "propConstantDataStructureEntries" property.
    EnumDataStructureListEditorModel listEditorModel = EnumDataStructureListEditorModel
        .createListEditorModelForConstant(context, model, "propConstantDataStructureEntries");
    ListEditor listEditor = new ListEditor(listEditorModel);
    listEditor.setAddAndRemoveAvailable(false);
    listEditor.setMoveAvailable(false);
    // The editor and its model are wrapped together so the row gets them as one component.
    DefaultActivatableComponent component = new DefaultActivatableComponent(listEditor, listEditorModel);
    parent.addRow(LNLabel.createCaption(UIText.DE("Inhalt:")), component, FormAlignment.HORIZONTAL_FILL);
  }
}
