/*
 * Keeps or drops the rows of a pipeline according to a list of FilterContainer entries joined by
 * an AND/OR Connector, and passes kept rows through unchanged. Filters are stored in XML as a
 * "filtertransformer" child holding one "filterContainer" element per filter. They are read back
 * in the import constructor and retyped once the whole tree has been imported. Whenever the input
 * metadata may have changed (subject change, killed node, moved parent), filters whose column is
 * gone are removed and the remaining ones reconvert their stored strings to the column's current
 * data type. At run time the filter strings are resolved through the host's replace, grouped by
 * column index and tested for each row.
 */
package com.calnolio.common.dom.script.elements.transformers.filtertransformer;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.AbstractPipelineTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.common.dom.script.elements.transformers.filtertransformer.FilterContainer.ResolvedFilter;
import com.calnolio.common.dom.script.sections.pipeline.transformers.FilterDataSetTransformerElementDPSection;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Transformer element for filtering data sets.
 */
public class FilterDataSetTransformerElement extends AbstractPipelineTransformerElement {

   /**
    * How the results of several filters are combined per row; with only one filter in total, the
    * connector has no effect.
    */
   public static enum Connector {
      AND, OR
   }

   /**
    * Exposes the connector and the filter list to the UI under the keys CONNECTOR and FILTER_LIST;
    * each operation returns the key of the property it touched.
    */
   public static class FilterDataSetEditController extends TransformerElement.TransformerElementEditController<FilterDataSetTransformerElement> {

      public static final String CONNECTOR = "connector";
      public static final String FILTER_LIST = "filterList";

      public FilterDataSetEditController(FilterDataSetTransformerElement element) {
         super(element);
         registerEditControllerOperation(CONNECTOR, new ConnectorOperation());
         registerEditControllerOperation(FILTER_LIST, new FilterListOperation());
      }

   }

   private static class ConnectorOperation extends AbstractDOMEditController.AbstractEditControllerOperation<FilterDataSetTransformerElement, Connector> {

      /** {@inheritDoc} */
      @Override
      protected List<String> setValue(DOMUIContext ctx, FilterDataSetTransformerElement target, Connector value) {
         target.setConnector(ctx, value);
         return Collections.singletonList(FilterDataSetEditController.CONNECTOR);
      }

      /** {@inheritDoc} */
      @Override
      protected Connector getValue(DOMUIContext ctx, FilterDataSetTransformerElement source) {
         return source.getConnector();
      }

   }

   /**
    * getValue hands out the element's own list, so the UI edits the filters in place; setValue
    * does not use its value argument and only reports the change through nodeChanged.
    */
   private static class FilterListOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<FilterDataSetTransformerElement, List<FilterContainer>> {

      /** {@inheritDoc} */
      @Override
      protected List<String> setValue(DOMUIContext ctx, FilterDataSetTransformerElement target, List<FilterContainer> value) {
         target.nodeChanged(ctx);
         return Collections.singletonList(FilterDataSetEditController.FILTER_LIST);
      }

      /** {@inheritDoc} */
      @Override
      protected List<FilterContainer> getValue(DOMUIContext ctx, FilterDataSetTransformerElement source) {
         return source.getFilterList();
      }

   }

   /** List of {@link FilterContainer} */
   private final List<FilterContainer> filterList = new ArrayList<FilterContainer>();

   /** Connector to use for combining multiple filters */
   private Connector connector;

   /** Edit controller for this element */
   private DOMEditController editController;

   /**
    * Creates a new {@link FilterDataSetTransformerElement}.
    */
   public FilterDataSetTransformerElement() {
      // Output metadata equals input, which matches transform copying each kept input row as it
      // is.
      super(PipelineEntryElement.OutputType.FIXED_EQUALS_INPUT);
      connector = Connector.AND;
   }

   /**
    * Creates a new {@link FilterDataSetTransformerElement}.
    *
    * @param handler import/export handler
    * @param elem element
    */
   public FilterDataSetTransformerElement(DOMImportExportHandler handler, LNElement elem) {
      // The super constructor runs first, so base attributes are loaded before the filters and the
      // connector.
      super(handler, elem);
      loadFilters(handler, elem);
   }

