/*
 * Opens a single document's values in a detail list whose columns come from
 * SingleDocumentListEditorModel, and can select the row a navigation point refers to. create
 * builds the default panel model with a FieldKeySupplier for the same value manager and key, and
 * createListModel builds the list model on that panel model. No empty row can be added in this
 * editor.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentNavigationPoint;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.widgets.table.LNTableCell;

import ln.base_data.other.UUID;
import ln.base_util.Util;

public final class SingleDocumentValueEditor
    extends AbstractDetailOutlineEditor<SingleDocumentListEditorModel> {

  // ---------------------------------------------------------------------------
  // Factory
  // ---------------------------------------------------------------------------

  public static SingleDocumentValueEditor create(
      InstanceDocumentValueManager valueManager,
      FieldKey key,
      CubeContext cubeContext) {
    // The supplier and the panel model get the same valueManager and key.
    final AbstractInstanceDocumentValueEditorModel panelModel =
        AbstractInstanceDocumentValueEditorModel.createDefaultListModel(
            valueManager, key, new FieldKeySupplier(valueManager, key), cubeContext);
    return new SingleDocumentValueEditor(panelModel);
  }

  // ---------------------------------------------------------------------------
  // Constructor
  // ---------------------------------------------------------------------------

  private SingleDocumentValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
    super(panelModel);
  }

  // ---------------------------------------------------------------------------
  // AbstractDetailOutlineEditor overrides
  // ---------------------------------------------------------------------------

  @Override
  SingleDocumentListEditorModel createListModel() {
    return new SingleDocumentListEditorModel(getPanelModel());
  }

  @Override
  boolean allowsEmptyRowAdd() {
    // Returns false whatever the data; the percentage editor instead returns hasDrilldown().
    return false;
  }

  @Override
  public void navigateTo(final InstanceDocumentNavigationPoint navigationPoint) {
    // The document ID is matched against column 0, the reconciliation ID column; if it is null the
    // method does nothing.
    final String segmentID = navigationPoint.getDocumentID();
    final UUID unitID = navigationPoint.getCurrencyUUID();

    if (segmentID != null) {
      final SingleDocumentListEditorModel listEditorModel = getListModel();
      // Scans rows in order and stops at the first hit. Without a currency UUID the first row with
      // a matching ID gets column 0 selected; with one, rows with that ID are checked until the
      // currency in column 2 has the same ID, and column 3 is selected. Example: rows A/EUR and
      // A/USD with ID A and the USD UUID select row 1, column 3. If nothing matches, the selection
      // stays as it was.
      for (int rowIndex = 0; rowIndex < listEditorModel.getRowCount(); ++rowIndex) {
        final String value = (String) listEditorModel.getValue(rowIndex, 0);
        if (Util.equals(value, segmentID)) {
          final TaxonomyListEditor listEditor = getListEditor();
          final int columnIndex = 3;
          if (unitID == null) {
            final LNTableCell cell = new LNTableCell(rowIndex, 0);
            listEditor.setSelection(cell);
            listEditor.requestFocus();
            break;
          } else {
            final UUID otherUnitID =
                ((InstanceDocumentCurrency) listEditorModel.getValue(rowIndex, 2)).getCurrencyID();
            if (unitID.equals(otherUnitID)) {
              final LNTableCell cell = new LNTableCell(rowIndex, columnIndex);
              listEditor.setSelection(cell);
              listEditor.requestFocus();
              break;
            }
          }
        }
      }
    }
  }
}
