/*
 * Holds one shared instance of each edit-controller operation that a ScriptTableElement editor
 * uses to read and write its properties. Each operation maps a getValue call to a getter on the
 * element and a setValue call to a setter or action. setValue returns the names of the properties
 * it changed, such as "scriptTable" or "columns", or whatever list the element method returns.
 * Some operations extend AbstractForcedPropertyEditControllerOperation and others
 * AbstractEditControllerOperation. The class holds only these static constants and has a private
 * constructor, so it is never instantiated.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.style.ColumnStylableElement;
import com.calnolio.common.dom.base.style.ColumnStyleConfigurationContainer;
import com.calnolio.common.dom.base.style.StylableElement;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Edit operations to be used in {@link ScriptTableElement}.
 */
class ScriptTableEditOperations {

   /**
    * Works on any TableValueElement, not only ScriptTableElement, so it can also serve other
    * table-valued elements.
    */
   static final AbstractDOMEditController.EditControllerOperation scriptTableOperation =
      new ScriptTableValueOperation();
   static final AbstractDOMEditController.EditControllerOperation columnsOperation = new ColumnConfigurationsOperation();
   static final AbstractDOMEditController.EditControllerOperation useGlobalFormatOperation =
      new UseGlobalColumnFormatOperation();
   static final AbstractDOMEditController.EditControllerOperation globalFormatOperation =
      new GlobalColumnFormatOperation();
   static final AbstractDOMEditController.EditControllerOperation userStyleClassOperation =
      new UserStyleClassOperation();
   static final AbstractDOMEditController.EditControllerOperation columnStyleOperation =
      new ColumnStyleConfigurationOperation();
   static final AbstractDOMEditController.EditControllerOperation stylableColumnMapOperation =
      new ColumnStylableMapOperation();
   static final AbstractDOMEditController.EditControllerOperation stylableElementOperation =
      new StylableElementOperation();
   static final AbstractDOMEditController.EditControllerOperation stringOperation = new StringOperation();
   static final AbstractDOMEditController.EditControllerOperation stringArrayOperation = new StringArrayOperation();


   /**
    * Only the static operation constants are meant to be used.
    */
   private ScriptTableEditOperations() {
   }


   /**
    * Stores a new table value on the element and reports the "scriptTable" property as changed.
    */
   private static class ScriptTableValueOperation
      extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<TableValueElement, ScriptTable> {

      @Override
      public List<String>
      setValue(DOMUIContext uiContext, TableValueElement scriptTableElement, ScriptTable value) {
         scriptTableElement.setValue(value);
         // A node-changed notification is sent only when the element is also a ScriptElement. Any
         // other TableValueElement takes the new value without this notification.
         if (scriptTableElement instanceof ScriptElement) {
            ((ScriptElement) scriptTableElement).fireNodeChanged(uiContext);
         }
         return Arrays.asList("scriptTable");
      }


      @Override
      protected ScriptTable getValue(DOMUIContext uiContext, TableValueElement scriptTableElement) {
         return scriptTableElement.getValue();
      }
   }


   /**
    * Column configurations are read as the live list from the element's column meta data. A set
    * rebuilds the derived state from that meta data.
    */
   private static class ColumnConfigurationsOperation
      extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ScriptTableElement, List<ColumnConfiguration>> {

      @Override
      public List<String>
      setValue(DOMUIContext uiContext, ScriptTableElement scriptTableElement, List<ColumnConfiguration> columnConfigurations) {
         // The incoming list is not read here. Column data is synced first and meta data refreshed
         // after that, so the change event fired next reflects both updates.
         scriptTableElement.getColumnMetaData().syncColumnData();
         scriptTableElement.refreshMetaData();
         scriptTableElement.fireNodeChanged(uiContext);

         // Both names are reported because a column change also alters the table value.
         return Arrays.asList("columns", "scriptTable");
      }


      @Override
      public List<ColumnConfiguration> getValue(DOMUIContext uiContext, ScriptTableElement scriptTableElement) {
         return scriptTableElement.getColumnMetaData().getColumnList();
      }
   }


   private static class UseGlobalColumnFormatOperation
      extends AbstractDOMEditController.AbstractEditControllerOperation<ScriptTableElement, Boolean> {

      /**
       * The element decides which property names changed and returns them.
       */
      @Override
      public List<String>
      setValue(DOMUIContext uiContext, ScriptTableElement scriptTableElement, Boolean aBoolean) {
         return scriptTableElement.setUseGlobalColumnFormat(uiContext, aBoolean);
      }


      @Override
      public Boolean getValue(DOMUIContext uiContext, ScriptTableElement scriptTableElement) {
         return scriptTableElement.isUseGlobalColumnFormat();
      }
   }


