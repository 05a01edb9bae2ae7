/*
 * Builds the same data type tree as its parent class but leaves out MULTI_LINE_TEXT and
 * MULTIPLE_CHOICE. Because the group folders are created as this subclass too, the filtering holds
 * at every level of a tree built from a root of this type.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.taxonomy.elements.enums.DataType;

import java.util.ArrayList;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class DataTypeFolderNodeWithoutMultiDataTypes extends DataTypeFolderNode {

    public DataTypeFolderNodeWithoutMultiDataTypes(@NotNull UIText displayText, DataTypeFolderNode parent, DataType.DataTypeGroup dataTypeGroup) {
        super(displayText, parent, dataTypeGroup);
    }

    /**
     * Runs from the superclass constructor, like the base version, so it relies only on its
     * parameters and this.
     */
    @Override
    ArrayList<DataTypeTreeNode> createChildren(DataType.DataTypeGroup dataTypeGroup, DataTypeTreeNode parent) {
        ArrayList<DataTypeTreeNode> childList = new ArrayList<>();

        if (dataTypeGroup != null) {
            for (DataType dataType : dataTypeGroup.getDataTypesByGroup()) {
                // Every other type of the group is kept, in the group's order.
                if (dataType != DataType.MULTI_LINE_TEXT && dataType != DataType.MULTIPLE_CHOICE)
                    childList.add(new DataTypeNode(dataType, parent));
            }
        } else {
            // Group folders receive this as their parent, as in the base class.
            childList.add(new DataTypeFolderNodeWithoutMultiDataTypes(UIText.DE("Zahl"), this, DataType.DataTypeGroup.NUMBER));
            childList.add(new DataTypeFolderNodeWithoutMultiDataTypes(UIText.DE("Text"), this, DataType.DataTypeGroup.TEXT));
            childList.add(new DataTypeFolderNodeWithoutMultiDataTypes(UIText.DE("Zeit"), this, DataType.DataTypeGroup.DATE_TIME));
            childList.add(new DataTypeFolderNodeWithoutMultiDataTypes(UIText.DE("Sonstiges"), this, DataType.DataTypeGroup.MISC));
        }

        return childList;
    }

}
