package com.calnolio.common.ide.nodes.rest.datastructure;

import com.calnolio.common.ide.usermode.UserMode;

import calnolio.api.rest.contract.DataStructureEntry;
import calnolio.api.rest.contract.content.ContentValueType;

/**
 * This interface provides default access to {@link ContentValueType}s defined by the content type system.
 */
public interface DefaultIDEDataStructureEntry extends DataStructureEntry {

    @Override
    default ContentValueType getContentValueType() {
        // Callers without a user mode get the type as seen in the GLOBAL mode, and null when no
        // type is set.
        return getIDEContentValueType(UserMode.GLOBAL);
    }

    /**
     * Returns the {@link ContentValueType} of this data structure entry for the given user mode, or <code>null</code>.
     */
    ContentValueType getIDEContentValueType(UserMode userMode);

}
