/*
 * Describes an update operation whose request content comes from an OperationContentProvider. It
 * has no response content.
 */
package com.calnolio.common.ide.operations;

import calnolio.api.rest.contract.OperationRequirement;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.content.ContentValueType;

/**
 * Operation implementation for the update operation.
 * 
 */
public class IDEUpdateOperation extends AbstractOperation {

    private final OperationContentProvider provider;

    public IDEUpdateOperation(OperationContentProvider provider) {
        this.provider = provider;
    }

    public OperationType getOperationType() {
        return OperationType.UPDATE;
    }

    public OperationRequirement getOperationRequirement() {
        // Always OBLIGATION, unlike create, which looks at whether the provider has any entries.
        return OperationRequirement.OBLIGATION;
    }

    public ContentValueType getRequestContentValueType() {
        return provider.getRequestContentValueType();
    }

    public boolean isRequestArray() {
        // Passes UPDATE so the provider can answer differently than it does for CREATE.
        return provider.isRequestArray(getOperationType());
    }

}
