/*
 * Describes a create operation whose request and response content come from an
 * OperationContentProvider. The provider's data structure entries decide whether a request body is
 * required. The response is always a single value, never an array.
 */
package com.calnolio.common.ide.operations;

import calnolio.api.rest.contract.OperationRequirement;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.content.ContentValueType;

/**
 * Operation implementation for the create operation.
 * 
 */
public class IDECreateOperation extends AbstractOperation {

    private final OperationContentProvider provider;

    public IDECreateOperation(OperationContentProvider provider) {
        this.provider = provider;
    }

    public OperationType getOperationType() {
        return OperationType.CREATE;
    }

    public OperationRequirement getOperationRequirement() {
        // An empty entry list gives FORBIDDEN, and any entries give OBLIGATION. For example, a
        // provider with zero entries means no request body is allowed.
        return provider.getDataStructureEntries().isEmpty() ? OperationRequirement.FORBIDDEN : OperationRequirement.OBLIGATION;
    }

    @Override
    public ContentValueType getRequestContentValueType() {
        return provider.getRequestContentValueType();
    }

    public boolean isRequestArray() {
        return provider.isRequestArray(getOperationType());
    }

    @Override
    public ContentValueType getResponseContentValueType() {
        return provider.getResponseContentValueType();
    }

    @Override
    public boolean isResponseArray() {
        // Returns false without asking the provider, unlike the request side.
        return false;
    }

}
