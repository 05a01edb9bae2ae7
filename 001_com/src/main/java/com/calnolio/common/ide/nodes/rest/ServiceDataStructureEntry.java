/*
 * Extends the generic data structure entry for RQL service nodes with two settings: whether the
 * entry belongs to the request, and the requirement it has when the service is executed. The
 * per-operation requirements are derived from these two. Both settings are written to and read
 * from the same property map as the inherited data, with the execution requirement stored by its
 * name().
 */
package com.calnolio.common.ide.nodes.rest;

import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import calnolio.api.rest.contract.OperationRequirement;

import org.jetbrains.annotations.NotNull;

/**
 * Data structure entry specific to RQL services
 */
public class ServiceDataStructureEntry extends IDEDataStructureEntry<ServiceDataStructureEntry> {

    private static final String PROPERTY_IS_REQUEST_ENTRY = "propIsRequestEntry";
    /**
     * Persisted key of the execution requirement; a map without it falls back to OBLIGATION on
     * import.
     */
    private static String EXECUTION_REQUIREMENT_KEY = "executionRequirement";

    private Bool isRequestEntry;
    private OperationRequirement executionRequirement;

    /**
     * New entries start with OBLIGATION as their execution requirement.
     */
    public ServiceDataStructureEntry(RQLServiceNode serviceNode, Name entryName, boolean isRequestEntry) {
        super(serviceNode, entryName);
        this.isRequestEntry = Bool.valueOf(isRequestEntry);
        this.executionRequirement = OperationRequirement.OBLIGATION;
    }

    public ServiceDataStructureEntry(RQLServiceNode serviceNode,
                                     ServiceDataStructureEntry prototype,
                                     NodeResolver nodeResolver) {

        super(serviceNode, prototype, nodeResolver);

        // Both settings are taken over from the prototype as they are.
        this.isRequestEntry = prototype.isRequestEntry;
        this.executionRequirement = prototype.executionRequirement;
    }

    public ServiceDataStructureEntry(RQLServiceNode serviceNode,
                                     ImportHandler importHandler,
                                     ReadableDataMap<Text, Data> persistentRepresentation) {

        super(serviceNode, importHandler, persistentRepresentation);

        final Map<String, Data> propertyMap = PropertyMapDataUtil.unwrapPropertyMap(persistentRepresentation);
        // Null when the map lacks PROPERTY_IS_REQUEST_ENTRY.
        this.isRequestEntry = (Bool)propertyMap.get(PROPERTY_IS_REQUEST_ENTRY);
        // Reads the stored name and turns it back into an OperationRequirement; a missing key
        // yields OBLIGATION through the default Text.
        this.executionRequirement = OperationRequirement.valueOf(((Text)PropertyData.getOrDefault(Text.TYPE,
                                                                                           propertyMap,
                                                                                           EXECUTION_REQUIREMENT_KEY,
                                                                                           Text.valueOf(OperationRequirement.OBLIGATION
                                                                                                                             .name())))
                                                                             .stringValue());
    }

    public void setExecutionRequirement(OperationRequirement newExecutionRequirement) {
        // Null resets the requirement to OBLIGATION, so this call never leaves the field null.
        executionRequirement = newExecutionRequirement == null ? OperationRequirement.OBLIGATION : newExecutionRequirement;
    }

    @Override
    public OperationRequirement getCreateOperationRequirement() {
        // Only request entries take part in create: a request entry with OBLIGATION reports
        // OBLIGATION here, while any other entry reports FORBIDDEN.
        return isRequestEntry.isTrue() ? executionRequirement : OperationRequirement.FORBIDDEN;
    }

    @Override
    public OperationRequirement getExecuteOperationRequirement() {
        return executionRequirement;
    }

    @Override
    public OperationRequirement getReadOperationRequirement() {
        // Mirrors the create rule: an entry whose request flag is false and whose requirement is
        // OBLIGATION reports OBLIGATION for read, while a request entry reports FORBIDDEN.
        return isRequestEntry.isFalse() ? executionRequirement : OperationRequirement.FORBIDDEN;
    }

    @Override
    public OperationRequirement getUpdateOperationRequirement() {
        // Service entries are never updatable, whatever their flags.
        return OperationRequirement.FORBIDDEN;
    }

    @Override
    public
    @NotNull
    ComplexProperty.ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        // Rebuilds an entry from persisted data with a partial import handler over the project
        // root, closed once construction is done; the owner has to be an RQLServiceNode.
        return (context, owner, data) -> {
            try (PartialImportHandler importHandler = new PartialImportHandler((ProjectNode)context.getIDEPanel()
                                                                                                    .propRootNode()
                                                                                                    .get(),
                                                                               context.getExternalAccessManager()
                                                                                      .getNodeResolver())) {
                return new ServiceDataStructureEntry((RQLServiceNode)owner, importHandler, data);
            }
        };
    }

    @Override
    public boolean equals(Object obj) {

        // Equality requires the inherited equality plus a matching request flag and execution
        // requirement.
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof ServiceDataStructureEntry)) {
            return false;
        }
        if (!isRequestEntry.equals(((ServiceDataStructureEntry)obj).isRequestEntry)) {
            return false;
        }
        if (!executionRequirement.equals(((ServiceDataStructureEntry)obj).executionRequirement)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashing only the inherited part stays consistent with equals, since equal entries must
        // already be equal in the superclass.
        return super.hashCode();
    }

    @Override
    protected void addAdditionalProperties(Map<String, Data> propertyMap) {

        // Writes the two keys that the import constructor reads back.
        propertyMap.put(PROPERTY_IS_REQUEST_ENTRY, this.isRequestEntry);
        propertyMap.put(EXECUTION_REQUIREMENT_KEY, Text.valueOf(this.executionRequirement.name()));
    }
}
