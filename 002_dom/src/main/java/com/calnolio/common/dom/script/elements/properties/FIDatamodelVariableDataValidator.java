/*
 * Validates variable values and tables against the category held by a FICategoryContainer by
 * delegating both checks to a FIDataModelAccess from ExternalAccessManager. The access is picked
 * once in the constructor from the category's identifier field data type, so later changes to the
 * container's category don't change which access is used; the container itself is passed on each
 * call.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.dashboard.widgets.FICategoryContainer;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import ln.base_data.Data;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FIDataModelAccess;
import calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType;

import org.jetbrains.annotations.NotNull;

/**
 * Simple AbstractVariableDataValidator to validate variable data against a FICategory
 */
public class FIDatamodelVariableDataValidator extends AbstractVariableDataValidator {
    private final FIDataModelAccess fiDataModelAccess;
    private final FICategoryContainer fiCategoryContainer;

    public FIDatamodelVariableDataValidator(@NotNull FICategoryContainer fiCategoryContainer) {
        this.fiCategoryContainer = fiCategoryContainer;
        FICategory fiCategory = fiCategoryContainer.getFICategory();

        // Without a category the OID identifier type is used.
        this.fiDataModelAccess =
                ExternalAccessManager.getInstance().getFIDataModelAccess(fiCategory != null ?
                        fiCategory.getIdentifierFieldDataType() : IdentifierFieldDataType.OID);
    }

    @Override
    public Data validate(DOMVariableDataProvider variableDataProvider, Data value) {
        // Returns whatever the access object returns for the value; the container is passed along
        // unchanged.
        return fiDataModelAccess.validateValue(variableDataProvider, value, fiCategoryContainer);
    }

    @Override
    @NotNull
    public ScriptTable validateTable(DOMVariableDataProvider variableDataProvider, @NotNull ScriptTable table) {
        return fiDataModelAccess.validateTable(variableDataProvider, table, fiCategoryContainer);
    }
}
