package com.calnolio.common.dom.script.elements.transformers.filtertransformer;

import com.calnolio.lisa.datawrapper.DataUtil;

import ln.base_data.Data;
import ln.base_data.num.DecimalData;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.UnicodeData;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DOM filter container bean class.
 */
public class FilterContainer {

   /** Column name of the data set */
   private String columnName;
   /** Operator to filter with. */
   private Operator operator;

   /** Serialized filter value */
   private String originalValue;
   /** Serialized additional param value */
   private String originalAdditionalParam;

   /** The filter value. Derived from {@link #originalValue}. */
   private transient Data value;
   /** The additional param value if non unary operator is used. Derived from {@link #originalAdditionalParam} */
   private transient Data additionalParam;

   /**
    * Creates a new Filter container instance with operator {@link Operator#EQUAL}.
    * @param columnName column name
    */
   public FilterContainer(String columnName) {
      // Starts with no value and no additional param, so value and additionalParam stay null until
      // updateThis is called with a column data type.
      this(columnName, Operator.EQUAL, null, null);
   }

   /**
    * Creates a new filter container.
    * @param columnName the column name to filter with
    * @param operator the operator to use
    * @param originalValue the filter value
    * @param originalAdditionalParam the additional param value if non unary operator is used. Might be null.
    */
   protected FilterContainer(String columnName, Operator operator, @Nullable String originalValue,
                             @Nullable String originalAdditionalParam) {
      this.columnName = columnName;
      this.operator = operator;
      this.originalValue = originalValue;
      this.originalAdditionalParam = originalAdditionalParam;
   }

   /**
    * Updates the column name and the {@link Operator} to a compatible entry based on the given
    * {@link UserDefinedDataType}
    * @param columnName to update
    * @param columnDataType the new user defined data type.
    */
   public void updateAll(String columnName, UserDefinedDataType columnDataType) {
      this.columnName = columnName;
      // A changed column type can make the current operator invalid, for example a string-only
      // operator on a numeric column; EQUAL is accepted by every compatibility list, so it is the
      // fallback.
      if (!isOperatorCompatible(columnDataType)) {
         operator = Operator.EQUAL;
      }
      // Runs after the operator check so the typed values are rebuilt from the serialized strings
      // for the new column type.
      updateThis(columnDataType);
   }

   /**
    * Updates this filter container w.r.t. the new user defined data type
    * @param columnDataType the new user defined data type
    * @return true if this filter container has been changed
    */
   public boolean updateThis(UserDefinedDataType columnDataType) {
      boolean hasChanged = false;
      // The typed values are always re-derived from the serialized strings, never the other way
      // round, so a type change cannot lose the string the user entered.
      if (columnDataType != null) { // If null UDDT, then there is nothing todo
         Data newValue = DataUtil.convertValue(columnDataType, originalValue);
         // Only a real difference counts as a change, which lets callers skip nodeChanged when the
         // conversion gives the same value.
         if (!Util.equals(value, newValue)) {
            value = newValue;
            hasChanged = true;
         }
         Data newAdditionalParam = DataUtil.convertValue(columnDataType, originalAdditionalParam);
         if (!Util.equals(additionalParam, newAdditionalParam)) {
            additionalParam = newAdditionalParam;
            hasChanged = true;
         }
      }
      return hasChanged;
   }

   /**
    * Sets the operator to use with this filter.
    * @param operator to use with this filter.
    */
   public void setOperator(Operator operator) {
      this.operator = operator;
      // Range operators need a second bound. A missing bound is seeded with the NIL of the value's
      // type so it is typed but empty.
      if (operator == Operator.CONTAINED_IN || operator == Operator.NOT_CONTAINED_IN) {
         if (additionalParam == null) {
            additionalParam = value == null ? null : value.getDataType().NIL();
         }
      } else {
         // For the other operators a leftover bound is reset to NIL of its own type instead of
         // null, which keeps its data type. originalAdditionalParam is left untouched here.
         additionalParam = additionalParam == null ? null : additionalParam.getDataType().NIL();
      }
   }

