/*
 * Implements the GroupingAlg hooks for aggregation. Each group is keyed by its list of group-by
 * values and has a GroupRow. The GroupRow keeps one DataWrapper per output column and folds every
 * added input row into it. When a group finishes, its group-by values go into the leading output
 * columns and each aggregate result goes into the column of the same name. For sorted data the map
 * is emptied after each finished group. executionFinished writes out every group still held.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.aggregatevalues;

import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.transformer.GroupingAlg;
import com.calnolio.lisa.transformer.aggregatevalues.AggregateFunction;
import com.calnolio.lisa.transformer.aggregatevalues.DataWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.num.Float32;
import ln.base_data.num.Float64;
import ln.base_data.text.Name;
import ln.base_util.MathUtil;
import ln.source.api.ScriptExecutionException;

public class AggregateGroupingAlg extends GroupingAlg {
   /**
    * Insertion order is kept so that executionFinished writes the groups in the order they were
    * created.
    */
   private final Map<List<Data>, GroupRow> groups = new LinkedHashMap<>();
   private final List<AggregateFunction> functions = new ArrayList<>();
   private final List<DataColumn> extraColumns = new ArrayList<>();
   /**
    * Maps each alias to its source column; if two settings share an alias, the later one wins.
    */
   private final Map<String, Name> aliasToColumnName = new HashMap<>();

   public AggregateGroupingAlg(List<Name> groupByNames, boolean sortedData, List<AggregateConfigContainer> aggregateConfigs, List<DataColumn> inputColumns) {
      super(namesToStrings(groupByNames), sortedData);

      for (AggregateConfigContainer aggregateConfig : aggregateConfigs) {
         this.functions.add(aggregateConfig.getFunction());
         this.aliasToColumnName.put(aggregateConfig.getAlias(), aggregateConfig.getColumnName());
      }

      // Input columns that are not group-by columns are paired by position with the functions list
      // in aggregate.
      for (DataColumn column : inputColumns) {
         if (!groupByNames.contains(Name.valueOf(column.getColumnName()))) {
            this.extraColumns.add(column);
         }
      }

   }

   /**
    * Two Float32 or two Float64 values count as equal within the precision of equalsPrecision6.
    * Any other pair, including a Float32 with a Float64, falls back to equals.
    */
   protected boolean dataEquals(Data dataA, Data dataB) {
      if (dataA instanceof Float32 && dataB instanceof Float32) {
         return MathUtil.equalsPrecision6(((Float32)dataA).floatValue(), ((Float32)dataB).floatValue());
      } else {
         return dataA instanceof Float64 && dataB instanceof Float64 ? MathUtil.equalsPrecision6(((Float64)dataA).doubleValue(), ((Float64)dataB).doubleValue()) : dataA.equals(dataB);
      }
   }

   protected void groupCreated(List<Data> groupByValues, InputDataRow inputRow, OutputDataRow outputRow) {
      assert !this.groups.containsKey(groupByValues) : "group already existing";

      // The output row is kept per group and is written only when the group finishes.
      this.groups.put(groupByValues, new GroupRow(outputRow));
   }

   protected void groupFinished(List<Data> groupByValues) throws ScriptExecutionException {
      this.groups.get(groupByValues).write(groupByValues);
      // With sorted data, everything is discarded after writing, so a finished group is not
      // written again by executionFinished.
      if (this.isSortedData()) {
         this.groups.clear();
      }

   }

   protected void addValueToGroup(List<Data> groupByValues, InputDataRow inputRow) {
      this.groups.get(groupByValues).aggregate(inputRow, this.functions, this.extraColumns, this.aliasToColumnName);
   }

   public void executionFinished() throws ScriptExecutionException {
      // In unsorted mode no group has been written yet; for example, groups A then B are written
      // in that order.
      for (List<Data> groupByValues : this.groups.keySet()) {
         this.groupFinished(groupByValues);
      }

   }

   /**
    * Turns the group-by names into plain strings for the superclass constructor.
    */
   private static List<String> namesToStrings(List<Name> groupByNames) {
      List<String> stringList = new ArrayList<>();
      groupByNames.forEach((name) -> {
         stringList.add(name.stringValue());
      });
      return stringList;
   }

   private static final class GroupRow {
      private final OutputDataRow outputRow;
      private final Map<String, DataWrapper> wrappers;

      private GroupRow(OutputDataRow outputRow) {
         this.wrappers = new HashMap<>();
         this.outputRow = outputRow;
      }

      public void write(List<Data> groupByValues) throws ScriptExecutionException {
         int columnIndex = 0;

         for (Data value : groupByValues) {
            // Group-by values fill output columns 0, 1, and so on by position, so the output
            // layout must start with the group-by columns in the same order.
            this.outputRow.set(columnIndex++, value);
         }

         // Results are set by column name, so the HashMap's iteration order does not affect the
         // output.
         for (Map.Entry<String, DataWrapper> entry : this.wrappers.entrySet()) {
            this.outputRow.set(entry.getKey(), entry.getValue().getResultData());
         }

         this.outputRow.write();
      }

      /**
       * Function i works on extraColumns entry i. The input value is read from the source column
       * found by looking up that column's name in aliasToColumnName. For example, with [SUM], an
       * extra column "total" and "total"→x, the value of x is folded into the wrapper stored under
       * "total".
       */
      public void aggregate(InputDataRow inputRow, List<AggregateFunction> functions, List<DataColumn> extraColumns, Map<String, Name> aliasToColumnName) {
         int index = 0;

         for (AggregateFunction aggregate : functions) {
            DataColumn column = extraColumns.get(index++);
            // On the first row of a group no wrapper exists yet, so null is passed as the previous
            // value.
            this.wrappers.put(column.getColumnName(), this.aggregateValue(aggregate, inputRow.getData(aliasToColumnName.get(column.getColumnName()).stringValue()), this.wrappers.get(column.getColumnName())));
         }

      }

      private DataWrapper aggregateValue(AggregateFunction function, Data inValue, DataWrapper lastValue) {
         // Passes the input value, the previous state and a fixed true, and returns the new state.
         return function.aggregate(inValue, lastValue, true);
      }
   }
}
