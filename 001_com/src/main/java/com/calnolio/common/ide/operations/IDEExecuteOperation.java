/*
 * Describes the execute operation of an RQLServiceNode. Request and response content types are
 * built once in the constructor. Each one wraps the service through a ContainerEntriesProvider,
 * which at call time picks the request or response entry list by container type. The requirement
 * and array flags are read from the service on every call, so they follow later changes to the
 * service's content types and entries.
 */
package com.calnolio.common.ide.operations;

import com.calnolio.common.ide.nodes.ConfigurationContainer;
import com.calnolio.common.ide.nodes.rest.RQLServiceNode;

import java.util.List;

import calnolio.api.rest.contract.DataStructureEntriesProvider;
import calnolio.api.rest.contract.DataStructureEntry;
import calnolio.api.rest.contract.OperationRequirement;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataStructureContentValueType;

/**
 * Operation implementation for execute operation of an RQLService.
 * 
 */
public class IDEExecuteOperation extends AbstractOperation {

    private final RQLServiceNode service;

    /**
     * Built once per operation, but its entries and table flag are fetched from the service each
     * time they are asked for.
     */
    private final ContainerContentValueType requestContentValueType;

    private final ContainerContentValueType responseContentValueType;

    public IDEExecuteOperation(RQLServiceNode service) {
        this.service = service;
        
        this.requestContentValueType = new ContainerContentValueType(service, ConfigurationContainer.ContainerType.REQUEST);
        this.responseContentValueType = new ContainerContentValueType(service, ConfigurationContainer.ContainerType.RESPONSE);
    }

    public OperationType getOperationType() {
        return OperationType.EXECUTE;
    }

    public OperationRequirement getOperationRequirement() {
        // No request entries gives FORBIDDEN, and any entries give OBLIGATION.
        return service.getRequestEntryList().isEmpty() ? OperationRequirement.FORBIDDEN : OperationRequirement.OBLIGATION;
    }

    public boolean isRequestArray() {
        // The request is treated as an array whenever its content type is not a data structure.
        // The response is handled the same way below.
        return !service.getRequestResourceContentType().isDataStructure();
    }
    
    @Override
    public ContentValueType getRequestContentValueType() {
        return requestContentValueType;
    }

    public boolean isResponseArray() {
        return !service.getResponseResourceContentType().isDataStructure();
    }

    @Override
    public ContentValueType getResponseContentValueType() {
        return responseContentValueType;
    }

    /**
     * DataStructureEntriesProvider implementation for the request and response container of an RQLService.
     * 
     */
    private static class ContainerEntriesProvider implements DataStructureEntriesProvider {

        private final RQLServiceNode service;
        private final ConfigurationContainer.ContainerType containerType;

        private ContainerEntriesProvider(RQLServiceNode service, ConfigurationContainer.ContainerType containerType) {
            this.service = service;
            this.containerType = containerType;
        }

        public List<? extends DataStructureEntry> getDataStructureEntries() {
            // Returns the service's current list on each call rather than a copy taken at
            // construction.
            switch (containerType) {
            case REQUEST:
                return service.getRequestEntryList();
            case RESPONSE:
                return service.getResponseEntryList();
            default:
                // Only REQUEST and RESPONSE are handled, so any other container type throws.
                throw new IllegalArgumentException("snh - unknown container type");
            }
        }

    }

    /**
     * ContentValueType implementation for the request and response container of an RQLService. Contains a ContainerEntriesProvider as
     * implementation of the underlying DataStructureContentValueType.
     * 
     */
    private static class ContainerContentValueType extends DataStructureContentValueType implements ContentValueType {

        private final RQLServiceNode service;
        private final ConfigurationContainer.ContainerType containerType;

        protected ContainerContentValueType(RQLServiceNode service, ConfigurationContainer.ContainerType containerType) {
            // The service name and resource description are read once here and passed to the
            // superclass along with the entries provider.
            super(service.getName(), service.getResourceDescription(), new ContainerEntriesProvider(service, containerType));

            this.service = service;
            this.containerType = containerType;
        }

        public boolean isContentTable() {
            // Switches on the container type in the same way as the entries provider, asking the
            // matching content type whether it is a table.
            switch (containerType) {
            case REQUEST:
                return service.getRequestResourceContentType().isTable();
            case RESPONSE:
                return service.getResponseResourceContentType().isTable();
            default:
                throw new IllegalArgumentException("snh - unknown container type");
            }
        }

        public String getExpandedJavaClassName() {
            // Request and response content share the service's Java class name.
            return service.getExpandedJavaClassName();
        }

    }

}
