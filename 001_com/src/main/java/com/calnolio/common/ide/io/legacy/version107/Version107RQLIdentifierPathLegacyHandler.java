/*
 * Reuses the 1.0.6 conversion only for nodes that still hold the older value type, so a node
 * already in the newer form passes through unchanged. Downgrade does nothing.
 */
package com.calnolio.common.ide.io.legacy.version107;

import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.io.legacy.version106.Version106RQLIdentifierPathLegacyHandler;

import ln.base_data.text.Name;

public class Version107RQLIdentifierPathLegacyHandler extends Version106RQLIdentifierPathLegacyHandler
{

    @Override
    public void convertToNextVersion(final IDENodePropertiesContainer container, final IDEProjectContainer projectContainer)
    {
        // convert only if the property is stored as a Name
        if (container.getValue("propJavaClassNameKey") instanceof Name)
        {
            // A missing property fails the instanceof test, so such nodes are skipped as well.
            super.convertToNextVersion(container, projectContainer);
        }
    }

    @Override
    public void convertToPreviousVersion(final IDENodePropertiesContainer container, final IDEProjectContainer projectContainer)
    {
    }
}
