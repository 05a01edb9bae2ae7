/*
 * Supplies cell formats for the filter table. There are three shared operator formats, each with a
 * drop-down editor limited to the operators for string, boolean or other data, and a value format
 * chosen from the operator and the filtered column's type. All members are static, so every caller
 * gets the same format instances.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.filter;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.transformer.filter.FilterContainer;
import com.calnolio.common.ide.nodes.pipeline.transformer.filter.Operator;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.text.UnicodeData;
import ln.base_util.Util;

final class FilterCellFormats {

    /**
     * This is a clone of the centered traversable format, so setting an editor in the static block
     * below leaves the factory constant untouched. Static initialisers run in textual order, so
     * the field is assigned before its block uses it.
     */
    private static final LNCellFormat defaultOperatorFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();

    static {
        defaultOperatorFormat.setCellEditor(new ListSelectionField(new DefaultLNComboBoxModel(Operator.getDefaultCompatibleOperators())));
    }

    private static final LNCellFormat stringOperatorFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();

    static {
        stringOperatorFormat.setCellEditor(new ListSelectionField(new DefaultLNComboBoxModel(Operator.getStringDataCompatibleOperators())));
    }

    private static final LNCellFormat booleanOperatorFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();

    static {
        booleanOperatorFormat.setCellEditor(new ListSelectionField(new DefaultLNComboBoxModel(Operator.getBooleanDataCompatibleOperators())));
    }

    /**
     * Creating an instance always throws; the class is used only through its static members.
     */
    public FilterCellFormats() {
        throw new AssertionError();
    }

    /**
     * The string check runs first: a type whose NIL value is UnicodeData gets the string
     * operators. Otherwise a base type equal to Bool.TYPE gets the boolean operators, and every
     * other type gets the default list.
     */
    static LNCellFormat forType(final UserDefinedDataType dataType) {
        if (dataType.NIL() instanceof UnicodeData) {
            return stringOperatorFormat;
        } else if (Util.equals(dataType.getBaseDataType(), Bool.TYPE)) {
            return booleanOperatorFormat;
        } else {
            return defaultOperatorFormat;
        }
    }

    public static LNCellFormat getCellFormatForValueColumn (IDEContext ideContext, FilterContainer container, ColumnMetaData inputMetaData) {
        final Operator operator = container.getOperator();
        // Regex operators compare against a pattern, so they take a Text editor whatever the
        // column's type. Every other operator edits a value of the filtered column's own resolved
        // type.
        switch (operator) {
            case CONFORM_TO_REGEX:
            case NOT_CONFORM_TO_REGEX:
                return DataFieldCellFormatFactory.getCellFormat(ideContext, Text.TYPE);
            default:
                return DataFieldCellFormatFactory.getCellFormat(ideContext, inputMetaData.getDataTypeBuilder(container.getColumnName()).getUserDefinedDataType(ideContext.getExternalAccessManager().getNodeResolver()));
        }
    }
}
