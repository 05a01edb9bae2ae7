package com.calnolio.common.ide.io.legacy;

import org.jetbrains.annotations.NotNull;

/**
 * Legacy handler for handling migration to next product version and downgrading to a previous
 * version of the currently available one.
 * <p>
 * Register {@link IDENodeLegacyHandler}s and execute them on the properties of a specific node type
 * to create such legacy handlers. A simple legacy handler that sets a version property of a node to
 * an {@link com.calnolio.common.ide.io.IDEVersion} is {@link IDEVersionUpdateLegacyHandler}:
 * <p>
 * <pre>{@code
 * new IDEVersionUpdateLegacyHandler("aProperty", IDEVersion.V1911)
 * }</pre>
 * <p>
 * This will set the value of the property {@code "aProperty"} to the name of
 * {@code IDEVersion.V1911}.
 * <p>
 * The methods of {@link IDENodePropertiesContainer} (like
 * {@link IDENodePropertiesContainer#getValue(String)},
 * {@link IDENodePropertiesContainer#putValue(String, ln.base_data.Data)} and
 * {@link IDENodePropertiesContainer#removeValue(String)}) provide access to the properties of a
 * node.
 * <p>
 * See {@link DefaultIDEProjectLegacyHandler} for details on the order in which the legacy handlers
 * are executed.
 */
public interface IDEProjectLegacyHandler
{
    /**
     * Called once for each version step, with the container already changed by earlier steps.
     */
    void convertToNextVersion(@NotNull IDEProjectContainer projectContainer);

    /**
     * Called in the reverse order of the versions, starting from the newest.
     */
    void convertToPreviousVersion(@NotNull IDEProjectContainer projectContainer);
}
