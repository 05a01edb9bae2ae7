package com.calnolio.common.dom.repository.elements.resource;

import com.calnolio.common.dom.base.data.OperationSupplement;
import com.calnolio.common.dom.repository.elements.DataStructureElement;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode;

import java.util.ArrayList;
import java.util.List;

import calnolio.api.rest.contract.DataStructureEntriesProvider;
import calnolio.api.rest.contract.DataStructureEntry;
import calnolio.api.rest.contract.OperationRequirement;
import calnolio.api.rest.contract.OperationType;

/**
 * Helper functions that check the operation requirements of the entries of a data structure.
 */
class OperationSupportChecker {

    /**
     * @param operationType
     *            operation to be checked; null yields false
     * @param typeFieldNode
     *            the type field node to be checked
     * @param opSupplement
     *            supplement of the operation; resource elements are only checked for the content supplement
     * @param content
     *            for EXECUTE: true checks the create requirement of the entries, false the read requirement
     * @return true if the node wraps a data structure (or the content of a resource) in which no entry
     *         allows the operation - false otherwise
     */
    static boolean isOperationSupported(OperationType operationType, RepositoryTypeFieldNode typeFieldNode, OperationSupplement opSupplement, boolean content) {
        if (operationType == null) {
            return false;
        }
        // Only data structures, or resources used via their CONTENT supplement, are checked; every
        // other node counts as not affected.
        if (typeFieldNode == null || !(typeFieldNode.getDelegateElement() instanceof DataStructureElement ||
                typeFieldNode.getDelegateElement() instanceof AbstractResourceElement && opSupplement == OperationSupplement.CONTENT)) {
            return false;
        }
        // Both accepted delegate types must provide entries, otherwise this cast fails.
        return allowsOperation(operationType, content, ((DataStructureEntriesProvider)
                typeFieldNode.getDelegateElement()).getDataStructureEntries());
    }

    private static boolean allowsOperation(OperationType operationType, boolean content, List<? extends DataStructureEntry> entries) {
        // false as soon as one entry has a requirement other than FORBIDDEN
        List<DataStructureEntry> copiedField = new ArrayList<DataStructureEntry>(entries);
        // Starts true, so an empty entry list counts as "no entry allows the operation".
        boolean operationSuppported = true;
        for (DataStructureEntry entry : copiedField) {
            OperationRequirement requirement = null;
            switch (operationType) {
            case CREATE:
                requirement = entry.getCreateOperationRequirement();
                break;
            case READ:
                requirement = entry.getReadOperationRequirement();
                break;
            case UPDATE:
                requirement = entry.getUpdateOperationRequirement();
                break;
            case EXECUTE:
                // EXECUTE has no requirement of its own: request content uses the create
                // requirement, response content the read one.
                if (content) {
                    requirement = entry.getCreateOperationRequirement();
                } else {
                    requirement = entry.getReadOperationRequirement();
                }
                break;
            default:
                // Reached only for operation types not listed above.
                throw new IllegalArgumentException("snh: invalid operation: " + operationType.name());
            }
            // A null requirement is treated like FORBIDDEN. For example, entries {FORBIDDEN, null,
            // OPTIONAL} stop at the third and yield false.
            if (requirement != null && requirement != OperationRequirement.FORBIDDEN) {
                operationSuppported = false;
                break;
            }
        }
        return operationSuppported;
    }

}
