/*
 * Supplies the resource rules to the code generator's ResourceExtractor, deciding by content value
 * type.
 */
package com.calnolio.common.dom.repository.codegenerator;

import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataProvidingContentValueType;
import calnolio.api.rest.contract.content.DataTypeContentValueType;
import calnolio.plaf.jre.service.res.codegenerator.ResourceExtractor;

class ContentTypeResourceExtractor extends ResourceExtractor
{
    @Override
    protected boolean isContentWithOneStructureEntry(ContentValueType contentValueType)
    {
        return contentValueType instanceof DataTypeContentValueType;
    }

    @Override
    protected boolean isResource(ContentValueType contentValueType, boolean hasFragment, Operation operation)
    {
        // True only for non-data-type content on a non-CREATE operation with a fragment; for
        // example, data-providing content with a fragment counts as a resource on any other
        // operation type, but not on CREATE.
        return !(contentValueType instanceof DataTypeContentValueType) && //
                !operation.getOperationType().equals(OperationType.CREATE) && //
                hasFragment;
    }

    @Override
    protected boolean isTypeContentArray(DataProvidingContentValueType valueType, boolean oneStructureEntry)
    {
        // A true oneStructureEntry flag alone makes the type an array, as does a content table.
        return valueType.isContentTable() || oneStructureEntry;
    }
}
