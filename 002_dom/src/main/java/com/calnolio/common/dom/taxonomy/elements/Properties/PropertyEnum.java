/*
 * Describes each configurable property of a taxonomy element: its model key, which field types and
 * data types it applies to, the handler that validates its values, and its initial value. A null
 * field-type or data-type list means no restriction on that axis. isPropertyAvailable combines
 * those lists with FieldType.isValidDataType, and isValidValue delegates to the handler.
 * getDefaultValue lets each constant choose a default per field type, while the table-column
 * helpers use only the constructor's initial value.
 */
package com.calnolio.common.dom.taxonomy.elements.Properties;

import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditLookAndFeelEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DrillDownEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.Arrays;
import java.util.List;

public enum PropertyEnum {
  /**
   * With neither a field-type nor a data-type list, the generic availability check always returns
   * true here; values are checked by DataTypeValueHandler.
   */
  DATA_TYPE("keyDataType", null, null, new PropertyHandlers.DataTypeValueHandler(), null) {

    @Override
    public Object getDefaultValue(FieldType type) {
      return initializeValue;
    }
  },
  PERIOD_TYPE("keyPeriodType", null, null, PeriodTypeEnum.DURATION_TYPE) {

    @Override
    public Object getDefaultValue(FieldType type) {
      return initializeValue;
    }
  },

  // FIELDS (INIT VALUE)
  AGGREGATION("keyAggregation", Arrays.asList(FieldType.POSITION, FieldType.FIELD, FieldType.REFERENCE, FieldType.FORMULA),
          Arrays.asList(DataType.VALUE_IN_LOCAL_CURRENCY, DataType.DECIMAL_NUMBER, DataType.PERCENT), AggregationType.PLUS) {

    @Override
    public Object getDefaultValue(FieldType type) {
      return initializeValue;
    }
  },
  DEBIT_CREDIT("keyDebitCredit", null, Arrays.asList(DataType.VALUE_IN_LOCAL_CURRENCY, DataType.DECIMAL_NUMBER), DebitCreditEnum.DEBIT) {

    @Override
    public Object getDefaultValue(FieldType type) {
      return initializeValue;
    }
  },
  DEBIT_CREDIT_LOOK_AND_FEEL("keyDebitCreditLookAndFeel", null, Arrays.asList(DataType.VALUE_IN_LOCAL_CURRENCY, DataType.DECIMAL_NUMBER),
          DebitCreditLookAndFeelEnum.PLUS_MINUS) {

    @Override
    public Object getDefaultValue(FieldType type) {
      return initializeValue;
    }
  },
  DRILL_DOWN("keyDrillDown", Arrays.asList(FieldType.FIELD, FieldType.POSITION), null, DrillDownEnum.DEACTIVATED) {

    @Override
    public Object getDefaultValue(FieldType type) {
      return initializeValue;
    }
  },
  /**
   * Besides DATA_TYPE the only constant with its own handler, which limits outline values by data
   * type.
   */
  DETAIL_OUTLINE("keyDetailDrillDownSelection", Arrays.asList(FieldType.POSITION, FieldType.FIELD, FieldType.REFERENCE, FieldType.SUM),
          Arrays.asList(DataType.VALUE_IN_LOCAL_CURRENCY, DataType.DECIMAL_NUMBER, DataType.PERCENT), new PropertyHandlers.DetailOutlineValueHandler(), DetailOutlineEnum.NONE) {

    @Override
    public Object getDefaultValue(FieldType type) {
      return DetailOutlineEnum.NONE;
    }
  },
  REFERENCE("keyReference", Arrays.asList(FieldType.REFERENCE), null, null) {

    @Override
    public Object getDefaultValue(FieldType type) {
      return initializeValue;
    }

    @Override
    public boolean isPropertyAvailable(FieldType type, DataType dataType) {
      return type != FieldType.REFERENCE && super.isPropertyAvailable(type, dataType);
    }
  },
  REFERENCE_NEGATED("keyReferenceValueNegated", Arrays.asList(FieldType.REFERENCE), null, Boolean.FALSE) {

    @Override
    public Object getDefaultValue(FieldType type) {
      return initializeValue;
    }
  },
  SELECTED_ENUM("keySelectionFromEnum", null, Arrays.asList(DataType.SINGLE_CHOICE, DataType.MULTIPLE_CHOICE), null) {

    @Override
    public Object getDefaultValue(FieldType type) {
      return initializeValue;
    }
  },
  DECIMALS("keyDecimals", null, Arrays.asList(DataType.DECIMAL_NUMBER, DataType.PERCENT), new FormattedNumber(2L, 0, true)) {

    @Override
    public Object getDefaultValue(FieldType type) {
      return initializeValue;
    }
  },
  /**
   * SYMBOL and FORMAT take their default from the field type and have no initial value, so
   * getDefaultValueForTableColumnElement returns null for them.
   */
  SYMBOL("keyIconId", Arrays.asList(FieldType.POSITION, FieldType.FIELD, FieldType.FORMULA, FieldType.REFERENCE,
   FieldType.SUM), null, null) {

    @Override
    public Object getDefaultValue(FieldType type) {
      return type.getDefaultSymbol();
    }
  },
  FORMAT("keyFormatId", Arrays.asList(FieldType.POSITION, FieldType.FIELD, FieldType.FORMULA, FieldType.REFERENCE,
   FieldType.SUM), null, null) {

    @Override
    public Object getDefaultValue(FieldType type) {
      return type.getDefaultRowFormatID();
    }        
  },
  HIGHLIGHT_FORMULA_RESULT("keyHighlightFormulaResult", Arrays.asList(FieldType.FORMULA), null, Boolean.FALSE) {

    @Override
    public Object getDefaultValue(FieldType type) {
      return initializeValue;
    }
  },
  IS_SUB_SUM("keySubSum", Arrays.asList(FieldType.SUM), null, Boolean.FALSE) {

    @Override
    public Object getDefaultValue(FieldType type) {
      return initializeValue;
    }
  };

