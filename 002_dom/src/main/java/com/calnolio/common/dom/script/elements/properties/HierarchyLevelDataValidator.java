package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.datawrapper.data.ScriptTableUtil;

import java.util.List;
import java.util.ListIterator;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;

import org.jetbrains.annotations.NotNull;

/**
 * Normalizes hierarchy level columns so that the levels form a valid tree order.
 */
class HierarchyLevelDataValidator implements VariableDataValidator {

   @Override
   public Data validate(DOMVariableDataProvider dataProvider, Data value) {
      return value;
   }

   @Override
   public void validateRows(DOMVariableDataProvider dataProvider, ScriptTable table, ColumnConfiguration columnConfig) {
      // use the column name of this hierarchy level column
      ListIterator<MutableInputDataRow> rowIterator = table.getRowList().listIterator();
      normalizeLevelValues(columnConfig.getColumnName(), rowIterator);
   }

   @Override
   @NotNull
   public ScriptTable validateTable(DOMVariableDataProvider dataProvider, @NotNull ScriptTable currentValue) {
      // Finds the level column from the table itself, not from a column configuration.
      int hierarchyLevelIndex = ScriptTableUtil.getLevelIndex(currentValue);
      List<MutableInputDataRow> rowList = currentValue.getRowList();
      String columnName = currentValue.getMetaData().getColumnName(hierarchyLevelIndex);
      normalizeLevelValues(columnName, rowList.listIterator());

      return currentValue;
   }

   @Override
   public boolean isRetainCurrentValue(AbstractValueElement element) {
      // Keeps the current value unless the element's declaration value is optional.
      return !element.isOptionalDeclarationValue();
   }

   /**
    * Replaces level values as follows:
    * <ul>
    * <li>First value 0 - ensures that the first node in the chain is the root node</li>
    * <li>A successor's level may be at most one higher than its predecessor's - otherwise set to predecessor level plus 1</li>
    * <li>The level value must be >=0 - otherwise set to 0</li>
    * </ul>
    *
    * @param columnName the column name
    * @param rowIterator the row iterator
    */
   private void normalizeLevelValues(String columnName, ListIterator<MutableInputDataRow> rowIterator) {
      // A null column name leaves all rows untouched.
      if (columnName != null) {
         int previousLevelInt = 0;
         while (rowIterator.hasNext()) {
            // This must be checked before next(), because the iterator has no previous element
            // only at the first row.
            boolean isFirstRow = !rowIterator.hasPrevious();
            MutableInputDataRow row = rowIterator.next();
            Data levelData = row.getData(columnName);
            // first level must be 0
            if (isFirstRow) {
               // The first row is forced to 0 whatever it held; previousLevelInt stays 0 for the
               // next row. This assumes levelData is not null.
               levelData = DataUtil.convertValue(UserDefinedDataType.valueOf(levelData.getDataType()), 0);
            }
            else {
               // A null level is written back unchanged and does not update previousLevelInt, so
               // the next row is compared with the last non-null level.
               Number levelNumber = ((Number) DataUtil.getJavaObject(levelData));
               if (levelNumber != null) {
                  // Jumps are clamped. For example, levels 0,3,1,5 become 0,1,1,2. Negative values
                  // become 0, for example 0,-2 becomes 0,0.
                  if (levelNumber.intValue() > previousLevelInt + 1) {
                     // level of successor is higher than level of predecessor - normalize to level
                     // of predecessor plus 1
                     levelNumber = previousLevelInt + 1;
                     levelData = DataUtil.convertValue(UserDefinedDataType.valueOf(levelData.getDataType()),
                        levelNumber);
                  }
                  else if (levelNumber.intValue() < 0) {
                     // set level to at least 0
                     levelNumber = 0;
                     levelData = DataUtil.convertValue(UserDefinedDataType.valueOf(levelData.getDataType()), levelNumber);
                  }

                  previousLevelInt = levelNumber.intValue();
               }
            }

            // Every row is written back, including rows that did not change.
            row.set(columnName, levelData);
         }
      }
   }
}
