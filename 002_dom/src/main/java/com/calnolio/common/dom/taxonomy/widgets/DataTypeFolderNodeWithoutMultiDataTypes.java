package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.taxonomy.elements.enums.DataType;

import java.util.ArrayList;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Same tree as DataTypeFolderNode but omits MULTI_LINE_TEXT and MULTIPLE_CHOICE.
 */
public class DataTypeFolderNodeWithoutMultiDataTypes extends DataTypeFolderNode {

    private final DataTypeFolderNode parentFolder;

    public DataTypeFolderNodeWithoutMultiDataTypes(@NotNull UIText displayText, DataTypeFolderNode parent, DataType.DataTypeGroup dataTypeGroup) {
        super(displayText, parent, dataTypeGroup);
        // Assigned after super() has already called createChildren, so the override sees
        // parentFolder as null.
        this.parentFolder = parent;
    }

    @Override
    ArrayList<DataTypeTreeNode> createChildren(DataType.DataTypeGroup dataTypeGroup, DataTypeTreeNode parent) {
        ArrayList<DataTypeTreeNode> childList = new ArrayList<>();

        if (dataTypeGroup != null) {
            for (DataType dataType : dataTypeGroup.getDataTypesByGroup()) {
                if (dataType != DataType.MULTI_LINE_TEXT && dataType != DataType.MULTIPLE_CHOICE)
                    childList.add(new DataTypeNode(dataType, parent));
            }
        } else {
            // parentFolder is still null here, so group folders get a null parent, just as in the
            // base class for the root.
            childList.add(new DataTypeFolderNodeWithoutMultiDataTypes(UIText.DE("Zahl"), this.parentFolder, DataType.DataTypeGroup.NUMBER));
            childList.add(new DataTypeFolderNodeWithoutMultiDataTypes(UIText.DE("Text"), this.parentFolder, DataType.DataTypeGroup.TEXT));
            childList.add(new DataTypeFolderNodeWithoutMultiDataTypes(UIText.DE("Zeit"), this.parentFolder, DataType.DataTypeGroup.DATE_TIME));
            childList.add(new DataTypeFolderNodeWithoutMultiDataTypes(UIText.DE("Sonstiges"), this.parentFolder, DataType.DataTypeGroup.MISC));
        }

        return childList;
    }

}
