/*
 * Supplies the choice list for a list editor from the FI category container on the input field's
 * value source configuration. The list is built on the first getList call and cached. A call to
 * updateValues drops the cache and fires a model change, so the next getList builds it again.
 * Loading picks an FI data model access by the category's identifier field data type and asks it
 * for the data list, using this model's data provider.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractListChoiceListEditorModel;
import com.calnolio.common.dom.dashboard.widgets.FICategoryContainer;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfigurationCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType;

/**
 * Provides values according to the FI category configured on the input field element
 */
class DataListEditorModel extends AbstractListChoiceListEditorModel<Data> {

    /**
     * Cached choices; null means not yet loaded or invalidated by updateValues. An empty list
     * means the configuration had no category container.
     */
    private List<Data> choices;

    DataListEditorModel(DOMVariableDataProvider domVariableDataProvider, InputFieldElement inputFieldElement) {
        super(1, domVariableDataProvider, inputFieldElement);
    }

    @Override
    public List<Data> getList() {
        if (choices == null) {
            // The cast assumes the value source configuration implements
            // FIValueSourceConfigurationCapable; any other type throws ClassCastException here.
            FIValueSourceConfigurationCapable valueSourceConfiguration = (FIValueSourceConfigurationCapable) getValueSourceCapable().getValueSourceConfiguration();
            FICategoryContainer fiCategoryContainer = valueSourceConfiguration.getFiCategoryContainer();
            
            if (fiCategoryContainer != null) {
                FICategory feeCategory = fiCategoryContainer.getFICategory();
                // When the container holds no category, the OID identifier type is used to pick
                // the access object.
                choices = ExternalAccessManager.getInstance().getFIDataModelAccess(feeCategory != null ? feeCategory.getIdentifierFieldDataType() : IdentifierFieldDataType.OID)
                        .getDataListForFICategory(getDataProvider(), fiCategoryContainer);
            } else {
                choices = Collections.emptyList();
            }
        }
        return choices;
    }

    @Override
    public void updateValues() {
        // The cache is cleared before listeners are notified, so any listener that calls getList
        // in response gets freshly loaded data.
        choices = null;
        fireModelChanged();
    }
}
