/*
 * Holds one aggregate setting: source column, aggregate function, alias and a flag saying whether
 * the alias is generated. While that flag is true, setFunction rebuilds the alias from the
 * function and the current column name, and setAliasWithoutPrefix turns the flag off. The setting
 * is stored as a property map with four keys built by toDataMap. getObjectCreator rebuilds it from
 * that map through the private constructor.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.aggregatevalues;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.transformer.aggregatevalues.AggregateFunction;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class AggregateConfigContainer implements ComplexProperty<ReadableDataMap<Text, Data>> {
   /**
    * toDataMap and the map constructor use string literals equal to these keys, so renaming a key
    * means changing those literals as well.
    */
   public static final String PROPERTY_DATA_COLUMN_NAME = "dataColumnName";
   public static final String PROPERTY_AGGREGATE_FUNCTION = "aggregateFunction";
   public static final String PROPERTY_ALIAS = "alias";
   public static final String PROPERTY_DEFAULT_ALIAS = "defaultAlias";
   /**
    * Starts as Name.NIL and the flag starts as TRUE; function and alias stay null until set.
    */
   private Name columnName;
   private AggregateFunction function;
   private String alias;
   private Bool defaultAlias;

   /**
    * Order matters: the flag is copied before setFunction, so with a true flag setFunction first
    * builds an alias. setAlias then overwrites it with the source's alias, so the copy always ends
    * up with the source's exact alias.
    */
   public static AggregateConfigContainer copy(AggregateConfigContainer aggregateConfigContainer) {
      AggregateConfigContainer copy = new AggregateConfigContainer();
      copy.setColumnName(aggregateConfigContainer.columnName);
      copy.setDefaultAlias(aggregateConfigContainer.defaultAlias);
      copy.setFunction(aggregateConfigContainer.function);
      copy.setAlias(aggregateConfigContainer.alias);
      return copy;
   }

   public AggregateConfigContainer() {
      this.columnName = Name.NIL;
      this.defaultAlias = Bool.TRUE;
   }

   /**
    * Expects a map written by toDataMap, with every key present and holding the type put there. If
    * the aggregateFunction or alias entry is missing, a NullPointerException is thrown.
    */
   private AggregateConfigContainer(ReadableDataMap<Text, Data> dataMap) {
      this.columnName = Name.NIL;
      this.defaultAlias = Bool.TRUE;
      Map<String, Data> dataMapAsMap = PropertyMapDataUtil.unwrapPropertyMap(dataMap);
      this.columnName = (Name)dataMapAsMap.get("dataColumnName");
      // Turns the stored constant name back into the enum with valueOf, matching the toString
      // value written by toDataMap.
      this.function = AggregateFunction.valueOf(((Text)dataMapAsMap.get("aggregateFunction")).stringValue());
      this.alias = ((Text)dataMapAsMap.get("alias")).stringValue();
      this.defaultAlias = (Bool)dataMapAsMap.get("defaultAlias");
   }

   @NotNull
   public Name getColumnName() {
      return this.columnName;
   }

   /**
    * Returns true only when the name really changes, using a null-tolerant comparison; the alias
    * is not rebuilt here, so call setFunction afterwards to refresh a generated alias.
    */
   public boolean setColumnName(Name columnName) {
      if (!Util.equals(this.columnName, columnName)) {
         this.columnName = columnName;
         return true;
      } else {
         return false;
      }
   }

   public DataTypeBuilder getDataTypeBuilder(ColumnMetaData columnMetaData) {
      return columnMetaData.getDataTypeBuilder(this.columnName);
   }

   public AggregateFunction getFunction() {
      return this.function;
   }

   /**
    * With a generated alias, the alias comes from this function and the column name set at that
    * moment, so the column should be set first.
    */
   public void setFunction(AggregateFunction function) {
      this.function = function;
      if (this.defaultAlias.booleanValue()) {
         this.alias = function.createAlias(this.columnName.stringValue());
      }

   }

   public String getAlias() {
      return this.alias;
   }

   public void setAlias(String alias) {
      this.alias = alias;
   }

   public boolean isDefaultAlias() {
      return this.defaultAlias.booleanValue();
   }

   public void setDefaultAlias(Bool defaultAlias) {
      this.defaultAlias = defaultAlias;
   }

   /**
    * For example, setAliasWithoutPrefix("total") stores "total" and clears the flag, so a later
    * setFunction keeps "total".
    */
   public void setAliasWithoutPrefix(String expressionTrimmed) {
      this.alias = expressionTrimmed;
      this.defaultAlias = Bool.FALSE;
   }

   /**
    * Compares alias, column name and flag with null checks, and compares the function by identity.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         AggregateConfigContainer that = (AggregateConfigContainer)o;
         if (this.alias != null) {
            if (!this.alias.equals(that.alias)) {
               return false;
            }
         } else if (that.alias != null) {
            return false;
         }

         if (this.columnName != null) {
            if (!this.columnName.equals(that.columnName)) {
               return false;
            }
         } else if (that.columnName != null) {
            return false;
         }

         if (this.defaultAlias != null) {
            if (!this.defaultAlias.equals(that.defaultAlias)) {
               return false;
            }
         } else if (that.defaultAlias != null) {
            return false;
         }

         return this.function == that.function;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // The constant hash agrees with equals for every instance; all instances share one hash
      // bucket, so only equals tells them apart.
      return 31;
   }

   public ReadableDataMap<Text, Data> toDataMap() {
      Map<String, Data> dataMap = new HashMap<>();
      dataMap.put("dataColumnName", this.columnName);
      // Stores the enum by its toString value, which the map constructor reads back with valueOf.
      dataMap.put("aggregateFunction", Text.valueOf(this.function.toString()));
      dataMap.put("alias", Text.valueOf(this.alias));
      dataMap.put("defaultAlias", this.defaultAlias);
      return PropertyMapDataUtil.wrapPropertyMap(dataMap);
   }

   @Override
   public ReadableDataMap<Text, Data> getPersistentRepresentation() {
      return this.toDataMap();
   }

   @Override
   @NotNull
   public ComplexProperty.ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
      // The creator ignores the context and parent and builds the object from the map alone.
      return AggregateConfigContainer::fromDataMap;
   }

   private static AggregateConfigContainer fromDataMap(IDEContext ideContext, IDENode parent, ReadableDataMap<Text, Data> readableDataMap) {
      return new AggregateConfigContainer(readableDataMap);
   }

   @Override
   public void kill(IDEContext ideContext) {
   }
}
