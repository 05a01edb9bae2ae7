/*
 * Represents one data type as a leaf of the data type tree, taking its icon symbol and display
 * text from the wrapped DataType and always rendering with the blue content format.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class DataTypeNode implements FormatableNode, DataTypeTreeNode {

    private DataType dataType;
    private DataTypeTreeNode parent;

    /**
     * The data type must not be null, since getSymbol and toString read it directly.
     */
    public DataTypeNode(DataType dataType, DataTypeTreeNode parent)     {
        this.dataType = dataType;
        this.parent = parent;
    }

    @Override
    public int getRowFormatID() {
        return Resources.FORMAT_CONTENT_BLUE;
    }

    @Override
    public @NotNull Symbol getSymbol() {
        return this.dataType.getSymbol();
    }

    @Override
    public DataType getDataType() {
        return this.dataType;
    }

    @Override
    public String toString()
    {
        return DisplayDataFormatContextManager.toDisplayString(this.dataType.getName());
    }

    @Override
    public DataTypeTreeNode getParent() {
        return parent;
    }
    @Override
    public List<DataTypeTreeNode> getChildren() {
        // A new empty list is returned on each call, so leaves never gain children through it.
        return new ArrayList<>();
    }

}
