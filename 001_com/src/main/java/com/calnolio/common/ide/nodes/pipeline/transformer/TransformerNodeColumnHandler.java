/*
 * Keeps the column selection of a transformer node: an all-columns flag plus an insertion-ordered
 * set of selected column names, both saved in the node's property map under keys the owner passes
 * in. From the node's input metadata it derives ColumnWrapper rows for the UI, one per input
 * column, and maps edited wrappers back to names. initByPropertyMap loads saved values,
 * doReinitialize reloads and announces them, and doUpdateConfig reconciles the selection with
 * changed input columns. Changes are reported as property change events fired on the owning node,
 * several of them queued through LNSwingUtilities.invokeLater.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.SelfRepresentativeComplexProperty;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;

/**
 * Delegate providing logic regarding column selection in {@link AbstractTransformerNode}s.
 */
public class TransformerNodeColumnHandler
{
   private final AbstractTransformerNode node;
   /**
    * The LinkedHashSet keeps selection order for saving and ignores duplicate names.
    */
   private final Set<Name> selectedColumnNames = new LinkedHashSet<>();
   /**
    * Keys chosen by the owning node; the wrapper key is used only for change events and is not
    * saved.
    */
   private final String allColumnsKey;
   private final String columnNamesKey;
   private final String columnWrappersKey;

   /**
    * Starts FALSE; while TRUE, every wrapper reports selected regardless of the name set.
    */
   private Bool allColumns = Bool.FALSE;

   public TransformerNodeColumnHandler(AbstractTransformerNode node,
                                       String allColumnsKey,
                                       String columnNamesKey,
                                       String columnWrappersKey)
   {
      this.node = node;
      this.allColumnsKey = allColumnsKey;
      this.columnNamesKey = columnNamesKey;
      this.columnWrappersKey = columnWrappersKey;
   }

   @SuppressWarnings("WeakerAccess")
   public Bool isAllColumns()
   {
      return this.allColumns;
   }

   @SuppressWarnings({"WeakerAccess", "SameReturnValue"})
   public Set<Name> getColumnNames()
   {
      // Returns the live set, not a copy.
      return this.selectedColumnNames;
   }

   public List<ColumnWrapper> getColumnWrapperList()
   {
      // Built fresh on each call from the input metadata, in its column order; without metadata
      // the list is empty.
      ColumnMetaData metaData = this.node.getInputMetaData();
      if(metaData == null)
      {
         return new ArrayList<>();
      }
      return metaData.getColumnList()
            .stream()
            .map(this::createColumnWrapper)
            .collect(Collectors.toList());
   }

