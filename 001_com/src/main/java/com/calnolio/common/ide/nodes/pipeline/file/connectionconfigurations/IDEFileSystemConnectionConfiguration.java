/*
 * Represents a plain file-system connection, which carries no settings of its own. One shared
 * instance stands for every such connection: both getInstance overloads and the restore creator
 * ignore their arguments and return it. It persists nothing, lists no properties, reports itself
 * valid and offers no placeholder string.
 */
package com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.file.FilePipelineNode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public class IDEFileSystemConnectionConfiguration implements IDEFileConnectionConfiguration {

    /**
     * Sharing one object works only because it holds no state; any field added here would be
     * shared by every node using this configuration.
     */
    private static final IDEFileSystemConnectionConfiguration INSTANCE = new IDEFileSystemConnectionConfiguration();

    public static IDEFileSystemConnectionConfiguration getInstance(FilePipelineNode parent) {
        return INSTANCE;
    }

    public static IDEFileSystemConnectionConfiguration getInstance(FilePipelineNode parent, ImportHandler importHandler,
                                                                   Map<String, Data> propertyMap) {
        return INSTANCE;
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propertyMap) {
        //no-op
    }

    @Override
    public void validate(ValidationResult result, NodeResolver resolver) {
        //this configuration is always valid
    }

    @Override
    public void kill(IDEContext context) {
        //no-op
    }

    @Override
    public @NotNull ObjectCreator<Map<String, Data>> getObjectCreator() {
        // Reloading a saved connection yields the same singleton, so a restored configuration is
        // identical (==) to a freshly obtained one.
        return IDEFileSystemConnectionConfiguration::restore;
    }

    @Override
    public Map<String, Data> getPersistentRepresentation() {
        // Unlike the interface default, which fills a new HashMap through fillPropertyMap, this
        // returns the immutable empty map, so callers must not add entries to it.
        return Collections.emptyMap();
    }

    @Override
    public List<String> getProperties() {
        return Collections.emptyList();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getPlaceholderContainingString() {
        // Returning null rather than an empty string signals, per the interface contract, that
        // there are no relevant placeholders.
        return null;
    }

    private static IDEFileSystemConnectionConfiguration restore(IDEContext context, IDENode parent, Map<String, Data> propertyMap) {
        return INSTANCE;
    }

}
