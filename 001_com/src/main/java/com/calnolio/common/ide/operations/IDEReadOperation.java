/*
 * Describes a read operation with no request content. Its response type and array flag come from
 * an OperationContentProvider.
 */
package com.calnolio.common.ide.operations;

import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.content.ContentValueType;

/**
 * Operation implementation for the read operation.
 * 
 */
public class IDEReadOperation extends AbstractOperation {

    private final OperationContentProvider provider;

    public IDEReadOperation(OperationContentProvider provider) {
        this.provider = provider;
    }

    public OperationType getOperationType() {
        return OperationType.READ;
    }

    public boolean isResponseArray() {
        // Passes READ to the provider so the provider can decide by operation type.
        return provider.isResponseArray(getOperationType());
    }

    public ContentValueType getResponseContentValueType() {
        return provider.getResponseContentValueType();
    }

}