   /** {@inheritDoc} */
   @Override
   @NotNull
   public Data getTypeName() {
      return (Data) UIText.DE("Datensätze filtern");
   }

   /** {@inheritDoc} */
   @Override
   public DataRowTransformer createDataRowTransformer(ProcessLogger procLogger, ClassLoader classLoader) throws ScriptExecutionException {
      // The transformer's state is built once in init and reused for every row; defaultResult is
      // rewritten at the start of each row.
      return new DataRowTransformer(procLogger) {

         // Maps an input column index to every filter on that column, kept in filterList order.
         private Map<Integer, List<ResolvedFilter>> filterMap = new HashMap<Integer, List<FilterContainer.ResolvedFilter>>();
         // True once more than one filter was registered, whether on one column or spread over
         // several; it decides whether the connector is consulted at all.
         private boolean multipleFilters;

         /** Whether the default filter result of the current row should be true */
         private boolean defaultResult;

         /** {@inheritDoc} */
         @Override
         public void init(ScriptExecutionContext ctx, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData)
                  throws ScriptExecutionException {
            for (FilterContainer filter : filterList) {
               ResolvedFilter resolved = filter.resolve(FilterDataSetTransformerElement.this);
               // A filter whose resolved column name is missing from the run-time input is dropped
               // without an error, so it neither keeps nor removes rows.
               if (inputMetaData.containsColumnName(resolved.getColumnName())) {
                  registerFilter(inputMetaData, resolved);
               }
            }
            // Covers one filter on each of several columns, a case registerFilter does not detect
            // because no single list grows beyond one entry.
            multipleFilters = multipleFilters || filterMap.size() > 1;
         }

         /**
          * Registers the given filter by the filter table.
          *
          * @param inputMetaData the input meta data
          * @param filter the filter to register.
          */
         private void registerFilter(DataRowMetaData inputMetaData, ResolvedFilter filter) {
            int colIdx = inputMetaData.getColumnIndex(filter.getColumnName());
            List<ResolvedFilter> filters = filterMap.get(colIdx);
            if (filters == null) {
               filters = new ArrayList<ResolvedFilter>();
               filterMap.put(colIdx, filters);
            }
            filters.add(filter);
            // Several filters on the same column already make the filter set multiple.
            if (!multipleFilters && filters.size() > 1) {
               multipleFilters = true;
            }
         }

         /** {@inheritDoc} */
         @Override
         public void transform(InputDataRow inputRow, OutputDataRow outputRow) throws ScriptExecutionException {
            // With no usable filter, every row passes through.
            if (filterMap.isEmpty()) {
               outputRow.writeDirectly(inputRow);
               return;
            }

            // Starting value for the combination: true for AND, which any failed filter sets to
            // false, and false for OR or a single filter, which a match sets to true.
            defaultResult = multipleFilters && connector == Connector.AND;
            // Stays true only if the loop reaches no registered column index; then the row is
            // written whatever defaultResult is.
            boolean shouldWrite = true;
            ColumnMetaData inputMetaData = FilterDataSetTransformerElement.this.getInputMetaData();
            for (int i = 0; i < inputMetaData.getColumnCount(); i++) {
               List<ResolvedFilter> filters = filterMap.get(i);
               if (filters == null) {
                  continue;
               }
               for (ResolvedFilter filter : filters) {
                  shouldWrite = false;
                  boolean matches = filter.getOperator().matches(inputRow.getData(i), filter.getResolvedValue(),
                           filter.getResolvedAdditionalParam());
                  if (accumulate(matches)) {
                     // break leaves only the filters of the current column; later columns are
                     // still evaluated, but accumulate no longer changes the result once it is
                     // decided. Example with OR over A>5 and B=x and a row with A=7: A matches,
                     // defaultResult becomes true, B fails without effect, and the row is written.
                     break;
                  }
               }
            }
            if (shouldWrite || defaultResult) {
               outputRow.writeDirectly(inputRow);
            }
         }

         /**
          * Accumulates the filter results.
          * @param matches whether current filter is fulfilled or not
          * @return Returns true if no other filter evaluations are necessary, false otherwise
          */
         private boolean accumulate(boolean matches) {
            // For a single filter the result is simply its match. With AND, a miss sets false and
            // nothing later sets it back to true; with OR, a hit sets true and nothing later sets
            // it back to false.
            boolean exit = false;
            if (!multipleFilters) {
               if (matches) {
                  defaultResult = true;
               }
               exit = true;
            } else if (matches && connector == Connector.OR) {
               defaultResult = true;
               exit = true;
            } else if (!matches && connector == Connector.AND) {
               defaultResult = false;
               exit = true;
            }
            return exit;
         }

         /** {@inheritDoc} */
         @Override
         public void flush(OutputDataRow outputRow) throws ScriptExecutionException {
            // nothing todo
         }

         /** {@inheritDoc} */
         @Override
         public void cleanup(Throwable t) throws Exception {
            // nothing todo
         }
      };
   }

