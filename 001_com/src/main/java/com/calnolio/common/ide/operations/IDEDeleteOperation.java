/*
 * Describes a delete operation that keeps every default of AbstractOperation, so it has no content
 * and no requirement.
 */
package com.calnolio.common.ide.operations;

import calnolio.api.rest.contract.OperationType;

/**
 * Operation implementation for the delete operation.
 * 
 */
public class IDEDeleteOperation extends AbstractOperation {
    
    public IDEDeleteOperation() {
    }
    
    public OperationType getOperationType() {
        return OperationType.DELETE;
    }

}
