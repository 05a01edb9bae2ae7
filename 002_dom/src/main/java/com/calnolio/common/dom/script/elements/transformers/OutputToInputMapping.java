package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.InputDataRow;

import ln.base_data.Data;
import ln.base_data.num.NumericData;
import ln.base_data.other.UserDefinedDataType;
import ln.base_encode.Encodings;
import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public class OutputToInputMapping {
    private String outputColumn;
    private boolean useInputColumn;
    private String inputColumn;
    private Data fixedValue;

    /**
     * Create column representation that reads from an input column.
     *
     * @param column Column name in the output.
     * @param type   Data type for column.
     */
    public OutputToInputMapping(String column, UserDefinedDataType type) {
        this.outputColumn = column;
        // A NIL of the given type is stored, so the type survives when useInputColumn is later
        // switched off.
        this.fixedValue = type.NIL();
        this.useInputColumn = true;
    }

    /**
     * Create column representation from a fixed input value.
     *
     * @param column Column name in the output.
     * @param type   Data type for column.
     * @param value  Fixed input value.
     */
    public OutputToInputMapping(String column, UserDefinedDataType type, Object value) {
        this.outputColumn = column;
        this.fixedValue = DataUtil.convertValue(type, value);
        this.useInputColumn = false;
    }

    /**
     * Create column representation from XML.
     *
     * @param element XML data
     */
    public OutputToInputMapping(LNElement element) {
        this.outputColumn = XMLUtil.getString(element, "outputColumn");
        // Older XML without the attribute defaults to reading from an input column.
        this.useInputColumn = XMLUtil.getBoolean(element, "useInputColumn", true);
        this.inputColumn = XMLUtil.getStringOrNull(element, "inputColumn");
        // A missing "data" attribute leaves fixedValue null; the other methods handle that null
        // case.
        this.fixedValue = XMLUtil.containsAttribute(element, "data") ?
                Encodings.decodeFromXML(XMLUtil.getString(element, "data")) : null;
    }

    /**
     * Set the input column to be connected to the output, even if {@link #useInputColumn} == false.
     */
    public void setInputColumn(@Nullable String inputColumn) {
        this.inputColumn = inputColumn;
    }

    public String getInputColumn() {
        return inputColumn;
    }

    /**
     * If true, input values are read from the input column.
     * Otherwise, a fixed input value is used.
     */
    public boolean isUseInputColumn() {
        return useInputColumn;
    }

    public void setUseInputColumn(boolean useInputColumn) {
        if (this.useInputColumn == useInputColumn) {
            return;
        }

        this.useInputColumn = useInputColumn;
        if (useInputColumn) {
            // When switching to input-column mode, the fixed value is reset to NIL but keeps its
            // data type. When switching to fixed mode, the input column is cleared.
            fixedValue = fixedValue == null ? null : fixedValue.getDataType().NIL();
        } else {
            inputColumn = null;
        }
    }

    public Data getFixedValue() {
        return fixedValue;
    }

    public void setFixedValue(Data fixedValue) {
        this.fixedValue = fixedValue;
    }

    public String getOutputColumn() {
        return outputColumn;
    }

    public void setOutputColumn(String outputColumn) {
        this.outputColumn = outputColumn;
    }

    public String getOutputDisplayName() {
        return outputColumn;
    }

    /**
     * Get the current value for this column: either the input column or the fixed value.
     *
     * @param row Current input data row.
     */
    public Data getValue(InputDataRow row) {
        // In input mode, a null inputColumn is passed to row.getData unchanged.
        return useInputColumn ? row.getData(inputColumn) : fixedValue;
    }

    /**
     * Generate XML representation for this mapping.
     *
     * @param name Child name.
     * @return XML for this mapping
     */
    public LNElement getXMLElement(String name) {
        LNElement element = new LNElement(name);
        element.setAttribute("outputColumn", XMLUtil.toString(outputColumn));
        element.setAttribute("useInputColumn", XMLUtil.toString(useInputColumn));
        element.setAttribute("inputColumn", XMLUtil.toString(inputColumn));
        if (fixedValue != null) {
            element.setAttribute("data", Encodings.encodeToXML(fixedValue));
        }
        return element;
    }

    public boolean isValid() {
        // In fixed mode, a non-NIL value is required, except that numeric values count as valid
        // even when NIL. A null fixedValue counts as invalid.
        return (isUseInputColumn() && !StringUtil.isEmpty(inputColumn)) ||
                (!isUseInputColumn() && fixedValue != null && (fixedValue instanceof NumericData || !fixedValue.getDataType().NIL()
                        .equals(fixedValue)));

    }

}
