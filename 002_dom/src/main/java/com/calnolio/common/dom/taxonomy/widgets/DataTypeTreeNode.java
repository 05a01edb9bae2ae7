/*
 * Shared view of data type tree nodes; folder nodes return null from getDataType, leaves return
 * their wrapped type.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.taxonomy.elements.enums.DataType;

import java.util.List;

public interface DataTypeTreeNode {

    DataTypeTreeNode getParent();

    List<DataTypeTreeNode> getChildren();

    DataType getDataType();
}
