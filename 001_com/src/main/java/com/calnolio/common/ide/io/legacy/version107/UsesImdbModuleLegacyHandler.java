/*
 * Derives the flag 'propertyUsesIMDBModules' from the IMDB module list on upgrade and removes the
 * flag on downgrade.
 */
package com.calnolio.common.ide.io.legacy.version107;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.Bool;

public class UsesImdbModuleLegacyHandler implements IDENodeLegacyHandler
{
    @Override
    public void convertToNextVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer)
    {
        final ReadableDataList<?> imdbModules = (ReadableDataList<?>) container.getValue("propertyIMDBModuleList");
        // TRUE only when the list exists and holds at least one entry; a missing or empty list
        // yields FALSE.
        container.putValue("propertyUsesIMDBModules", Bool.valueOf((imdbModules != null) && !imdbModules.isEmpty()));
    }

    @Override
    public void convertToPreviousVersion(final IDENodePropertiesContainer container, final IDEProjectContainer projectContainer)
    {
        container.removeValue("propertyUsesIMDBModules");
    }
}
