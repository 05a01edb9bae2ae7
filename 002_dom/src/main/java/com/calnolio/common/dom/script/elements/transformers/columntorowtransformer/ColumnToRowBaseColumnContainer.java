package com.calnolio.common.dom.script.elements.transformers.columntorowtransformer;

import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.lisa.datawrapper.DataUtil;

import ln.base_data.Data;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Container class to hold all necessary information of a column which should be transformed
 * into a row.
 */
public class ColumnToRowBaseColumnContainer {

    /**
     * Persisted fields are the column name, the key text and the invert flag; keyValue is rebuilt
     * from keyText by convertKeyValue once the key column type is known.
     */
    private String columnName;
    private Data keyValue;
    private String keyText;
    private boolean invertValue;

    /**
     * Constructs a new column container for a base column.
     *
     * @param columnName The name of the column.
     */
    public ColumnToRowBaseColumnContainer(String columnName) {
        this.columnName = columnName;
    }

    /**
     * Constructs a new column container from the given xml element.
     *
     * @param element The xml representation of this object.
     */
    ColumnToRowBaseColumnContainer(LNElement element) {
        loadFromElement(element);
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * @return The key value for the base column or {@code null} if no key value is set.
     */
    public Data getKeyValue() {
        return keyValue;
    }

    /**
     * @return {@code true} if the incoming values should be inverted, {@code false} otherwise.
     */
    public boolean isInvertValue() {
        return invertValue;
    }

    /**
     * Sets the key value for the base column.
     *
     * @param keyValue The key value for the column.
     */
    public void setKeyValue(@Nullable Data keyValue) {
        this.keyValue = keyValue;
        // keyText keeps the formatted key so it can be saved and later reconverted when the key
        // column data type changes.
        this.keyText = keyValue == null ? null : DataUtil.format(keyValue);
    }

    /**
     * Sets if the incoming values should be inverted.
     */
    public void setInvertValue(boolean invertValue) {
        this.invertValue = invertValue;
    }

    /**
     * Sets the column name.
     *
     * @param columnName The new column name.
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * Converts the stored key text to the data type of the key column and resets the invert
     * flag for non-numeric input columns.
     *
     * @return Whether the key value or the invert flag has changed.
     */
    boolean convertKeyValue(
            DataTypeBuilder inputBuilder, DataTypeBuilder keyBuilder
    ) {
        boolean valueChanged = false;
        // Without a key column data type nothing is converted and the result is always false.
        if (keyBuilder != null) {
            if (keyText != null) {
                Data oldKeyValue = keyValue;
                // Reconverting from text keeps the key in step with the current key column type;
                // the change check compares the old and new converted values.
                keyValue = DataUtil.convertValue(keyBuilder.getDataType(), keyText);
                valueChanged = !Util.equals(oldKeyValue, keyValue);
            } else {
                // For a Bool key column a missing key becomes FALSE, stored through setKeyValue so
                // keyText is set too and later saves keep it.
                if (Util.equals(keyBuilder.getDataType().getBaseDataType(), Bool.TYPE)) {
                    if (!Util.equals(keyValue, Bool.FALSE)) {
                        valueChanged = true;
                    }
                    setKeyValue((Data) Bool.FALSE);
                } else {
                    if (keyValue != null) {
                        valueChanged = true;
                        // keyText is already null here, so only the stale converted value is
                        // dropped.
                        this.keyValue = null;
                    }
                }
            }
            // Inversion only applies to numeric input columns; the flag is cleared for any other
            // type and reported as a change.
            if (!(inputBuilder.getDataType().NIL() instanceof NumericData) && invertValue) {
                valueChanged = true;
                this.invertValue = false;
            }
        }
        return valueChanged;
    }

    LNElement toXMLElement() {
        LNElement element = new LNElement("baseColumnContainer");
        element.setAttribute("columnName", XMLUtil.toString(columnName));
        // keyText, not keyValue, is written, so a key set but never formatted is saved as its text
        // form.
        element.setAttribute("key", XMLUtil.toString(keyText));
        element.setAttribute("invertValue", XMLUtil.toString(invertValue));
        return element;
    }

    private void loadFromElement(LNElement element) {
        columnName = XMLUtil.getStringOrNull(element, "columnName");
        keyText = XMLUtil.getStringOrNull(element, "key");
        // A missing invertValue attribute loads as false; keyValue stays null until
        // convertKeyValue runs.
        invertValue = XMLUtil.getBoolean(element, "invertValue", false);
    }

}
