/*
 * Adds one row captioned Importe: that holds a list editor over the model's
 * importNodeImportNameList property, with a column titled Import; each entry is edited as a Name
 * value through a DataField, and the row fills both directions.
 */
package com.calnolio.common.ide.sections.java.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.widgets.listeditormodel.NameDataListEditorModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

/**
 * Row builder for the Java import name list row.
 */
class ImportNameRowBuilder implements RowBuilder {

   @Override
   public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
      // The list editor model gets the context, the section model and the property key; the
      // DataField built for the Name type is the editor for single entries.
      NameDataListEditorModel importNameListModel = new NameDataListEditorModel(
            context, model,
            "importNodeImportNameList",
            UIName.DE("Import"),
            new DataField(context, UserDefinedDataType.valueOf(Name.TYPE)));

      rowPanel.addRow(
            LNLabel.createCaption(UIText.DE("Importe:")),
            new DefaultMainComponent(new ListEditor(importNameListModel)),
            FormAlignment.BOTH_FILL);
   }

}
