/*
 * Binds each editable or displayed property of a pipeline entry to a named operation on an edit
 * controller. Each operation's getValue reads the value from the entry. Its setValue passes the
 * new value to the entry's matching method and returns the names of the properties the change
 * affected. The string constants are those property names, and several must stay equal to the
 * literals PipelineEntryElement returns from setOutputType, setDebugEnabled and
 * getUpdatablePropertiesList. The ancestor-activation, debug-data and show-debug-data operations
 * are read-only: their setValue ignores the value and reports nothing changed.
 */
package com.calnolio.common.dom.script.elements.tasks.pipeline;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.NaturalFormattedNumber;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PipelineEntryElementEditControllerOperations {

  /**
   * These keys must match the literals used inside PipelineEntryElement ("outputType",
   * "outputDataColumnList", "globalColumnFormat", "isDebug", "debugRowCount", "debugData"), or the
   * affected-property lists will name unknown properties.
   */
  public static final String OUTPUT_TYPE = "outputType";
  public static final String OUTPUT_DATA_COLUMN_LIST = "outputDataColumnList";
  public static final String OUTPUT_DATA_ROW_META_DATA = "outputMetaData";
  public static final String GLOBAL_COLUMN_FORMAT = "globalColumnFormat";
  public static final String IS_DEBUG = "isDebug";
  public static final String DEBUG_ROW_COUNT = "debugRowCount";
  public static final String DEBUG_DATA = "debugData";
  public static final String SHOW_DEBUG_DATA = "showDebugData";
  public static final String IS_ANCESTOR_ACTIVATED = "isAncestorActivated";

  /**
   * Holds only static registration logic, so no instances are created.
   */
  private PipelineEntryElementEditControllerOperations() {}

  /**
   * Called from the PipelineEntryElementEditController constructor, right after the activation
   * operation is registered; each key gets its own new operation instance, and entryElement is
   * used only by the assertion.
   */
  public static void registerEditControllerOperations(PipelineEntryElement entryElement, AbstractDOMEditController editController) {
    assert entryElement != null;
    
    editController.registerEditControllerOperation(OUTPUT_TYPE, new OutputTypeOperation());
    editController.registerEditControllerOperation(OUTPUT_DATA_ROW_META_DATA, new OutputMetaDataOperation());
    editController.registerEditControllerOperation(OUTPUT_DATA_COLUMN_LIST, new OutputColumnListOperation());
    editController.registerEditControllerOperation(IS_DEBUG, new DebugEnabledOperation());
    editController.registerEditControllerOperation(DEBUG_ROW_COUNT, new DebugRowCountOperation());
    editController.registerEditControllerOperation(GLOBAL_COLUMN_FORMAT, new GlobalColumnFormatOperation());
    editController.registerEditControllerOperation(IS_ANCESTOR_ACTIVATED, new AncestorActivatedOperation());
    editController.registerEditControllerOperation(DEBUG_DATA, new DebugDataOperation());
    editController.registerEditControllerOperation(SHOW_DEBUG_DATA, new ShowDebugDataOperation());
  }

  //================================================================================================================
  // inner classes
  //================================================================================================================

  private static class OutputTypeOperation extends AbstractDOMEditController.AbstractEditControllerOperation<PipelineEntryElement, PipelineEntryElement.OutputType> {
    /**
     * Passes on the entry's own list: empty when the type is unchanged, otherwise "outputType"
     * plus "globalColumnFormat" and, when columns changed, "outputDataColumnList" inserted first.
     */
    protected List<String> setValue(DOMUIContext context, PipelineEntryElement element, PipelineEntryElement.OutputType value) {
      return element.setOutputType(context, value);
    }

    protected PipelineEntryElement.OutputType getValue(DOMUIContext context, PipelineEntryElement element) {
      return element.getOutputType();
    }
  }

  private static class OutputMetaDataOperation extends AbstractDOMEditController.AbstractEditControllerOperation<PipelineEntryElement, ColumnMetaData> {
    /**
     * The entry stores a copy and pushes the change to every following sibling; both names are
     * reported even when the value equaled the current one and nothing changed.
     */
    protected List<String> setValue(DOMUIContext context, PipelineEntryElement element, ColumnMetaData value) {
      element.setOutputMetaData(context, value);
      return Arrays.asList(OUTPUT_DATA_ROW_META_DATA, OUTPUT_DATA_COLUMN_LIST);
    }

    protected ColumnMetaData getValue(DOMUIContext context, PipelineEntryElement element) {
      return element.getOutputMetaData();
    }
  }

  /**
   * A forced-property operation whose set acts as a refresh command: the passed value is ignored.
   */
  private static class OutputColumnListOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<PipelineEntryElement, Object> {
    protected List<String> setValue(DOMUIContext context, PipelineEntryElement element, Object value) {
      // Column data is synced first so that updateOutput, which recomputes this entry and then
      // each later sibling in turn, works from the synced columns.
      element.syncOutputMetaData(context);
      element.updateOutput(context);
      return Collections.singletonList(OUTPUT_DATA_COLUMN_LIST);
    }

    protected Object getValue(DOMUIContext context, PipelineEntryElement element) {
      return element.getOutputMetaData().getColumnList();
    }
  }

  private static class DebugEnabledOperation extends AbstractDOMEditController.AbstractEditControllerOperation<PipelineEntryElement, Boolean> {
    /**
     * Enabling sets the debug row count to 500 and disabling sets it to 0 and clears the collected
     * rows; the returned names reflect which of these happened.
     */
    protected List<String> setValue(DOMUIContext context, PipelineEntryElement element, Boolean value) {
      return element.setDebugEnabled(context, value);
    }

    protected Boolean getValue(DOMUIContext context, PipelineEntryElement element) {
      return element.isDebugEnabled();
    }
  }

  private static class DebugRowCountOperation extends AbstractDOMEditController.AbstractEditControllerOperation<PipelineEntryElement, FormattedNumber> {
    /**
     * A null value or an unchanged count leaves the entry untouched, yet the row-count property is
     * still reported.
     */
    protected List<String> setValue(DOMUIContext context, PipelineEntryElement element, FormattedNumber value) {
      element.setDebugRowCount(context, value);
      return Collections.singletonList(DEBUG_ROW_COUNT);
    }

    protected FormattedNumber getValue(DOMUIContext context, PipelineEntryElement element) {
      return new NaturalFormattedNumber(element.getDebugRowCount(), true);
    }
  }

  private static class GlobalColumnFormatOperation extends AbstractDOMEditController.AbstractEditControllerOperation<PipelineEntryElement, JDBCDataModelTableElement> {
    /**
     * A non-null table also replaces the output meta data with that table's columns; null only
     * drops the reference and leaves the current columns in place.
     */
    protected List<String> setValue(DOMUIContext context, PipelineEntryElement element, JDBCDataModelTableElement value) {
      element.setGlobalColumnFormat(context, value);
      return Arrays.asList(GLOBAL_COLUMN_FORMAT, OUTPUT_DATA_COLUMN_LIST);
    }

    protected JDBCDataModelTableElement getValue(DOMUIContext context, PipelineEntryElement element) {
      return element.getGlobalColumnFormat();
    }
  }

  private static class AncestorActivatedOperation extends AbstractDOMEditController.AbstractEditControllerOperation<PipelineEntryElement, Boolean> {
    /**
     * Activation of ancestors is derived by walking up the parent chain, so there is nothing to
     * store here.
     */
    protected List<String> setValue(DOMUIContext context, PipelineEntryElement element, Boolean value) {
      return Collections.emptyList();
    }

    protected Boolean getValue(DOMUIContext context, PipelineEntryElement element) {
      return element.isAncestorActivated();
    }
  }

  private static class DebugDataOperation extends AbstractDOMEditController.AbstractEditControllerOperation<PipelineEntryElement, SimpleTableReport> {
    protected List<String> setValue(DOMUIContext context, PipelineEntryElement element, SimpleTableReport value) {
      return Collections.emptyList();
    }

    protected SimpleTableReport getValue(DOMUIContext context, PipelineEntryElement element) {
      // The report is built anew on every read from the rows gathered by addDebugRow.
      return InternalScriptUtil.createDataRowListReport(context, element.getDebugDataRowList());
    }
  }

  private static class ShowDebugDataOperation extends AbstractDOMEditController.AbstractEditControllerOperation<PipelineEntryElement, Boolean> {
    protected List<String> setValue(DOMUIContext context, PipelineEntryElement element, Boolean value) {
      return Collections.emptyList();
    }

    protected Boolean getValue(DOMUIContext context, PipelineEntryElement element) {
      // True once at least one debug row has been captured; false again after clearDebugList or
      // after debug is switched off.
      return !element.getDebugDataRowList().isEmpty();
    }
  }
}
