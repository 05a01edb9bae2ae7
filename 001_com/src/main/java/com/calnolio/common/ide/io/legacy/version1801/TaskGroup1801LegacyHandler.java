package com.calnolio.common.ide.io.legacy.version1801;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import ln.base_data.other.Bool;

/**
 * Version 18.01 properties container handler, adds the manual order property.
 */
public class TaskGroup1801LegacyHandler implements IDENodeLegacyHandler {

    /**
     * checks whether the properties container has to be converted to the v18.01 property scheme
     *
     * @param prop the container to be checked
     * @return {@code true} if it needs conversion to v18.01
     */
    public static boolean needsConversion(IDENodePropertiesContainer prop) {
        // The presence of the property alone marks a container as already converted; its value is
        // not checked.
        return prop.getValue("propertyManualOrder") == null;
    }

    @Override
    public void convertToNextVersion(IDENodePropertiesContainer prop,
            IDEProjectContainer ideProject) {
        // This is checked again so that calling it directly never overwrites an existing choice.
        // Containers that lack the property get manual ordering switched on.
        if (prop.getValue("propertyManualOrder") == null) {
            prop.putValue("propertyManualOrder", Bool.TRUE);
        }
    }

}