   private static class GlobalColumnFormatOperation
      extends AbstractDOMEditController.AbstractEditControllerOperation<ScriptTableElement, JDBCDataModelTableElement> {

      /**
       * Passes the chosen JDBC data-model table element to the script table, which returns the
       * changed property names.
       */
      @Override
      public List<String>
      setValue(DOMUIContext uiContext, ScriptTableElement scriptTableElement, JDBCDataModelTableElement jdbcTableElement) {
         return scriptTableElement.setGlobalColumnFormat(uiContext, jdbcTableElement);
      }


      @Override
      public JDBCDataModelTableElement getValue(DOMUIContext uiContext, ScriptTableElement scriptTableElement) {
         return scriptTableElement.getGlobalFormatElement();
      }
   }


   private static class UserStyleClassOperation
      extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ScriptTableElement, Boolean> {

      /**
       * Unboxes the Boolean, so a null value throws NullPointerException before the element is
       * called.
       */
      @Override
      public List<String>
      setValue(DOMUIContext uiContext, ScriptTableElement scriptTableElement, Boolean aBoolean) {
         return scriptTableElement.setUseUserDefinedStyleClassForColumns(uiContext, aBoolean.booleanValue());
      }


      @Override
      public Boolean getValue(DOMUIContext uiContext, ScriptTableElement scriptTableElement) {
         return scriptTableElement.isUseUserDefinedStyleClassForColumns();
      }
   }


   private static class ColumnStyleConfigurationOperation
      extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ScriptTableElement, List<ColumnStyleConfigurationContainer>> {

      @Override
      public List<String>
      setValue(DOMUIContext uiContext, ScriptTableElement scriptTableElement,
               List<ColumnStyleConfigurationContainer> columnStyleConfigurationContainers) {
         return scriptTableElement.setColumnStyleConfigContainers(uiContext, columnStyleConfigurationContainers);
      }


      @Override
      public List<ColumnStyleConfigurationContainer>
      getValue(DOMUIContext uiContext, ScriptTableElement scriptTableElement) {
         return scriptTableElement.getColumnStyleConfigurationContainerList();
      }
   }


   private static class StylableElementOperation
      extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ScriptTableElement, StylableElement> {

      /**
       * The passed style element is not handed to the script table. The call only returns the
       * element's noChanges result.
       */
      @Override
      public List<String>
      setValue(DOMUIContext uiContext, ScriptTableElement scriptTableElement,
               StylableElement allColumnStyleElement) {
         return scriptTableElement.noChanges();
      }


      /**
       * Returns the element's style object for all columns.
       */
      @Override
      public StylableElement getValue(DOMUIContext uiContext, ScriptTableElement scriptTableElement) {
         return scriptTableElement.getAllColumnStyleElement();
      }
   }


   private static class ColumnStylableMapOperation
      extends
      AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ScriptTableElement, Map<String, ColumnStylableElement>> {

      /**
       * Hands the whole name-to-stylable-column map to the element, which returns the changed
       * property names.
       */
      @Override
      public List<String>
      setValue(DOMUIContext context, ScriptTableElement scriptTableElement,
               Map<String, ColumnStylableElement> objectObjectHashMap) {
         return scriptTableElement.setStylableColumnElements(context, objectObjectHashMap);
      }


      @Override
      public Map<String, ColumnStylableElement> getValue(DOMUIContext context,
                                                         ScriptTableElement scriptTableElement) {
         return scriptTableElement.getStylableColumnElementMap();
      }
   }


   private static class StringOperation
      extends AbstractDOMEditController.AbstractEditControllerOperation<ScriptTableElement, String> {

      @Override
      protected String getValue(DOMUIContext context, ScriptTableElement scriptTableElement) {
         // not needed
         return null;
      }


      /**
       * The string is handed unchanged to saveColumnLocalProperties, which returns the changed
       * property names.
       */
      @Override
      protected List<String> setValue(DOMUIContext context, ScriptTableElement scriptTableElement, String value) {
         return scriptTableElement.saveColumnLocalProperties(value);
      }
   }


   private static class StringArrayOperation
      extends AbstractDOMEditController.AbstractEditControllerOperation<ScriptTableElement, String[]> {

      @Override
      protected String[] getValue(DOMUIContext context, ScriptTableElement scriptTableElement) {
         // not needed
         return null;
      }


      /**
       * The array is passed as-is to renameColumn, which defines how its entries are read and
       * returns the changed property names.
       */
      @Override
      protected List<String> setValue(DOMUIContext context, ScriptTableElement scriptTableElement, String[] value) {

         return scriptTableElement.renameColumn(value);
      }
   }
}
