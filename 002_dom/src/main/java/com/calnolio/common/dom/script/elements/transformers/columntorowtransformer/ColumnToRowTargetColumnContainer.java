package com.calnolio.common.dom.script.elements.transformers.columntorowtransformer;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;

import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Container class to hold all necessary information about the target column in the 'Column to
 * Row' transformation.
 */
public class ColumnToRowTargetColumnContainer {

    /**
     * The key decides which target column this container describes and is written to XML by its
     * enum name.
     */
    private Key targetColumnKey;
    private String columnName;
    private DataTypeBuilder dataTypeBuilder;

    /**
     * Constructs the target column container.
     *
     * @param targetColumnKey The key which defines the target column.
     */
    ColumnToRowTargetColumnContainer(Key targetColumnKey) {
        this.targetColumnKey = targetColumnKey;
    }

    ColumnToRowTargetColumnContainer(DOMImportExportHandler handler, LNElement element) {
        loadFromElement(handler, element);
    }

    public String getColumnName() {
        return columnName;
    }

    public DataTypeBuilder getDataTypeBuilder() {
        return dataTypeBuilder;
    }

    public Key getTargetColumnKey() {
        return targetColumnKey;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setDataTypeBuilder(DataTypeBuilder dataTypeBuilder) {
        this.dataTypeBuilder = dataTypeBuilder;
    }

    /**
     * @return If both, column name and data type builder are set.
     */
    public boolean isValid() {
        // Non-short-circuit AND; both operands are plain null checks, so the result equals the
        // short-circuit form.
        return columnName != null & dataTypeBuilder != null;
    }

    public void register(Set<DOMNodeListener.Subject> set) {
        if (dataTypeBuilder != null) {
            dataTypeBuilder.register(set);
        }
    }

    /**
     * Whenever a node in the dom hierarchy is killed, it might have been used by the data type
     * builder of this container. In that case the data type builder is replaced by a static one
     * of the same base data type.
     *
     * @param killedNode The node which is killed.
     * @return Whether the data type builder has been replaced.
     */
    public boolean nodeKilled(AbstractDOMNode killedNode) {
        boolean scriptElementRemoved = false;

        // The replacement keeps only the base data type of the old builder, so any link to the
        // killed node is dropped.
        if (dataTypeBuilder != null && dataTypeBuilder.isKilled(killedNode)) {
            setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(
                    dataTypeBuilder.getDataType().getBaseDataType()
            ));
            scriptElementRemoved = true;
        }


        return scriptElementRemoved;
    }

    LNElement toXMLElement() {
        LNElement element = new LNElement("targetColumnContainer");
        // targetColumnKey must be set here, since name() is called on it unconditionally.
        element.setAttribute("targetColumnKey", XMLUtil.toString(targetColumnKey.name()));
        element.setAttribute("columnName", XMLUtil.toString(columnName));
        if (dataTypeBuilder != null) {
            // The builder is written as a child named DataType, the name loadFromElement looks up.
            element.addChild(dataTypeBuilder.createXMLElement("DataType"));
        }
        return element;
    }

    private void loadFromElement(DOMImportExportHandler handler, LNElement element) {
        // Key.valueOf throws if the attribute is missing or holds a name that is not a constant of
        // Key.
        targetColumnKey = Key.valueOf(XMLUtil.getStringOrNull(element, "targetColumnKey"));
        columnName = XMLUtil.getStringOrNull(element, "columnName");
        LNElement dataTypeBuilderElement = element.getChild("DataType");
        // A missing DataType child leaves the builder null, which makes isValid return false.
        dataTypeBuilder = dataTypeBuilderElement == null
                ? null : DataTypeBuilder.createDataTypeBuilder(handler, dataTypeBuilderElement);
    }

    /**
     * Defines all possible target columns.
     */
    public enum Key {
        /**
         * The constant names are persisted by toXMLElement, so renaming them breaks loading of
         * saved elements.
         */
        keyColumn(UIText.DE("Schlüsselspalte")),
        valueColumn(UIText.DE("Wertspalte"));

        private UIText displayName;

        Key(@NotNull UIText displayName) {
            this.displayName = displayName;
        }

        @NotNull
        public Data getDisplayableName() {
            return (Data) displayName;
        }
    }
}