   /** {@inheritDoc} */
   @Override
   public void validateNode(List<Data> errors) {
      super.validateNode(errors);
      for (FilterContainer filter : filterList) {
         if (filter.getOperator() == null) {
            // Adds one error per filter that lacks an operator, naming that filter's column.
            errors.add(UIText.textDE("Bitte wählen Sie für die Spalte '%1' einen Operator aus!").param("%1", (Data) Text.safeValueOf(filter.getColumnName())).build());
         }
      }
   }

   /** {@inheritDoc} */
   @Override
   public void subjectChanged(DOMExecutionContext ctx, DOMNodeListener.Subject subject) {
      super.subjectChanged(ctx, subject);
      // Input columns may have changed, so the filters are checked against them again.
      updateConfig(ctx);
   }

   /** {@inheritDoc} */
   @Override
   public void nodeKilled(DOMExecutionContext ctx, AbstractDOMNode killedNode, AbstractDOMNode oldParent) {
      super.nodeKilled(ctx, killedNode, oldParent);
      updateConfig(ctx);
   }

   /** {@inheritDoc} */
   @Override
   public DOMEditController getEditController() {
      if (editController == null) {
         // Built lazily on first request and reused afterwards.
         editController = new FilterDataSetEditController(this);
      }
      return editController;
   }

   /** {@inheritDoc} */
   @Override
   public DOMDPSection createDOMDPSection(DOMUIContext ctx, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode,
            DOMGUIController.Options... options) {
      return new FilterDataSetTransformerElementDPSection(ctx, model, mode, options);
   }

   /** {@inheritDoc} */
   @Override
   protected DOMVersion getLeastAvailableElementVersion() {
      return DOMVersion.V8_0;
   }

   @Override
   protected void parentChanged(DOMExecutionContext ctx, AbstractDOMNode oldParent, AbstractDOMNode newParent) {
      super.parentChanged(ctx, oldParent, newParent);
      // Runs only when the element moves from one parent to another, not when it is first attached
      // or detached.
      if (newParent != null && oldParent != null) {
         refreshFilterTypes();
      }
   }

   @Override
   protected Symbol doGetSymbol() {
      return Symbol.createCascadingSymbol(Symbol.FILTER_16, Symbol.SMALL_DOWN);
   }

   /**
    * @return the filterList
    */
   protected List<FilterContainer> getFilterList() {
      return filterList;
   }

   /**
    * @return the connector
    */
   protected Connector getConnector() {
      return connector;
   }

   /**
    * @param connector the connector to set
    */
   protected void setConnector(DOMUIContext ctx, Connector connector) {
      // nodeChanged is only fired when the connector really differs.
      if (this.connector != connector) {
         this.connector = connector;
         nodeChanged(ctx);
      }
   }

   /** {@inheritDoc} */
   @Override
   protected void doFillXMLElement(LNElement elem) {
      super.doFillXMLElement(elem);
      // Written by name so that loadFilters can restore it with Connector.valueOf.
      elem.setAttribute("connector", connector.name());
      LNElement transformerElem = new LNElement("filtertransformer");
      elem.addChild(transformerElem);
      for (FilterContainer filter : filterList) {
         LNElement filterContainerElem = new LNElement("filterContainer");
         filterContainerElem.setAttribute("columnName", XMLUtil.toString(filter.getColumnName()));
         filterContainerElem.setAttribute("operator", XMLUtil.toString(filter.getOperator() != null ? filter.getOperator().name() : null));
         // The value attribute is left out when there is no value, which loadFilters then reads
         // back as null.
         if (filter.getOriginalValue() != null) {
            filterContainerElem.setAttribute("value", filter.getOriginalValue());
         }
         filterContainerElem.setAttribute("additionalParam", XMLUtil.toString(filter.getOriginalAdditionalParam()));
         transformerElem.addChild(filterContainerElem);
      }
   }

