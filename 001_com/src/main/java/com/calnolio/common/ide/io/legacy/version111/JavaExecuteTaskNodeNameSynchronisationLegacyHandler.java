/*
 * Adds the "propertyIsSynchronizeNameWithTask" flag as FALSE going forward, only where it is
 * missing, so existing values survive, and removes it going backward.
 */
package com.calnolio.common.ide.io.legacy.version111;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import ln.base_data.Data;
import ln.base_data.other.Bool;

/**
 * Legacy adapting for transition to the node name synchronisation.
 */
public class JavaExecuteTaskNodeNameSynchronisationLegacyHandler
    implements IDENodeLegacyHandler
{
    public static boolean needsConversion(
        IDENodePropertiesContainer container)
    {
        // Only absence is tested; a stored FALSE counts as already converted.
        return container.getValue("propertyIsSynchronizeNameWithTask") == null;
    }

    @Override
    public void convertToNextVersion(
        IDENodePropertiesContainer container,
        IDEProjectContainer projectContainer)
    {
        if (container.getValue("propertyIsSynchronizeNameWithTask") == null)
        {
            container.putValue("propertyIsSynchronizeNameWithTask", (Data) Bool.FALSE);
        }
    }

    @Override
    public void convertToPreviousVersion(
        IDENodePropertiesContainer container,
        IDEProjectContainer projectContainer)
    {
        if (container.getValue("propertyIsSynchronizeNameWithTask") != null)
        {
            // The null check keeps removal from running on nodes that never had the flag.
            container.removeValue("propertyIsSynchronizeNameWithTask");
        }
    }
}