   /**
    * Sets the filter value.
    * @param value the filter value.
    */
   public void setValue(@NotNull Data value) {
      this.value = value;
      // NIL maps to a null serialized value, so NIL is never written as a string; doFillXMLElement
      // then omits the value attribute.
      originalValue = value.isNIL() ? null : toOriginalString(value);
   }

   /**
    * Sets the additional filter param if operator is binary.
    * @param additionalParam the additional filter param.
    */
   public void setAdditionalParam(Data additionalParam) {
      this.additionalParam = additionalParam;
      // A null or NIL param is stored as null, which gives the same serialized form for both.
      originalAdditionalParam = (additionalParam == null || additionalParam.isNIL()) ? null : toOriginalString(additionalParam);
   }

   /** @return the column name to filter with. */
   public String getColumnName() {
      return columnName;
   }

   /** @return the operator to use with this filter. */
   public Operator getOperator() {
      return operator;
   }

   /** @return the filter value. */
   public Data getValue() {
      return value;
   }

   /** @return get the orginal filter value. */
   public String getOriginalValue() {
      return originalValue;
   }

   /** @return the additional filter param. */
   public Data getAdditionalParam() {
      return additionalParam;
   }

   /** @return the orginal additional filter param. */
   public String getOriginalAdditionalParam() {
      return originalAdditionalParam;
   }

   /**
    * Helper method to resolve the current filter with respect to the default element parameter replacement of the host element
    * @return resolved filter values
    */
   ResolvedFilter resolve(FilterDataSetTransformerElement host) {
      // Placeholders are replaced at resolve time, so the stored original strings keep their
      // parameter references.
      return new ResolvedFilter(host);
   }

   /**
    * Whether the given operator is applicable to the given user defined data type.
    *
    * @param columnDataType the user defined data type.
    * @return true if the given operator is applicable.
    */
   private boolean isOperatorCompatible(UserDefinedDataType columnDataType) {
      // A Bool column allows only EQUAL and UNEQUAL. Columns whose NIL is UnicodeData allow every
      // operator, and all other types allow only the operators not marked as string-only.
      if (Util.equals(columnDataType.getBaseDataType(), Bool.TYPE)) {
         return Operator.getBooleanDataCompatibleOperators().contains(operator);
      } else if (columnDataType.NIL() instanceof UnicodeData) {
         return Operator.getStringDataCompatibleOperators().contains(operator);
      } else {
         return Operator.getDefaultCompatibleOperators().contains(operator);
      }
   }

   /**
    * Converts LNData instances into a serializable representation.
    *
    * @param data data to serialize
    * @return serializable representation
    */
   private static String toOriginalString(@NotNull Data data) {
      if (data.isNIL()) {
         return null;
      } else if (data instanceof DecimalData) {
         // Decimals are written through doubleValue, so 1.5 is stored as "1.5". Digits beyond
         // double precision are lost.
         return Double.toString(((DecimalData) data).doubleValue());
      } else {
         return DataUtil.getJavaObject(data).toString();
      }
   }

   /**
    * Helper class to resolve the filter values using replace parameters.
    */
   class ResolvedFilter {

      private final String resolvedValue;
      private final String resolvedAdditionalParam;

      /**
       * Creates a new {@link ResolvedFilter}
       */
      ResolvedFilter(FilterDataSetTransformerElement host) {
         // Both strings are replaced once at construction; a null original string is passed to
         // replace as it is.
         resolvedValue = host.replace(originalValue);
         resolvedAdditionalParam = host.replace(originalAdditionalParam);
      }

      String getColumnName() {
         return columnName;
      }

      Operator getOperator() {
         return operator;
      }

      String getResolvedValue() {
         return resolvedValue;
      }

      String getResolvedAdditionalParam() {
         return resolvedAdditionalParam;
      }
   }
}
