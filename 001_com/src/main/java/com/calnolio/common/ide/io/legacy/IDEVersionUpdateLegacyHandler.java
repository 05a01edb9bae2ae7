package com.calnolio.common.ide.io.legacy;

import com.calnolio.common.ide.io.IDEVersion;

import ln.base_data.Data;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

/**
 * {@link IDENodeLegacyHandler} performing a simple conversion by updating only the version
 * property of a node to a specific {@link IDEVersion} during upgrading.
 * <p>
 * No downgrading is supported for the simple node handling logic of this class.
 */
public class IDEVersionUpdateLegacyHandler implements IDENodeLegacyHandler
{
    private final String propertyName;
    private final IDEVersion targetVersion;

    /**
     * Creates a handler setting only the property with the given name to the given
     * {@link IDEVersion}, i.e. sets the version of the node to migrate to.
     *
     * @param nodeTypeVersionPropertyName The name of the version property for this node type. A
     *                                    property with this name will be set to the given version.
     * @param targetIdeVersion            The version to which the handler migrates the node.
     */
    public IDEVersionUpdateLegacyHandler(@NotNull String nodeTypeVersionPropertyName, @NotNull IDEVersion targetIdeVersion)
    {
        this.propertyName = nodeTypeVersionPropertyName;
        this.targetVersion = targetIdeVersion;
    }

    /**
     * Checks the version stored in a version property of a node against the given version.
     *
     * @param nodePropertiesContainer Container of the properties to check.
     * @param nodeTypeVersionProperty Name of the property that holds the node version.
     * @param idePluginVersion        Target migration version of the node.
     * @return True, if and only if the given node needs migration (i.e. has no version or a version
     * older than the given one).
     */
    public static boolean requiresConversion(@NotNull IDENodePropertiesContainer nodePropertiesContainer, @NotNull String nodeTypeVersionProperty, @NotNull IDEVersion idePluginVersion)
    {
        Data versionValue = nodePropertiesContainer.getValue(nodeTypeVersionProperty);
        // A version that is missing or not a Name counts as needing conversion; an unknown version
        // name throws IllegalArgumentException from valueOf.
        return !(versionValue instanceof Name) ||
               IDEVersion.valueOf(((Name) versionValue).stringValue()).compareTo(idePluginVersion) < 0;
    }

    @Override
    public void convertToNextVersion(IDENodePropertiesContainer nodePropertiesContainer, IDEProjectContainer projectNodeContainer)
    {
        // The enum name, for example "V1911", is stored and not the software version text.
        nodePropertiesContainer.putValue(this.propertyName, Name.valueOf(this.targetVersion.name()));
    }
}
