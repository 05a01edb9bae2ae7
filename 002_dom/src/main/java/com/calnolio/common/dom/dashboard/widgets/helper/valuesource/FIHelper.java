/*
 * Handles columns whose values come from an FI data model. Editing, display and conversion are all
 * delegated to the FI data model access that ExternalAccessManager returns for the category's
 * identifier field type. The constructor builds one cell format whose editor is a selection field
 * created by that access, keyed by a dashboard data key made from the table element's UUID. When
 * no category is set, the OID identifier type is used.
 */
package com.calnolio.common.dom.dashboard.widgets.helper.valuesource;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.DataTypeSpecificCellFormatCache;
import com.calnolio.common.dom.dashboard.widgets.FICategoryContainer;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import ln.base_data.Data;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType;

import org.jetbrains.annotations.NotNull;

public class FIHelper extends ValueSourceHelper {

  private final LNCellFormat cellFormat;


  protected FIHelper(UIContext uiContext, FIValueSourceConfiguration valueSourceConfiguration, DOMVariableDataProvider dataProvider, TableValueElement tableElement) {

    super(uiContext, valueSourceConfiguration, dataProvider, tableElement);
    // Cloned so that setting an editor does not alter the shared factory format.
    cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    final DashboardDataKey dashboardDataKey = dataProvider.createDashboardDataKey(tableElement.getUUID());
    FICategoryContainer fiCategoryContainer = valueSourceConfiguration.getFiCategoryContainer();
    FICategory fiCategory = fiCategoryContainer.getFICategory();
    IdentifierFieldDataType identifierFieldDataType = fiCategory != null ?  fiCategory.getIdentifierFieldDataType() : IdentifierFieldDataType.OID;
    cellFormat.setCellEditor(ExternalAccessManager.getInstance().getFIDataModelAccess(identifierFieldDataType)
        .createSelectionFieldForTableColumn(uiContext, dataProvider, dashboardDataKey, fiCategoryContainer));
  }


  @Override
  LNCellFormat getCellFormat(@NotNull Data value, DataTypeSpecificCellFormatCache dataTypeSpecificCellFormatCache, boolean writeable) {

    // The same editable format is returned for every value, whatever the writeable flag.
    return cellFormat;
  }


  @Override
  Object toDisplayValue(Data value) {
    // The identifier type is worked out afresh on each call from the current configuration, so a
    // changed category takes effect without rebuilding the helper.
    FICategory fiCategory = getValueSourceConfiguration().getFICategory();
    IdentifierFieldDataType identifierFieldDataType = fiCategory != null ?  fiCategory.getIdentifierFieldDataType() : IdentifierFieldDataType.OID;
    return ExternalAccessManager.getInstance().getFIDataModelAccess(identifierFieldDataType).toDisplayValue(getValueSourceConfiguration().getFiCategoryContainer(), value);
  }


  @Override
  Data toData(String column, Object value) {
    FICategory fiCategory = getValueSourceConfiguration().getFICategory();
    IdentifierFieldDataType identifierFieldDataType = fiCategory != null ?  fiCategory.getIdentifierFieldDataType() : IdentifierFieldDataType.OID;
    // The column name is not used; conversion depends only on the value and the container's
    // category.
    return ExternalAccessManager.getInstance().getFIDataModelAccess(identifierFieldDataType)
        .toData(value, getValueSourceConfiguration().getFiCategoryContainer().getFICategory());
  }


  @Override
  protected FIValueSourceConfiguration getValueSourceConfiguration() {

    return (FIValueSourceConfiguration) super.getValueSourceConfiguration();
  }
}
