/*
 * Adapts the shared resource extractor for the IDE by overriding three of its decisions. Content
 * is never treated as a single-structure-entry case, and array typing follows only whether there
 * is one resource type.
 */
package com.calnolio.common.ide.nodes.rest;

import calnolio.api.rest.contract.ConstantDefinition;
import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataProvidingContentValueType;
import calnolio.api.rest.contract.content.ResourceContentValueType;
import calnolio.plaf.jre.service.res.codegenerator.ResourceExtractor;

public class IDEResourceExtractor extends ResourceExtractor
{
    @Override
    protected boolean isContentWithOneStructureEntry(ContentValueType contentValueType)
    {
        return false;
    }

    @Override
    protected boolean isResource(ContentValueType ct, boolean oneDataStructureEntry, Operation operation)
    {
        // Because && binds tighter than ||, any content that is not data-providing counts as a
        // resource. Data-providing content counts only when it is a ResourceContentValueType, the
        // operation is not CREATE, and its element is not a ConstantDefinition.
        return ct instanceof ResourceContentValueType &&
                !operation.getOperationType().equals(OperationType.CREATE) &&
                !(((ResourceContentValueType) ct).getElement() instanceof ConstantDefinition) ||
                !(ct instanceof DataProvidingContentValueType);
    }

    @Override
    protected boolean isTypeContentArray(DataProvidingContentValueType contentValueType, boolean oneResourceType)
    {
        return oneResourceType;
    }
}
