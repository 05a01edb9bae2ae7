/*
 * Contract for validators that check or adjust variable data as a scalar value, a whole table, or
 * the rows of one column. Each returns the resulting value or, for rows, changes the given table.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public interface VariableDataValidator {
   // scalar value
   Data validate(DOMVariableDataProvider provider, Data value);


   // table values
   @NotNull
   ScriptTable validateTable(DOMVariableDataProvider provider, @NotNull ScriptTable table);


   /**
    * Changes the rows of the column given by columnConfig inside the table.
    * HierarchyLevelDataValidator, for example, rewrites that column's level values in place.
    */
   void validateRows(DOMVariableDataProvider provider, ScriptTable table, ColumnConfiguration columnConfig);


   boolean isRetainCurrentValue(AbstractValueElement<?> element);
}
