/*
 * Configures and runs a pipeline transformer that reorders data rows by an ordered list of column
 * rules, each ascending or descending. The node owns a live list of SortConfigurationContainer
 * rules. The UI edits that list through a registered list operation, the list is saved into and
 * restored from the node's property map, and rules are pruned when their input columns disappear.
 * At run time the transformer buffers every incoming row and does nothing else until flush. On
 * flush it sorts the rows with the rules in list order, where the first rule with a non-zero
 * result decides, and writes them out.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.ILinkedMapBuilder;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputEqualsOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.SortDataRowsTransformerConfigurationTab;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.SortableData;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SortDataRowsTransformerNode extends AbstractTransformerNode
{
   /**
    * Map keys of each saved rule; getPersistentRepresentation, restoreSortConfigurations and the
    * object creator all rely on these same two keys.
    */
   private static final Text SORT_CONFIGURATION_KEY = Text.valueOf("sortConfiguration");
   private static final Text COLUMN_NAME_KEY = Text.valueOf("columnName");

   /**
    * Property name under which the rule list is saved and under which list change events are
    * fired, both by the node and by the registered list operation.
    */
   public static final String PROPERTY_SORT_CONFIGURATION_CONTAINER_LIST =
                                       "sortConfigurationContainerList";

   /**
    * Rules in priority order. The comparator walks this live list at flush time, so the first rule
    * that finds two rows unequal decides their order.
    */
   private final List<SortConfigurationContainer> sortConfigurations;

   public SortDataRowsTransformerNode(IDEContext context,
                                      NewNodeConfigurationContainer newNodeConfigurationContainer)
   {
      super(context,
            newNodeConfigurationContainer,
            OutputType.FIXED_EQUALS_INPUT);

      // A new node starts with no rules; with an empty list every comparison yields 0 and rows
      // keep arrival order.
      this.sortConfigurations = new ArrayList<>();
   }

   @SuppressWarnings("unused")
   public SortDataRowsTransformerNode(ImportHandler importHandler,
                                      Map<String, Data> propertyMap)
   {
      super(importHandler, propertyMap);

      this.sortConfigurations = new ArrayList<>();

      // On import, the list is created after super returns and then filled from the saved property
      // list.
      restoreSortConfigurations(propertyMap);
   }

   /**
    * Registers the list operation so edits to the rule-list property act on
    * getSortConfigurationContainerList, and registers the tabs shown for this node in this order.
    */
   public static void initEditControllerProperties()
   {
      AbstractTransformerNode.initEditControllerProperties();

      // PropertyChange
      IDENodeEditController.registerPropertyChangeOperation(
                                       new SortConfigurationContainerListOperation());

      // MetaInfo
      IDENodeEditController.registerTabMetaInfos(
            IDENodeMetaInfo.NODE_ID_SORT_DATA_ROWS_TRANSFORMER_NODE,
            SortDataRowsTransformerConfigurationTab.TAB_META_INFO,
            InputEqualsOutputTab.TAB_META_INFO,
            PipelineDebugTab.TAB_META_INFO,
            IDEDescriptionTab.TAB_META_INFO);
   }

   @Override
   public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger,
                                                         ClassLoader classLoader) throws
                                                                                  ScriptExecutionException
   {
      // The returned transformer keeps its own row buffer. init must run before transform, since
      // transform only appends to the list that init creates.
      return new IDEDataRowTransformer(processLogger)
      {
         private List<InputDataRow> rowList;

         @Override
         public void init(IDEExecutionContext context,
                          DataRowMetaData inputMetaData,
                          DataRowMetaData outputMetaData)
         {
            // A fresh buffer per run, so rows from an earlier run are not carried over.
            this.rowList = new ArrayList<>();
         }

         @Override
         public void transform(InputDataRow inputDataRow,
                               OutputDataRow outputDataRow) throws ScriptExecutionException
         {
            // Rows are only buffered and nothing is written to outputDataRow here, so every row
            // reaches the output in flush and all rows of a run stay in memory until then.
            this.rowList.add(inputDataRow);
         }

         @Override
         public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException
         {
            // Collections.sort is stable, so rows that every rule rates equal keep their arrival
            // order. For example, with rules [city ASCENDING, age DESCENDING], the rows
            // (Bonn,30),(Aachen,20),(Bonn,40) come out as (Aachen,20),(Bonn,40),(Bonn,30).
            Collections.sort(this.rowList,
                             (o1, o2) ->
                                   {
                                      for(SortConfigurationContainer container : sortConfigurations)
                                      {
                                         int compareValue = container.compare(o1, o2);
                                         if(compareValue != 0)
                                         {
                                            return compareValue;
                                         }
                                      }
                                      return 0;
                                   });

            // One writeDirectly call per buffered row, so the output holds the input rows in their
            // new order.
            for(InputDataRow dataRow : this.rowList)
            {
               outputDataRow.writeDirectly(dataRow);
            }
         }

         @Override
         public void cleanup(@Nullable Throwable throwable)
         {
            // Clears and drops the buffer after a run, whether or not it ended with a throwable; a
            // later run needs init again to create a new list.
            this.rowList.clear();
            this.rowList = null;
         }
      };
   }

   @Override
   public NodeID getNodeMetaInfoID()
   {
      return IDENodeMetaInfo.NODE_ID_SORT_DATA_ROWS_TRANSFORMER_NODE;
   }

   public List<SortConfigurationContainer> getSortConfigurationContainerList()
   {
      // Returns the live list, not a copy; the registered list operation edits rules through it
      // and the transformer reads it at flush time.
      return this.sortConfigurations;
   }

   @Override
   protected void fillInAdditionalProperties(Map<String, Data> propertyMap)
   {
      // Superclass properties are written first. The rules follow as a list of maps, one per rule
      // in priority order, each built by getPersistentRepresentation.
      super.fillInAdditionalProperties(propertyMap);

      // Save SortConfigurationContainer
      propertyMap.put(PROPERTY_SORT_CONFIGURATION_CONTAINER_LIST,
                      ReadableDataList.valueOf(
                            IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(this.sortConfigurations)
                                                           .map(SortConfigurationContainer::getPersistentRepresentation))));
   }

   @Override
   protected void doUpdateConfig(IDEContext context)
   {
      // Drops every rule whose column is no longer among the input column names. For example,
      // input columns [id, name] with rules on name and city keep only the name rule.
      List<Name> columnNameList = PipelineUtil.getColumnNames(getInputMetaData());
      boolean changed = false;
      Iterator<SortConfigurationContainer> iterator = this.sortConfigurations.iterator();
      while(iterator.hasNext())
      {
         SortConfigurationContainer container = iterator.next();
         if(!columnNameList.contains(container.getColumnName()))
         {
            changed = true;
            iterator.remove();
         }
      }

      // One change event covers all removals, with null as the old value; when nothing was removed
      // no event is fired.
      if(changed)
      {
         firePropertyChangeEvent(context,
                                 PROPERTY_SORT_CONFIGURATION_CONTAINER_LIST,
                                 null,
                                 getSortConfigurationContainerList());
      }
   }

   @Override
   protected void reinitializeTransformer(IDEContext context,
                                          ImportHandler importHandler,
                                          Map<String, Data> propertyMap)
   {
      // Clearing first keeps rules from the earlier configuration from staying next to the
      // restored ones.
      this.sortConfigurations.clear();

      restoreSortConfigurations(propertyMap);

      // The change event is handed to LNSwingUtilities.invokeLater instead of being fired at once,
      // and carries the live rule list as its new value.
      LNSwingUtilities.invokeLater(() -> firePropertyChangeEvent(context,
                                              PROPERTY_SORT_CONFIGURATION_CONTAINER_LIST,
                                              null,
                                              this.sortConfigurations));
   }

   /**
    * Reverses fillInAdditionalProperties: each saved map gives a column Name and an enum constant
    * name, which SortConfiguration.valueOf turns back into a direction. valueOf throws
    * IllegalArgumentException for any text other than ASCENDING or DESCENDING.
    */
   private void restoreSortConfigurations(Map<String, Data> propertyMap)
   {
      @SuppressWarnings("unchecked")
      ReadableDataList<ReadableDataMap<Text, Data>> sortConfigurationList =
            ((ReadableDataList<ReadableDataMap<Text, Data>>)propertyMap.get(PROPERTY_SORT_CONFIGURATION_CONTAINER_LIST));
      for(ReadableDataMap<Text, Data> configurationMap : sortConfigurationList)
      {
         SortConfigurationContainer container =
               new SortConfigurationContainer(((Name)configurationMap.get(COLUMN_NAME_KEY)),
                                              SortConfiguration.valueOf(((Text)configurationMap.get(SORT_CONFIGURATION_KEY)).stringValue()));

         // Rules are appended in saved order, so priority survives a save and reload.
         this.sortConfigurations.add(container);
      }
   }

   /**
    * Sort direction per rule. name() is what gets saved while toString gives the display text, so
    * saved data does not depend on the display locale.
    */
   public enum SortConfiguration
   {
      ASCENDING(UIText.DE("aufsteigend")),
      DESCENDING(UIText.DE("absteigend"));

      private final UIText displayText;

      SortConfiguration(@NotNull UIText displayText)
      {
         this.displayText = displayText;
      }

      @Override
      public String toString()
      {
         // Display text resolved through DisplayDataFormatContextManager; this is what any UI
         // relying on toString shows.
         return DisplayDataFormatContextManager.toDisplayString(this.displayText);
      }
   }

   /**
    * Binds the rule-list property name to the node's live list, so generic list edits on that
    * property apply to it.
    */
   private static class SortConfigurationContainerListOperation extends
            AbstractListPropertyChangeOperation<SortDataRowsTransformerNode, SortConfigurationContainer>
   {
      @Override
      protected List<SortConfigurationContainer> getList(IDEContext context,
                                                         SortDataRowsTransformerNode node)
      {
         return node.getSortConfigurationContainerList();
      }

      @Override
      public String getPropertyName()
      {
         return PROPERTY_SORT_CONFIGURATION_CONTAINER_LIST;
      }
   }

   /**
    * One sort rule, a column name plus a direction. Both are mutable, and comparisons read the
    * current values.
    */
   public static class SortConfigurationContainer implements
            ComplexProperty<ReadableDataMap<Text, Data>>
   {
      private Name columnName;
      private SortConfiguration sortConfiguration;

      /**
       * New rules default to ASCENDING.
       */
      public SortConfigurationContainer(Name columnName)
      {
         this.columnName = columnName;
         this.sortConfiguration = SortConfiguration.ASCENDING;
      }

      public SortConfigurationContainer(Name columnName, SortConfiguration sortConfiguration)
      {
         this.columnName = columnName;
         this.sortConfiguration = sortConfiguration;
      }

      @Override
      public void kill(IDEContext context)
      {
         // empty implementation
      }

      @Override
      public @NotNull ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator()
      {
         // Builds a rule from a map of the shape getPersistentRepresentation writes; both sides
         // must keep the same keys and the enum-name format.
         return (context, node, propertyMap) ->
               new SortConfigurationContainer(
                     (Name)propertyMap.get(COLUMN_NAME_KEY),
                     SortConfiguration.valueOf(((Text)propertyMap.get(SORT_CONFIGURATION_KEY)).stringValue()));
      }

      @Override
      public ReadableDataMap<Text, Data> getPersistentRepresentation()
      {
         // A linked map keeps columnName before sortConfiguration; the direction is stored as its
         // enum name, e.g. Text "DESCENDING".
         return ReadableDataMap.valueOf(
               ILinkedMapBuilder.of()
                                .inject(COLUMN_NAME_KEY, this.columnName)
                                .inject(SORT_CONFIGURATION_KEY, Text.valueOf(this.sortConfiguration.name()))
                                .build());
      }

      public Name getColumnName()
      {
         return this.columnName;
      }

      public void setColumnName(Name columnName)
      {
         this.columnName = columnName;
      }

      public SortConfiguration getSortConfiguration()
      {
         return this.sortConfiguration;
      }

      public void setSortConfiguration(SortConfiguration sortConfiguration)
      {
         this.sortConfiguration = sortConfiguration;
      }

      /**
       * Values that are not SortableData sort before SortableData values; if neither value is
       * SortableData the rule counts the rows as equal and the next rule decides.
       */
      public int compare(InputDataRow o1, InputDataRow o2)
      {
         // Looks up each row's value by the column name string; this rule compares rows only on
         // that one column.
         Data value1 = o1.getData(this.columnName.stringValue());
         Data value2 = o2.getData(this.columnName.stringValue());

         boolean sortable1 = value1 instanceof SortableData;
         boolean sortable2 = value2 instanceof SortableData;
         if(sortable1 || sortable2)
         {
            // Exactly one sortable value: the non-sortable one comes first in ascending order.
            int v = !sortable2 ? 1 : !sortable1 ? -1
                  : ((SortableData)value1).compareTo(((SortableData)value2),
                                                     BaseLocaleManager.getDataFormatContext());
            // DESCENDING negates the result, which also moves non-sortable values after sortable
            // ones. For example, sortable 5 against a non-sortable value gives v = 1, which stays
            // 1 ascending and becomes -1 descending.
            return this.sortConfiguration == SortConfiguration.ASCENDING ? v : -v;
         }
         // This also covers both lookups returning null, since null is never an instance of
         // SortableData.
         return 0;
      }
   }
}
