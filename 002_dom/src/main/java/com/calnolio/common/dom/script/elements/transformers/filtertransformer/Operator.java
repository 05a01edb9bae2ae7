package com.calnolio.common.dom.script.elements.transformers.filtertransformer;

import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.ValueConverter;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import ln.base_data.Data;
import ln.base_data.NaturalOrderedData;
import ln.base_data.SortableData;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.Float32;
import ln.base_data.num.Float64;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.text.TextData;
import ln.base_data.text.UnicodeData;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.MathUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Operator enum that is used by the filtering functionality to filter data sets.
 */
public enum Operator {

   EQUAL(Text.valueOf("=")) {

      @Override
      boolean matches(Data data, String value, String... additionalParam) {
         if (data instanceof Float64) {
            // Floating point values compare with equalsPrecision6 instead of exact equality, so
            // tiny rounding differences still count as equal.
            return MathUtil.equalsPrecision6(((Float64) data).doubleValue(), ValueConverter.toDouble(value));
         } else if (data instanceof Float32) {
            return MathUtil.equalsPrecision6(((Float32) data).floatValue(), ValueConverter.toFloat(value));
         }
         // The filter string is converted to the column's own data type before equals, so "5" can
         // match an integer column holding 5.
         return ((Object) data).equals(DataUtil.convertValue(UserDefinedDataType.valueOf(data.getDataType()), value));
      }
   },
   GREATER(Text.valueOf(">")) {

      @Override
      boolean matches(Data data, String value, String... additionalParam) {
         if (data instanceof NaturalOrderedData) {
            return ((NaturalOrderedData) data).compareTo((NaturalOrderedData) DataUtil.convertValue(
                     UserDefinedDataType.valueOf(data.getDataType()),
                     value)) > 0;
         } else if (data instanceof SortableData) {
            return ((SortableData) data).compareTo((SortableData) DataUtil.convertValue(UserDefinedDataType.valueOf(data.getDataType()),
                     value),
                     BaseLocaleManager.getDataFormatContext()) > 0;
         }
         // Types that are neither naturally ordered nor sortable are never greater, so
         // GREATER_THAN on them reduces to EQUAL.
         return false;
      }
   },
   GREATER_THAN(Text.valueOf(">=")) {

      @Override
      boolean matches(Data data, String value, String... additionalParam) {
         return EQUAL.matches(data, value, additionalParam) || GREATER.matches(data, value, additionalParam);
      }
   },
   LESS(Text.valueOf("<")) {

      @Override
      boolean matches(Data data, String value, String... additionalParam) {
         // Defined as the complement of >=, so for types that cannot be ordered LESS is true
         // whenever the values differ.
         return !GREATER_THAN.matches(data, value, additionalParam);
      }
   },
   LESS_THAN(Text.valueOf("<=")) {

      @Override
      boolean matches(Data data, String value, String... additionalParam) {
         return !GREATER.matches(data, value, additionalParam);
      }
   },
   UNEQUAL(Text.valueOf("<>")) {

      @Override
      boolean matches(Data data, String value, String... additionalParam) {
         return !EQUAL.matches(data, value, additionalParam);
      }
   },
   CONTAINED_IN(UIText.DE("ist enthalten in")) {

      @Override
      boolean matches(Data data, String value, String... additionalParam) {
         // The interval includes both ends: value is the lower bound and additionalParam[0] the
         // upper bound. A call with no additional param throws ArrayIndexOutOfBoundsException.
         return GREATER_THAN.matches(data, value) && LESS_THAN.matches(data, additionalParam[0]);
      }
   },
   NOT_CONTAINED_IN(UIText.DE("ist nicht enthalten in")) {

      @Override
      boolean matches(Data data, String value, String... additionalParam) {
         return !CONTAINED_IN.matches(data, value, additionalParam);
      }
   },
   CONFORM_TO_REGEX(UIText.DE("entspricht dem regulären Ausdruck"), true) {

      @Override
      boolean matches(Data data, String value, String... additionalParam) {
         // The compatibility lists in FilterContainer are meant to keep these operators off
         // non-string columns; if one still gets through, every row throws.
         if (!(data instanceof UnicodeData)) {
            throw new IllegalArgumentException("only string data allowed here");
         }
         // Pattern.matches needs the whole formatted text to match, not just a part of it. The
         // pattern is compiled again on every call.
         return Pattern.matches(value, DataUtil.format(data));
      }
   },
   NOT_CONFORM_TO_REGEX(UIText.DE("entspricht nicht dem regulären Ausdruck"), true) {

      @Override
      boolean matches(Data data, String value, String... additionalParam) {
         if (!(data instanceof UnicodeData)) {
            throw new IllegalArgumentException("only string data allowed here");
         }
         return !CONFORM_TO_REGEX.matches(data, value, additionalParam);
      }
   },
   STARTS_WITH(UIText.DE("beginnt mit"), true) {

      @Override
      boolean matches(Data data, String value, String... additionalParam) {
         if (!(data instanceof UnicodeData)) {
            throw new IllegalArgumentException("only string data allowed here");
         }
         return DataUtil.format(data).startsWith(value);
      }
   },
   ENDS_WITH(UIText.DE("endet mit"), true) {

      @Override
      boolean matches(Data data, String value, String... additionalParam) {
         if (!(data instanceof UnicodeData)) {
            throw new IllegalArgumentException("only string data allowed here");
         }

         return DataUtil.format(data).endsWith(value);
      }
   };

