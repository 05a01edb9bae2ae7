/*
 * Builds the configuration tab for a resource step: a connection selector, a resource name field,
 * a list of input columns with a tick box per row, and an "all columns" check box, all bound to
 * keys of the shared section model. The nested list model reads and writes the model's
 * "columnNames" set and "allColumnNames" flag, so the tick boxes and the check box edit the same
 * state. When "allColumnNames" is true every row shows ticked and the ticks cannot be edited.
 * Otherwise each tick mirrors whether that row's column name is in the set.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.res;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.datamodel.olap.OLAPFormatFactory;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.CalnoLioRQLConnectionElementField;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class ResourceConfigurationTab extends ConfigurationDPSectionTab {

  /**
   * Lays out captions in form column 0 and widgets in column 1. rqlCall only switches the caption
   * of the name field between "Service:" and "Ressource:", and the field stays bound to
   * "resourceName" either way.
   */
  public ResourceConfigurationTab(DOMUIContext context, DOMDPSectionModel model, boolean rqlCall) {
    PanelStringField resourceName = new PanelStringField(model, "resourceName");
    CalnoLioRQLConnectionElementField connectionSelectionField = new CalnoLioRQLConnectionElementField(context, model, "connectionElement");

    LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    cellFormat.setCellEditor(new StringField());


    // Add, remove, move and print are switched off, so rows come only from the model and users can
    // only toggle column 0.
    ListEditor inputDataListEditor = new ListEditor();
    InputColumnListModel inputDataColumnListModel = new InputColumnListModel(model);
    inputDataListEditor.setModel(inputDataColumnListModel);
    inputDataListEditor.setAddAndRemoveAvailable(false);
    inputDataListEditor.setMoveAvailable(false);
    inputDataListEditor.setPrintAvailable(false);

    PanelCheckBox allColumnsCheckbox = new PanelCheckBox(UIText.DE("Alle Spalten übernehmen"));
    // Bound to "allColumnNames", the flag the list model checks on every read, write and format
    // lookup, so toggling it changes how every row renders.
    allColumnsCheckbox.setModelAndKey(model, "allColumnNames");


    add(0, 0, LNLabel.createCaption(UIText.DE("Verbindung:")), FormAlignment.WEST);
    add(1, 0, connectionSelectionField);
    add(0, 1, LNLabel.createCaption(rqlCall ? UIText.DE("Service:") : UIText.DE("Ressource:")), FormLayout.LABEL_WEST);
    add(1, 1, resourceName);

    add(0, 2, LNLabel.createCaption(UIText.DE("Spalten:")), FormLayout.LABEL_WEST);
    add(1, 2, inputDataListEditor);
    add(1, 3, allColumnsCheckbox);
  }

  @Override
  protected void kill() {
  }

  /**
   * Table model for the column list, with one ColumnConfiguration entry per row: column 0 is the
   * selection tick, column 1 the column name and column 2 the data type builder.
   */
  private static class InputColumnListModel extends AbstractPanelModelListEditorModel<ColumnConfiguration> {

    private final DOMDPSectionModel model;

    private InputColumnListModel(DOMDPSectionModel model) {
      super(model, 0, 3, LNTableCellType.NO_COPY_PASTE_SUPPORTED, "inputDataColumnList", new String[]{"columnNames", "allColumnNames"});
      this.model = model;
    }

    @Override
    public void insertRow(final int index, final Object entry) {
      // Inserting always fails, so the row list stays as the model supplies it.
      throw new UnsupportedOperationException("fixed list!");
    }

    public Object getValue(final int row, final int col) {
      final ColumnConfiguration c = (ColumnConfiguration)getList().get(row);
      switch (col) {
        case 0: {
          // The casts unbox, so "allColumnNames" must hold a Boolean and "columnNames" a Set of
          // names. While the flag is set the set is not consulted. Example: with set {A}, flag
          // false and rows A and B, the ticks read true and false.
          if ((boolean)model.get("allColumnNames")) {
            return true;
          }
          return ((Set<String>)model.get("columnNames")).contains(c.getColumnName());
        }
        case 1: {
          return c.getColumnName();
        }
        case 2: {
          return c.getDataTypeBuilder();
        }
      }

      // Columns outside 0 to 2 yield null rather than an error.
      return null;
    }

    public void setValue(final int row, final int col, final Object value) {
      if (col != 0) {
        return;
      }
      // While "all columns" is on, ticks are ignored, so the stored set keeps its earlier contents
      // and shows again once the flag is cleared.
      if ((boolean)model.get("allColumnNames")) {
        return;
      }
      final ColumnConfiguration c = (ColumnConfiguration)getList().get(row);
      // The set is changed in place, not replaced, and the property change fired afterwards is
      // what tells listeners. Example: from {A}, ticking B gives {A, B}, and then unticking A
      // gives {B}.
      final Set<String> columnNames = (Set<String>)model.get("columnNames");
      if ((boolean)value) {
        columnNames.add(c.getColumnName());
      }
      else {
        columnNames.remove(c.getColumnName());
      }
      model.firePropertyChange("columnNames");
    }

    public LNCellFormat getCellFormat(final int row, final int col) {
      switch(col) {
        case 0:
          // With "all columns" on, the tick box is swapped for a non-editable one, which matches
          // setValue ignoring edits in that state.
          if ((boolean)model.get("allColumnNames")) {
            return OLAPFormatFactory.NON_EDITABLE_CHECK_BOX_FORMAT.cloneFormat();
          } else {
            return OLAPFormatFactory.CHECK_BOX_FORMAT.cloneFormat();
          }
        case 1:
        case 2: {
          return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        }
        case 3: {
          return LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
        }
        default: {
          throw new IllegalArgumentException("invalid column index: " + col + "!");
        }
      }
    }



    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
      return null;
    }

    @Override
        @NotNull
    public Data getColumnLabel(final int columnIndex, final int totalColumnCount) {
      // Column 0, the tick column, gets Text.NIL as its label, and any index above 2 is rejected.
      switch(columnIndex) {
        case 1: {
          return UIText.DE("Spaltenname");
        }
        case 2: {
          return UIText.DE("Datentyp");
        }
        case 0: {
          return Text.NIL;
        }
        default: {
          throw new IllegalArgumentException("invalid column index: " + columnIndex + "!");
        }
      }
    }
  }
}
