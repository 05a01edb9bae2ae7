/*
 * Supplies cell formats for the five columns of a filter row editor, chosen per FilterContainer
 * and column data type. Column 0 is left-aligned with a replaceable editor and column 1 is plain
 * left. Column 2 is an operator drop-down whose choices depend on the data type, column 3 is a
 * typed value format, and column 4 is typed only for containment operators. The fixed formats are
 * single shared instances built once in the static initializer. Every caller receives the same
 * objects, so setLeftFormatEditor affects all later column 0 cells.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.script.elements.transformers.filtertransformer.FilterContainer;
import com.calnolio.common.dom.script.elements.transformers.filtertransformer.Operator;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.UnicodeData;
import ln.base_util.Util;

public class FilterContainerCellFormatFactory
{
  private static final LNCellFormat defaultOperatorFormat;
  private static final LNCellFormat stringOperatorFormat;
  private static final LNCellFormat booleanOperatorFormat;
  private static final LNCellFormat leftFormat;
  private static final LNCellFormat plainLeftFormat;

  static
  {
    defaultOperatorFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    // Each operator format gets its own ListSelectionField listing only its operator set.
    ListSelectionField operatorField = new ListSelectionField(new DefaultLNComboBoxModel(Operator
        .getDefaultCompatibleOperators()));
    defaultOperatorFormat.setCellEditor(operatorField);

    stringOperatorFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    operatorField = new ListSelectionField(new DefaultLNComboBoxModel(Operator.getStringDataCompatibleOperators()));
    stringOperatorFormat.setCellEditor(operatorField);

    booleanOperatorFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    operatorField = new ListSelectionField(new DefaultLNComboBoxModel(Operator.getBooleanDataCompatibleOperators()));
    booleanOperatorFormat.setCellEditor(operatorField);

    leftFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    plainLeftFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
  }


  private FilterContainerCellFormatFactory()
  {
    // Not instantiable; every member is static.
    throw new AssertionError("snh: Don't use");
  }


  static LNCellFormat getLeftFormat()
  {
    return leftFormat;
  }


  /**
   * Replaces the editor on the shared left format, affecting every cell that uses column 0's
   * format.
   */
  static void setLeftFormatEditor(final LNCellEditor leftEditor)
  {
    leftFormat.setCellEditor(leftEditor);
  }


  static LNCellFormat getCellFormat(final DOMUIContext context, final int columnIndex, final FilterContainer container,
      final UserDefinedDataType columnBuilder, final boolean allowUnknownDataType)
  {
    switch (columnIndex)
    {
      case 0:
      {
        return leftFormat;
      }
      case 1:
      {
        return plainLeftFormat;
      }
      case 2:
      {
        // A type whose NIL value is UnicodeData counts as text and is checked before the boolean
        // test; any other type gets the default operator list.
        if (columnBuilder.NIL() instanceof UnicodeData)
        {
          return stringOperatorFormat;
        }
        if (Util.equals(columnBuilder.getBaseDataType(), Bool.TYPE))
        {
          return booleanOperatorFormat;
        }
        return defaultOperatorFormat;
      }
      case 3:
      {
        return DataTypeCellFormatFactory.getCellFormatForDataType(context, columnBuilder, allowUnknownDataType);
      }
      case 4:
      {
        // Only CONTAINED_IN and NOT_CONTAINED_IN give column 4 a data-type-specific format; every
        // other operator gets the plain left format.
        if (container.getOperator() == Operator.CONTAINED_IN)
        {
          return DataTypeCellFormatFactory.getCellFormatForDataType(context, columnBuilder, allowUnknownDataType);
        }
        if (container.getOperator() == Operator.NOT_CONTAINED_IN)
        {
          return DataTypeCellFormatFactory.getCellFormatForDataType(context, columnBuilder, allowUnknownDataType);
        }
        return plainLeftFormat;
      }
      default:
      {
        throw new IllegalArgumentException("invalid column index: " + columnIndex);
      }
    }
  }
}