   public void fillInAdditionalProperties(Map<String, Data> propertyMap)
   {
      // Only the flag and the names are saved; wrappers are rebuilt from metadata.
      propertyMap.put(this.allColumnsKey, this.allColumns);
      propertyMap.put(this.columnNamesKey,
                      ReadableDataList.valueOf(
                            IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(this.selectedColumnNames))));
   }

   public void initByPropertyMap(Map<String, Data> propertyMap)
   {
      // All columns
      this.allColumns = (Bool)propertyMap.get(this.allColumnsKey);

      //noinspection unchecked
      for(Name selectedColumnName : (ReadableDataList<Name>)propertyMap.get(this.columnNamesKey))
      {
         // Names are added to whatever the set already holds; doReinitialize clears it first.
         this.selectedColumnNames.add(selectedColumnName);
      }
   }

   /**
    * Initializes all fields from {@code propertyMap} with initial load and fires property change events
    * appropriately. Saved column names will get to UI afterwards.
    */
   public void doReinitialize(IDEContext context, Map<String, Data> propertyMap)
   {
      this.selectedColumnNames.clear();
      initByPropertyMap(propertyMap);

      // All three events and the validation request sit in one deferred block and run in this
      // order, with NIL or null as the old values.
      LNSwingUtilities.invokeLater(() ->
                                   {
                                      this.node.firePropertyChangeEvent(context,
                                                                        this.allColumnsKey,
                                                                        Bool.NIL,
                                                                        this.allColumns);
                                      this.node.firePropertyChangeEvent(context,
                                                                        this.columnNamesKey,
                                                                        null,
                                                                        this.selectedColumnNames);
                                      this.node.firePropertyChangeEvent(context,
                                                                        this.columnWrappersKey,
                                                                        null,
                                                                        getColumnWrapperList());

                                      context.getNodeManager().scheduleValidation(this.node);
                                   });
   }

   /**
    * Updates internal col names list and fires property change events appropriately
    */
   public void doUpdateConfig(IDEContext context)
   {
      boolean changed = false;
      ColumnMetaData metaData = this.node.getInputMetaData();
      // Without input metadata the selection is left as is, but the wrapper event below still
      // fires, with an empty list.
      if(metaData != null)
      {
         // In all-columns mode the set mirrors the input columns; otherwise names missing from the
         // input are dropped and no new ones are added.
         if(this.allColumns.isTrue())
         {
            // Add all columns
            Set<Name> columnList = new LinkedHashSet<>();
            // Column names in metadata index order.
            for(int i = 0, cnt = metaData.getColumnCount(); i < cnt; i++)
            {
               columnList.add(metaData.getColumnName(i));
            }
            // Check for changes
            if(!this.selectedColumnNames.equals(columnList))
            {
               // Changed all columns
               this.selectedColumnNames.clear();
               // Reached only when the elements differ; Set.equals ignores order, so a selection
               // [a, b] against new input [b, a] keeps the old set and order.
               this.selectedColumnNames.addAll(columnList);

               changed = true;
            }
         }
         else
         {
            for(Iterator<Name> it = this.selectedColumnNames.iterator(); it.hasNext(); )
            {
               Name curColumnName = it.next();
               // Example: selection [a, c] with input columns [a, b] removes c and marks a change.
               if(!metaData.containsColumn(curColumnName))
               {
                  it.remove();

                  // Saved columns changed
                  changed = true;
               }
            }
         }
      }
      // The names event is queued only on a change, while the wrapper event and validation below
      // are queued every time.
      if(changed)
      {
         LNSwingUtilities.invokeLater(() -> this.node.firePropertyChangeEvent(context,
                                                                              this.columnNamesKey,
                                                                              null,
                                                                              this.selectedColumnNames));
      }

      LNSwingUtilities.invokeLater(() ->
                                   {
                                      this.node.firePropertyChangeEvent(context,
                                                                        this.columnWrappersKey,
                                                                        null,
                                                                        getColumnWrapperList());
                                      context.getNodeManager().scheduleValidation(this.node);
                                   });
   }

   public void setColumnNames(IDEContext context, Set<Name> columnNames)
   {
      // Replaces the selection wholesale and fires only the wrapper event, at once rather than
      // through invokeLater.
      this.selectedColumnNames.clear();
      this.selectedColumnNames.addAll(columnNames);

      this.node.firePropertyChangeEvent(context,
                                        this.columnWrappersKey,
                                        null,
                                        getColumnWrapperList());
   }

   public void setColumnWrapperList(IDEContext context, List<ColumnWrapper> columnWrapperList)
   {
      // Rebuilds the selection from the wrappers marked selected, in wrapper-list order, mapping
      // each identifier to its name through the current input metadata.
      this.selectedColumnNames.clear();
      for(ColumnWrapper wrapper : columnWrapperList)
      {
         if(wrapper.isSelected().booleanValue())
         {
            ColumnMetaData columnMetaData = this.node.getInputMetaData();
            this.selectedColumnNames.add(columnMetaData.getColumnName(wrapper.getColumnIdentifier()));
         }
      }

      // Fires the names event at once, with null as the old value.
      this.node.firePropertyChangeEvent(context, this.columnNamesKey, null, this.selectedColumnNames);
   }

   @SuppressWarnings("UnusedReturnValue")
   public boolean setAllColumns(IDEContext context, Bool allColumns)
   {
      // Setting the current value again changes nothing and returns false.
      if(this.allColumns.equals(allColumns))
      {
         return false;
      }
      this.allColumns = allColumns;

      // Turning the flag on collects every input column name and applies it to the names property
      // through a PropertyChangeAction; turning it off leaves the selected names as they are.
      if(this.allColumns.isTrue())
      {
         // Add all columns
         Set<Name> newValue = new LinkedHashSet<>();
         for(ColumnConfiguration configuration : this.node.getInputMetaData().getColumnList())
         {
            newValue.add(configuration.getColumnName());
         }

         // The new names go through executeNowUndoAfterCurrentAction rather than being written to
         // the set directly.
         context.getActionHandler()
                .executeNowUndoAfterCurrentAction(context,
                                                  new PropertyChangeAction(context,
                                                                           this.node,
                                                                           this.columnNamesKey,
                                                                           newValue));
      }

      return true;
   }

   private ColumnWrapper createColumnWrapper(ColumnConfiguration configuration)
   {
      // Example: with the flag FALSE and selection {a}, column a gives TRUE and column b FALSE;
      // with the flag TRUE both give TRUE.
      return new ColumnWrapper(
            this.allColumns.isTrue()
                  ? Bool.TRUE
                  : Bool.valueOf(this.selectedColumnNames.contains(configuration.getColumnName())),
            configuration.getColumnIdentifier());
   }

   /**
    * Editable UI row: a selection flag for one column, identified by its identifier.
    */
   public static class ColumnWrapper extends SelfRepresentativeComplexProperty<ColumnWrapper>
   {
      private Bool selected;
      private final Identifier columnIdentifier;

      public ColumnWrapper(Bool selected, Identifier columnIdentifier)
      {
         this.selected = selected;
         this.columnIdentifier = columnIdentifier;
      }

      /**
       * The copy holds the same flag and identifier; setIsSelected on the copy leaves this
       * wrapper's field unchanged.
       */
      public ColumnWrapper createCopy()
      {
         return new ColumnWrapper(this.selected, this.columnIdentifier);
      }

      public Bool isSelected()
      {
         return this.selected;
      }

      public Identifier getColumnIdentifier()
      {
         return this.columnIdentifier;
      }

      public void setIsSelected(Bool selected)
      {
         this.selected = selected;
      }

      @SuppressWarnings("RedundantIfStatement")
      @Override
      public boolean equals(Object o)
      {
         if(this == o)
         {
            return true;
         }
         if(o == null || getClass() != o.getClass())
         {
            return false;
         }

         ColumnWrapper that = (ColumnWrapper)o;

         // Equal only when both the identifier and the flag match, so toggling the selection makes
         // otherwise identical wrappers unequal.
         if(!this.columnIdentifier.equals(that.columnIdentifier))
         {
            return false;
         }
         if(!this.selected.equals(that.selected))
         {
            return false;
         }

         return true;
      }

      @Override
      public int hashCode()
      {
         // Hashes the identifier alone, which stays consistent with equals because equal wrappers
         // share the identifier; the flag can change without changing the hash.
         return this.columnIdentifier.hashCode();
      }
   }
}
