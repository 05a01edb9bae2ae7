/*
 * Narrows DataStructure so getDataStructureEntries returns IDEDataStructureEntry elements, the
 * entry type the field list editor creates.
 */
package com.calnolio.common.ide.nodes.datastructure;

import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;

import java.util.List;

import calnolio.api.rest.contract.DataStructure;

public interface IDEDataStructure extends DataStructure {
    @Override
    List<? extends IDEDataStructureEntry> getDataStructureEntries();
}
