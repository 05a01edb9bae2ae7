/*
 * Single-choice list editor for a value element whose choices come from an FI category.
 * updateSelection asks the external access manager for the category's data list and marks the
 * element's stored value in that list as selected. setValue writes the first selected entry back
 * under the same element ID. When nothing is selected, it writes the NIL value of the stored
 * value's data type instead. Both methods read and write only that one element ID.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractListChoiceListEditor;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractListChoiceListEditorModel;
import com.calnolio.common.dom.dashboard.widgets.FICategoryContainer;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfigurationCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.widgets.table.LNTable;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType;

class FICategoryChoiceListEditor extends AbstractListChoiceListEditor<Data> {

  FICategoryChoiceListEditor(DOMVariableDataProvider dataProvider,
                             AbstractListChoiceListEditorModel<Data> model) {
    super(dataProvider, model, 1);
    LNTable table = getLNTable();
    // The mouse listener is built around the same table it is added to; what it does on a click is
    // defined in that adapter class.
    table.addMouseListener(new LNTableControlClickAdapter(table));
  }

  @Override
  protected void setValue(DOMVariableDataProvider dataProvider) {
    List<Data> selectedRows = getSelectedRows();
    // The stored value is read only for its data type, so it must be non-null whenever the
    // selection is empty.
    Data oldValue = dataProvider.getValue(getValueElement().getElementID());
    Data value;
    if (selectedRows.isEmpty()) {
      value = oldValue.getDataType().NIL();
    } else {
      // Only the first selected entry is stored; any further selected entries are ignored.
      value = selectedRows.get(0);
    }
    dataProvider.setValue(getValueElement().getElementID(), value);
  }

  @Override
  protected void updateSelection(DOMVariableDataProvider dataProvider,
                                 AbstractListChoiceListEditorModel model) {
    // The cast requires the element's value source configuration to implement
    // FIValueSourceConfigurationCapable; any other configuration throws ClassCastException here.
    FICategoryContainer fiCategoryContainer = ((FIValueSourceConfigurationCapable)getValueElement()
      .getValueSourceConfiguration()).getFiCategoryContainer();
    // Without a category container the current selection is left untouched.
    if (fiCategoryContainer != null) {
      Data oldValue = dataProvider.getValue(getValueElement().getElementID());
      FICategory fiCategory = fiCategoryContainer.getFICategory();

      // A container without a category falls back to OID as the identifier type; the stored value
      // is passed as a one-element list of values to select.
      setSelection(Collections.singletonList(oldValue),
          ExternalAccessManager.getInstance().getFIDataModelAccess(
            fiCategory != null ? fiCategory.getIdentifierFieldDataType() : IdentifierFieldDataType.OID)
            .getDataListForFICategory(dataProvider, fiCategoryContainer));
    }
  }
}
