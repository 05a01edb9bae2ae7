package com.calnolio.common.ide.operations;

import calnolio.api.rest.contract.DataStructureEntriesProvider;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.content.ContentValueType;

import org.jetbrains.annotations.Nullable;

/**
 * Common interface for Operation implementations to have a unified way to get certain request and response attributes.
 * 
 */
public interface OperationContentProvider extends DataStructureEntriesProvider {

    /**
     * Null means the operation has no request content.
     */
    @Nullable
    ContentValueType getRequestContentValueType();

    boolean isRequestArray(OperationType opType);

    @Nullable
    ContentValueType getResponseContentValueType();

    /**
     * Array shape can differ per operation, so the caller passes its type.
     */
    boolean isResponseArray(OperationType opType);

}
