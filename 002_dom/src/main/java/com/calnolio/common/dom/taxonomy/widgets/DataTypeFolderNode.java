/*
 * Builds the folder part of a data type tree. A folder created with no group becomes the root and
 * creates four group folders, for numbers, text, time and miscellaneous types. Each group folder
 * creates one DataTypeNode leaf per type of its group. Children are built eagerly in the
 * constructor through createChildren, which subclasses override to change the leaves.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class DataTypeFolderNode implements FormatableNode, DataTypeTreeNode {

    private final UIText displayText;
    private final List<DataTypeTreeNode> children;
    private DataTypeFolderNode parent;

    /**
     * A null dataTypeGroup makes this a folder that holds group folders; a non-null group makes it
     * a folder of leaves.
     */
    public DataTypeFolderNode(@NotNull UIText displayText, DataTypeFolderNode parent, DataType.DataTypeGroup dataTypeGroup) {
        this.displayText = displayText;
        this.parent = parent;
        this.children = createChildren(dataTypeGroup, this);
    }

    @Override
    public int getRowFormatID() {
        // Only the top folder has a null parent, because the group folders are given this
        // as their parent.
        if (parent == null) //Top folder
            return Resources.FORMAT_FOLDER_1_BLUE;
        else
            return Resources.FORMAT_FOLDER_4_STANDARD_BOLD;
    }

    @Override
    public @NotNull Symbol getSymbol() {
        // Folders carry no icon symbol; only leaves return one.
        return Symbol.NIL;
    }

    @Override
    public String toString()
    {
        return DisplayDataFormatContextManager.toDisplayString((Data) displayText);
    }

    @Override
    public List<DataTypeTreeNode> getChildren() {
        return children;
    }

    @Override
    public DataTypeTreeNode getParent() {
        return parent;
    }
    @Override
    public DataType getDataType() {return null;}

    /**
     * Called from the constructor, so an override runs before any subclass fields are set and must
     * not depend on them. Example: the NUMBER folder gets one leaf per entry of
     * getDataTypesByGroup, in that order.
     */
    ArrayList<DataTypeTreeNode> createChildren(DataType.DataTypeGroup dataTypeGroup, DataTypeTreeNode parent) {
        ArrayList<DataTypeTreeNode> childList = new ArrayList<>();
        if (dataTypeGroup != null) {
            for (DataType dataType : dataTypeGroup.getDataTypesByGroup()) {
                childList.add(new DataTypeNode(dataType, parent));
            }
        } else {
            // Group folders receive this as their parent, so they render as group folders
            // and getParent returns the root for them.
            childList.add(new DataTypeFolderNode(UIText.DE("Zahl"), this, DataType.DataTypeGroup.NUMBER));
            childList.add(new DataTypeFolderNode(UIText.DE("Text"), this, DataType.DataTypeGroup.TEXT));
            childList.add(new DataTypeFolderNode(UIText.DE("Zeit"), this, DataType.DataTypeGroup.DATE_TIME));
            childList.add(new DataTypeFolderNode(UIText.DE("Sonstiges"), this, DataType.DataTypeGroup.MISC));
        }

        return childList;
    }

}
