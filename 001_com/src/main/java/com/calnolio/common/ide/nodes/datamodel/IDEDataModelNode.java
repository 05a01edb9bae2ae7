/*
 * IDE nodes with properties that a DataModelContainer can reference as its model.
 */
package com.calnolio.common.ide.nodes.datamodel;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDEPropertyOwner;

public interface IDEDataModelNode extends IDENode, IDEPropertyOwner {
}
