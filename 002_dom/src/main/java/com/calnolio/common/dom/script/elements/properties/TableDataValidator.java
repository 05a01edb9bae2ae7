/*
 * Validates a whole ScriptTable in two steps. First its meta data is replaced by the fixed row
 * meta data given at construction. Then a per-column validator runs for each column configuration
 * whose value source configuration reports itself valid. The validator is chosen from the column's
 * value source (table reference or FI data-model category container) or, failing that, its
 * hierarchy-level hint. Columns matching none of these are left untouched. Scalar values pass
 * through unchanged.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.List;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

class TableDataValidator extends AbstractVariableDataValidator {

   /**
    * Meta data and column configurations are fixed per instance and reused on every validateTable
    * call.
    */
   private final DataRowMetaData rowMetaData;
   private final List<ColumnConfiguration> columnConfigurations;


   TableDataValidator(DataRowMetaData rowMetaData, List<ColumnConfiguration> columnConfigurations) {
      this.rowMetaData = rowMetaData;
      this.columnConfigurations = columnConfigurations;
   }


   @Override
   public Data validate(DOMVariableDataProvider dataProvider, Data value) {
      // ignore here
      return value;
   }


   @Override
   @NotNull
   public ScriptTable validateTable(DOMVariableDataProvider dataProvider, @NotNull ScriptTable currentValue) {
      // The meta data is set before any rows are validated, so each per-column validator runs
      // against the configured column layout rather than the incoming one.
      currentValue.setMetaData(rowMetaData);
      for (ColumnConfiguration columnConfiguration : columnConfigurations) {
         if (columnConfiguration.getValueSourceConfiguration().isValid()) {
            VariableDataValidator validator = createValidator(columnConfiguration);
            // A null validator means the column has no special value source or hint and is
            // skipped.
            if (validator != null) {
               validator.validateRows(dataProvider, currentValue, columnConfiguration);
            }
         }
      }
      return currentValue;
   }


   /**
    * The value source is checked before the hint, so a hierarchy-level column whose source is
    * ScriptTable or FI_DataModel gets the source validator and not level normalization. The casts
    * rely on each value source coming with its matching configuration class.
    */
   private VariableDataValidator createValidator(ColumnConfiguration columnConfiguration) {
      ValueSourceConfiguration vsConfig = columnConfiguration.getValueSourceConfiguration();
      if (vsConfig.getValueSource() == ValueSourceCapable.ValueSource.ScriptTable) {
         return new ScriptTableVariableDataValidator(((ScriptTableValueSourceConfiguration) vsConfig).getTableReference());
      }
      else if (vsConfig.getValueSource() == ValueSourceCapable.ValueSource.FI_DataModel) {
         return new FIDatamodelVariableDataValidator(((FIValueSourceConfiguration) vsConfig).getFiCategoryContainer());
      }
      else if (columnConfiguration.getHint() == DataColumn.SpecialColumnFeature.HIERARCHY_LEVEL) {
         return new HierarchyLevelDataValidator();
      }
      return null;
   }
}