   /**
    * Returns a list of operators that are applicable for string data.
    *
    * @return list of string data compatible operators.
    */
   public static List<Operator> getStringDataCompatibleOperators() {
      // String columns allow every operator, including ordering and range operators.
      return Arrays.asList(Operator.values());
   }

   /**
    * Returns a list of operators that are applicable for boolean data.
    *
    * @return list of boolean data compatible operators.
    */
   public static List<Operator> getBooleanDataCompatibleOperators() {
      List<Operator> operators = new ArrayList<Operator>(2);
      operators.add(Operator.EQUAL);
      operators.add(Operator.UNEQUAL);
      return operators;
   }

   /**
    * Returns a list of default compatible operators, i.e. not only of type string data.
    *
    * @return list of compatible operators.
    */
   public static List<Operator> getDefaultCompatibleOperators() {
      List<Operator> operator = new ArrayList<Operator>();
      for (Operator value : Operator.values()) {
         if (!value.isOnlyUsableForStringData()) {
            operator.add(value);
         }
      }
      return operator;
   }

   /**
    * These operators read a second parameter from additionalParam.
    */
   private static List<Operator> nonUnaryOperators = Arrays.asList(CONTAINED_IN, NOT_CONTAINED_IN);

   public static boolean isNonUnaryOperator(Operator operator) {
      return nonUnaryOperators.contains(operator);
   }

   /** Human readable label */
   private final TextData label;

   /** Whether this filter should only be used for string data types or not */
   private final boolean onlyForStringData;

   /**
    * Creates a new {@link Operator} enum.
    *
    * @param label human readable label
    */
   Operator(@NotNull TextData label) {
      this(label, false);
   }

   /**
    * Creates a new {@link Operator} enum.
    *
    * @param label human readable label
    * @param onlyForStringData whether this filter should only be applied to fields of data type string data or not.
    */
   Operator(@NotNull TextData label, boolean onlyForStringData) {
      this.label = label;
      this.onlyForStringData = onlyForStringData;
   }

   /** {@inheritDoc} */
   @Override
   public String toString() {
      // The label is shown in the current display locale; name() is still what goes into XML.
      return DisplayDataFormatContextManager.toDisplayString((Data) label);
   }

   /**
    * Whether this operator should only be used for string data.
    *
    * @return true if it should only be used for string data
    */
   protected boolean isOnlyUsableForStringData() {
      return onlyForStringData;
   }

   /**
    * Returns the cell type associated with this enum. In this case always the string cell type is returned.
    *
    * @return the string cell type.
    */
   public LNTableCellType getCellType() {
      return LNTableCellType.STRING_CELL_TYPE;
   }

   /**
    * Whether this filter matches the given value or not.
    *
    * @param data the data object to check
    * @param value the value to match the given data object with
    * @param additionalParam an additional optional parameter for operators that need a second parameter in order to filter data
    *           (like e.g. CONTAINED_IN).
    * @return true if the given object matches the filter parameter.
    */
   abstract boolean matches(Data data, String value, String... additionalParam);
}
