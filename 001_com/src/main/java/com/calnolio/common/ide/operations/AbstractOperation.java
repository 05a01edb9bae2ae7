/*
 * Gives the IDE operations defaults: no request requirement, no request or response content type,
 * no arrays and no descriptions. Subclasses override only what their operation type needs.
 */
package com.calnolio.common.ide.operations;

import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.OperationRequirement;
import calnolio.api.rest.contract.content.ContentValueType;

/**
 * Base class for the IDE Operation implementations.
 * 
 */
abstract class AbstractOperation implements Operation {

    public OperationRequirement getOperationRequirement() {
        return null;
    }

    public ContentValueType getRequestContentValueType() {
        return null;
    }

    public boolean isRequestArray() {
        return false;
    }

    public boolean isResponseArray() {
        return false;
    }

    public ContentValueType getResponseContentValueType() {
        return null;
    }

    public String getShortDescription() {
        return null;
    }

    public String getLongDescription() {
        return null;
    }
    
}