   /** {@inheritDoc} */
   @Override
   protected void doUpdateConfig(DOMExecutionContext ctx) {
      ColumnMetaData columnMetaData = getInputMetaData();
      // Without input metadata the columns cannot be checked, so filters stay untouched rather
      // than all being removed.
      if (columnMetaData == null) {
         return;
      }
      List<String> columnNames = InternalScriptUtil.getColumnNames(columnMetaData);

      Iterator<FilterContainer> iterator = filterList.iterator();
      boolean filterListChanged = false;
      while (iterator.hasNext()) {
         FilterContainer filter = iterator.next();

         if (!columnNames.contains(filter.getColumnName())) {
            // Removing through the iterator avoids a ConcurrentModificationException while looping
            // over filterList.
            iterator.remove();
            filterListChanged = true;
            continue;
         }
         // updateThis reconverts the stored value strings with this column type and reports
         // whether the typed values differ.
         UserDefinedDataType columnDataType = columnMetaData.getDataTypeBuilder(filter.getColumnName()).getDataType();
         boolean filterChanged = filter.updateThis(columnDataType);
         if (filterChanged) {
            filterListChanged = true;
         }
      }

      if (filterListChanged) {
         // Listeners are notified once, after all filters have been processed.
         nodeChanged(ctx);
      }
   }

   /**
    * Refreshes the filter types (if the data type has been changed)
    */
   private void refreshFilterTypes() {
      ColumnMetaData inputMetaData = getInputMetaData();
      if (inputMetaData != null) {
         List<String> columnNames = InternalScriptUtil.getColumnNames(inputMetaData);
         Iterator<FilterContainer> iterator = filterList.iterator();
         while (iterator.hasNext()) {
            FilterContainer filter = iterator.next();
            if (!columnNames.contains(filter.getColumnName())) {
               iterator.remove();
               continue;
            }
            UserDefinedDataType columnDataType = inputMetaData.getDataTypeBuilder(filter.getColumnName()).getDataType();
            filter.updateThis(columnDataType);
         }
      }
   }

   /**
    * Loads the filter XML definition.
    *
    * @param handler import/export handler
    * @param elem the XML element
    */
   private void loadFilters(DOMImportExportHandler handler, LNElement elem) {
      // A missing connector attribute falls back to AND.
      this.connector = Connector.valueOf(XMLUtil.getString(elem, "connector", Connector.AND.name()));
      LNElement transformerElem = elem.getChild("filtertransformer");

      // Every child of "filtertransformer" is read as a filter container.
      for (LNElement filterElem : (List<LNElement>) (List) transformerElem.getChildren()) {
         String columnName = XMLUtil.getStringOrNull(filterElem, "columnName");
         // A missing operator attribute falls back to EQUAL.
         Operator operator = Operator.valueOf(XMLUtil.getString(filterElem, "operator", Operator.EQUAL.name()));
         String value = XMLUtil.getStringOrNull(filterElem, "value");
         String additionalParam = XMLUtil.getStringOrNull(filterElem, "additionalParam");
         // Only the stored strings are set here; the typed values stay null until updateThis runs
         // with a column type.
         filterList.add(new FilterContainer(columnName, operator, value, additionalParam));
      }

      // Finalize DOM import + refresh filter table.
      handler.addImportFinalizer(new DOMImportExportHandler.DOMImportFinalizer() {

         @Override
         public void importFinished(DOMImportExportHandler.ImportType importType, AbstractDOMRootNode importedTree) {
            // Deferred until the whole tree is imported so that the input metadata needed for
            // retyping can be looked up.
            refreshFilterTypes();
         }
      });
   }
}
