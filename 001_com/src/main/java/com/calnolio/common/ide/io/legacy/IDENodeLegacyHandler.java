package com.calnolio.common.ide.io.legacy;

/**
 * A legacy handler for node properties contained in {@link IDENodePropertiesContainer} that is
 * passed to a {@link IDEProjectLegacyHandler} for legacy program format handling.
 * <p>
 * Such legacy handlers can handle upgrading to a newer version and / or downgrading to an earlier
 * version. Only upgrading is mandatory.
 */
public interface IDENodeLegacyHandler
{
    /**
     * Modifies the given node properties to upgrade to the next version.
     *
     * @param nodePropertiesContainer The {@link IDENodePropertiesContainer} for the node handlers
     *                                of which should be applied
     * @param projectNodeContainer    The {@link IDEProjectContainer} of the node container
     */
    void convertToNextVersion(IDENodePropertiesContainer nodePropertiesContainer, IDEProjectContainer projectNodeContainer);

    /**
     * Modifies the given node properties to downgrade to a previous version. The default
     * implementation is empty, i.e. does not support downgrading
     *
     * @param nodePropertiesContainer The {@link IDENodePropertiesContainer} for the node handlers
     *                                of which should be applied
     * @param projectNodeContainer    The {@link IDEProjectContainer} of the node container
     */
    default void convertToPreviousVersion(IDENodePropertiesContainer nodePropertiesContainer,
                                          IDEProjectContainer projectNodeContainer)
    {
    }
}