  private final String modelKey;
  private final List<FieldType> fieldTypes;
  private final List<DataType> dataTypes;
  private final PropertyHandler handler;
  /**
   * Protected so the constant bodies, which are anonymous subclasses of this enum, can read it by
   * simple name.
   */
  protected Object initializeValue;


  /**
   * Constants given no handler get a DefaultPropertyHandler, which accepts any value.
   */
  PropertyEnum(String modelKey, List<FieldType> fieldTypes, List<DataType> dataTypes, Object initializeValue) {
    this(modelKey, fieldTypes, dataTypes, new PropertyHandlers.DefaultPropertyHandler(), initializeValue);
  }

  PropertyEnum(String modelKey, List<FieldType> fieldTypes, List<DataType> dataTypes, PropertyHandler handler, Object initializeValue) {
    this.modelKey = modelKey;
    this.fieldTypes = fieldTypes;
    this.dataTypes = dataTypes;
    this.handler = handler;
    this.initializeValue = initializeValue;
  }

  /**
   * Builds a new array on each call, so callers may change it without affecting later calls.
   */
  public static PropertyEnum[] valuesForTableColumnElement() {
    return new PropertyEnum[]{DATA_TYPE, 
            PERIOD_TYPE,
            DEBIT_CREDIT,
            DEBIT_CREDIT_LOOK_AND_FEEL,
            SELECTED_ENUM,
            DECIMALS,
            IS_SUB_SUM,
            HIGHLIGHT_FORMULA_RESULT};
  }

  /**
   * A non-null list that lacks the given type makes the property unavailable, and a null argument
   * against such a list also gives false. When both arguments are set and at least one list
   * restricts, the field type's isValidDataType decides; with no lists the result is true.
   * Example: AGGREGATION for FIELD with DECIMAL_NUMBER passes both lists and returns
   * FIELD.isValidDataType(DECIMAL_NUMBER), while for SUM it returns false at once.
   */
  public boolean isPropertyAvailable(FieldType fieldType, DataType dataType) {
    if(fieldTypes != null && !fieldTypes.contains(fieldType)
            || dataTypes != null && !dataTypes.contains(dataType)) {
        return false;
    }
    else if(dataType != null && fieldType != null && (dataTypes != null || fieldTypes != null)) {
        return fieldType.isValidDataType(dataType);
    }
    else {
        return true;
    }
  }

  /**
   * Checks only the data-type list; field-type restrictions and FieldType.isValidDataType are not
   * consulted.
   */
  public boolean isPropertyAvailable(DataType dataType) {
    return dataTypes == null || dataTypes.contains(dataType);
  }
  
  public boolean isValidValue(FieldType fieldType, DataType dataType, Object newValue) {
    // The handler field is a raw type, so a value of the wrong class for a typed handler fails
    // with ClassCastException in its bridge method rather than returning false.
    return handler.isValidValue(fieldType, dataType, newValue);
  }

  public String getModelKey() {
    return this.modelKey;
  }

  /**
   * Ignores any getDefaultValue override and returns the constructor's initial value.
   */
  public Object getDefaultValueForTableColumnElement() {
    return this.initializeValue;
  }

  /**
   * Most constants return initializeValue; DETAIL_OUTLINE returns NONE, and SYMBOL and FORMAT ask
   * the field type.
   */
  public abstract Object getDefaultValue(FieldType fieldType);

}
