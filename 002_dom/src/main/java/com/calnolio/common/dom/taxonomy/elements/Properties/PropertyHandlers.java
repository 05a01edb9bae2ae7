/*
 * Supplies the value validators used by PropertyEnum, each with an overload for taxonomy data
 * types and one for core data types. The default handler accepts everything, the detail-outline
 * handler limits values by data type, and the data-type handler checks a proposed data type
 * against the field type.
 */
package com.calnolio.common.dom.taxonomy.elements.Properties;

import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;

import ln.base_data.num.DecimalData;
import ln.base_data.num.MonetaryItem;

public class PropertyHandlers {
  
  public static class DefaultPropertyHandler implements PropertyHandler {

    @Override
    public boolean isValidValue(FieldType forFieldType, DataType propertyDataType, Object newValue) {
      return true;
    }

    @Override
    public boolean isValidValue(FieldType forFieldType, ln.base_data.DataType propertyDataType, Object newValue) {
      return true;
    }
  }

  public static class DetailOutlineValueHandler implements PropertyHandler<DetailOutlineEnum> {

    @Override
    public boolean isValidValue(FieldType forFieldType, DataType propertyDataType,
                                                      DetailOutlineEnum newValue) {
      // Null values are always valid and a null data type rejects the rest; decimal and percent
      // allow only NONE or SINGLE_ITEM, local currency allows any value, other types none. The
      // field type is not consulted.
      return newValue == null ? true
              : propertyDataType == null ? false
              : propertyDataType.equals(DataType.DECIMAL_NUMBER) || propertyDataType.equals(DataType.PERCENT) ? (newValue.equals(DetailOutlineEnum.NONE) || newValue.equals(DetailOutlineEnum.SINGLE_ITEM)) :
              propertyDataType.equals(DataType.VALUE_IN_LOCAL_CURRENCY);
    }

    @Override
    public boolean isValidValue(FieldType forFieldType, ln.base_data.DataType propertyCoreDataType,
                                                      DetailOutlineEnum newValue) {
      // Same rule for core types: a type whose NIL value is DecimalData counts as decimal, and
      // only MonetaryItem.TYPE accepts every value.
      return newValue == null ? true
              : propertyCoreDataType == null ? false
              : propertyCoreDataType.NIL() instanceof DecimalData ? (newValue.equals(DetailOutlineEnum.NONE) || newValue.equals(DetailOutlineEnum.SINGLE_ITEM)) :
              propertyCoreDataType.equals(MonetaryItem.TYPE);
    }
  }

  static class DataTypeValueHandler implements PropertyHandler<DataType> {

    @Override
    public boolean isValidValue(FieldType fieldType, DataType dataType, DataType newValue) {
      try {
        // Without a field type only a null data type is valid; otherwise null passes and any other
        // value must pass isValidDataType. The dataType argument is unused.
        return fieldType == null ? newValue == null : newValue == null ? true : fieldType.isValidDataType(newValue);
      } catch (IllegalStateException ex) {
        throw unwrap(ex);
      }
    }

    @Override
    public boolean isValidValue(FieldType fieldType, ln.base_data.DataType dataType, DataType newValue) {
      throw new IllegalStateException("snh! taxonomy DataType handler called with core DataType!");
    }

    private static IllegalStateException unwrap(IllegalStateException e) {
      return e;
    }

  }
}
