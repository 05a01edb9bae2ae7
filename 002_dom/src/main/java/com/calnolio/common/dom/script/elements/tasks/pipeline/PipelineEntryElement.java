package com.calnolio.common.dom.script.elements.tasks.pipeline;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.node.UpdatableDOMNode;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.script.elements.ActivatableElement;
import com.calnolio.common.dom.script.elements.ActivatableElementEditControllerOperation;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for all elements used in the {@link com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineElement PipelineElement}.
 * Moreover, the output data contract is modeled by this class.
 */
public abstract class PipelineEntryElement extends ScriptElement
  implements DOMNodeListener, ActivatableElement, UpdatableDOMNode {
  
  /**Enumeration of all modes describing the contract between 
   * the {@link com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineElement PipelineElement}
   * and its entries.
   */
  public enum OutputType {
    /** The output columns and datatypes are static. */
    FIXED,
    /** The output columns and datatypes are the same as of the input. */
    FIXED_EQUALS_INPUT, 
    /** The output columns and datatypes are dynamic and not equal to the input. */
    USER_DEFINED, 
    /** The output columns and datatypes are dynamic, but equal to a global column format */
    USER_DEFINED_GLOBAL_FORMAT,  
    /** The output columns and datatypes are dynamic and equal to the input. */
    USER_DEFINED_EQUALS_INPUT;
    
    /** True if output type is equal to one of the input variants */
    public boolean isEqualsInput() {
      return this.equals(FIXED_EQUALS_INPUT) || this.equals(USER_DEFINED_EQUALS_INPUT);
    }
    
    /** True if output type is USER_DEFINED_GLOBAL_FORMAT */
    public boolean isUseGlobalColumnFormat() {
      return this.equals(USER_DEFINED_GLOBAL_FORMAT);
    }
  }
  
  /**Meta data for the entry-output.
   */
  private ColumnMetaData outputMetaData = new ColumnMetaData();
  
  /**Reference to the global column format {@link com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement
   * JDBCDataModelTableElement}.
   */
  private JDBCDataModelTableElement globalColumnFormat = null;
  
  /**Mode of this entry contract.
   * @see OutputType
   */
  private OutputType outputType;

  /** Data row list for viewing debug data - non permanent! */
  private transient ScriptTable debugDataRowList = new ScriptTable();

  /** Number of output rows to view in debug table */
  private int debugRowCount = 0;

  /** True if debug mode is enabled, false otherwise */
  private boolean debugEnabled = false;


  /** True if this element shall be executed, false otherwise */
  protected boolean activated = true;

  /** Constructs a new PipelineEntryElement element of the given {@link OutputType}. */
  protected PipelineEntryElement(OutputType outputType) {
    this.outputType = outputType;
  }

  /**
   * Loads attributes and output meta data from XML; the global column format reference is only
   * resolved later through the handler's reference setter.
   */
  protected PipelineEntryElement(DOMImportExportHandler handler, LNElement element) {
    super(handler, element);
    loadFromXML(handler, element);
  }

  /**
   * Base symbol of the concrete entry; getSymbol adds the debug marker and the disabled look on
   * top of it.
   */
  protected abstract Symbol doGetSymbol();

  protected abstract <T extends PipelineEntryElement> UserActionList doGetUserActionList(T element, DOMExplorerDetailSection section);

  /**
   * Activated entries are drawn blue, deactivated ones (or ones under a deactivated ancestor)
   * gray.
   */
  public int getRowFormatID() {
    return isActivated() ? Resources.FORMAT_CONTENT_BLUE : Resources.FORMAT_CONTENT_GRAY;
  }

  @NotNull
  public final Symbol getSymbol() {
    // The debug bug overlay is applied first, so a disabled entry in debug mode shows both the bug
    // and the disabled look.
    Symbol symbol = doGetSymbol();
    if (isDebugEnabled()) {
      symbol = Symbol.createMultiSymbol(new Symbol[]{symbol, Symbol.BUG_16});
    }
    if (isActivated()) {
      return symbol;
    }
    return Symbol.createDisabledSymbol(symbol);
  }

  public boolean isActivated() {
    // An entry counts as active only if its own flag is set and every ancestor is active, so
    // deactivating a parent deactivates all its entries.
    return activated && isAncestorActivated();
  }

  public boolean validationPossible() {
    // Deactivated entries are skipped by validation.
    return super.validationPossible() && isActivated();
  }

  public final boolean isAncestorActivated() {
    AbstractDOMNode parent = getParent();
    // The parent is cast to ActivatableElement unchecked; any parent of an entry must implement it
    // or this throws ClassCastException.
    return parent == null || ((ActivatableElement)parent).isActivated();
  }

  public void setActivated(DOMUIContext context, boolean activated) {
    if (this.activated != activated) {
      this.activated = activated;
      // The section structure is refreshed as well, because activation changes how this entry and
      // its children are shown.
      nodeChanged(context);
      context.getCurrentDOMSection().structureChanged(true);
    }
  }
  
  public void implicitActivationChanged(DOMExecutionContext context) {}
  
  
  /** Meta data for entry output */
  public ColumnMetaData getOutputMetaData() {
    return outputMetaData;
  }
  
  /** Output type for this entry */
  public final OutputType getOutputType() {
    return outputType;
  }

  /**
   * Sets entry meta data for the output. Updates the dependencies following this entry automatically.
   * @param context If context is <code>null</code> the node won't be marked as changed (e.g. DOM Loading phase)
   * @param metaData Value to set
   */
  public void setOutputMetaData(@Nullable DOMExecutionContext context, ColumnMetaData metaData) {
    // The value is stored as a copy, so later changes to the caller's object do not reach this
    // entry; equal values are ignored and cause no update cascade.
    if (!Util.equals(outputMetaData, metaData)) {
      outputMetaData = metaData.createCopy();
      // Propagates the new output to this entry and every following sibling before the node is
      // marked changed.
      updateOutput(context);
      // A null context (XML loading) or a detached entry only stores the value and does not mark
      // the node changed.
      if (context != null && getParent() != null) {
        nodeChanged(context);
      }
    }
  }

  /** Sets the output type of this entry - update all dependencies/listeners as needed. */
  public List<String> setOutputType(DOMExecutionContext context, OutputType outputType) {
    if (!Util.equals(this.outputType, outputType)) {
      List<String> propertiesAffected = new ArrayList<String>();

      this.outputType = outputType;
      propertiesAffected.add("outputType");
      // The column list property is inserted at index 0 so that it comes first in the returned
      // list of affected properties.
      final int outputColumnIndex = 0;
      final String outputColumnProperty = "outputDataColumnList";
      if (outputType.isUseGlobalColumnFormat()) {
        // With no global format chosen yet, the first data model table of the script is picked as
        // default; with no tables the reference stays null and the output is left unchanged.
        if (globalColumnFormat == null) {
          List<JDBCDataModelTableElement> tables = new ArrayList<JDBCDataModelTableElement>();
          if (getScript() != null) {
            tables.addAll(getScript().getAllDataModelTableElements());
          }
          if (tables.isEmpty()) {
            setGlobalColumnFormat(context, null);
          } else {
            setGlobalColumnFormat(context, tables.get(0));
            propertiesAffected.add(outputColumnIndex, outputColumnProperty);
          }
          propertiesAffected.add("globalColumnFormat");
        } else {
          // A format already set is reapplied so the output meta data matches it again.
          setOutputMetaData(context, globalColumnFormat.getColumnMetaData());
          propertiesAffected.add(outputColumnIndex, outputColumnProperty);
        }
      } else {
        // Leaving the global-format mode drops the reference, but the output columns copied from
        // it remain.
        setGlobalColumnFormat(context, null);
        propertiesAffected.add("globalColumnFormat");
        if (outputType == OutputType.USER_DEFINED) {
          boolean updateOutputColumn = false;
          // In USER_DEFINED mode every output column is reset to take its value from the input;
          // the column list is reported only if at least one column changed.
          for (ColumnConfiguration column : outputMetaData.getColumnList()) {
            ValueSourceConfiguration config = column.getValueSourceConfiguration();
            if (config.getValueSource() != ValueSourceCapable.ValueSource.Input) {
              updateOutputColumn = true;
              column.setValueSourceConfiguration(ValueSourceConfiguration.create(ValueSourceCapable.ValueSource.Input));
            }
          }
          if (updateOutputColumn) {
            propertiesAffected.add(outputColumnIndex, outputColumnProperty);
          }
        }
      }
      nodeChanged(context);
      return propertiesAffected;
    } else {
      // Returns an empty immutable list when the type is unchanged; no listeners are notified.
      return Collections.emptyList();
    }
  }
  
  /**Sets the reference to the global column format {@link ScriptElement}, 
   * which provides meta structure information for the output of this entry.
   */
  public final void setGlobalColumnFormat(DOMExecutionContext context, @Nullable JDBCDataModelTableElement globalColumnFormat) {
    if (!Util.equals(this.globalColumnFormat, globalColumnFormat)) {
      this.globalColumnFormat = globalColumnFormat;
      if (globalColumnFormat != null) {
        // Setting null keeps the current output meta data; only a non-null format overwrites it.
        setOutputMetaData(context, globalColumnFormat.getColumnMetaData());
      }

      nodeChanged(context);
      // The listener manager is told because the subjects this entry depends on (see register)
      // have changed.
      context.getDOMListenerManager().listenerModified(this);
    }
  }

  public final boolean isDebugEnabled() {
    return debugEnabled;
  }

  public List<String> setDebugEnabled(DOMUIContext context, boolean debugEnabled) {
    if (!Util.equals(this.debugEnabled, debugEnabled)) {
      List<String> propertiesAffected = new ArrayList<String>();

      this.debugEnabled = debugEnabled;
      // Turning debug on resets the row count to 500; turning it off sets it to 0 and drops
      // collected debug rows.
      debugRowCount = this.debugEnabled ? 500 : 0;
      propertiesAffected.add("isDebug");
      propertiesAffected.add("debugRowCount");
      if (!isDebugEnabled()) {
        debugDataRowList.clear();
        propertiesAffected.add("debugData");
      }
      nodeChanged(context);
      return propertiesAffected;
    } else {
      return Collections.emptyList();
    }
  }

  public final int getDebugRowCount() {
    return debugRowCount;
  }

  public void setDebugRowCount(DOMUIContext context, FormattedNumber debugRowCount) {
    // A null number is ignored.
    if (debugRowCount != null &&
            !Util.equals(this.debugRowCount, debugRowCount.intValue())) {
      this.debugRowCount = debugRowCount.intValue();
      nodeChanged(context);
    }
  }

  /**Returns the reference to the global column format {@link ScriptElement}, 
   * which provides meta structure information for the output of this entry.
   */
  public final JDBCDataModelTableElement getGlobalColumnFormat() {
    return globalColumnFormat;
  }

  public final void addDebugRow(int index, InputDataRow dataRow) {
    // debugDataRowList is transient and may be missing
    if(debugDataRowList == null) {
      debugDataRowList = new ScriptTable();
    }
    // The table takes its meta data from the first row added; later rows are assumed to share it.
    if (debugDataRowList.isEmpty()) {
      debugDataRowList.setMetaData(dataRow.getMetaData());
    }
    debugDataRowList.add(index, dataRow);
  }

  /** return debugDataRowList */
  public ScriptTable getDebugDataRowList() {
    return debugDataRowList;
  }

  public void clearDebugList() {
    debugDataRowList.clear();
  }

  /** Validates the output of this node.
  */
  public void validateNode(List<Data> errorList) {
    ColumnMetaData metaData = getOutputMetaData();
    // An empty output is an error only for entries that are not last and whose output is not
    // defined as equal to their input.
    if (metaData != null && metaData.getColumnCount() == 0) {
      AbstractDOMNode parent = getParent();
      if (parent != null) {
        List<AbstractDOMNode> cL = parent.getChildren();
        int thisIndex = cL.indexOf(this);
        if (thisIndex < cL.size() - 1) { // last input (=output) validated later
          // check if this output is equals input
          if (!getOutputType().isEqualsInput()) {
            errorList.add(UIText.DE("Bitte f\u00fcgen Sie der Ausgabe mindestens eine Spalte hinzu!"));
          }
        }
      }
    }
  }

  /**Listener feedback for deleted nodes within the DOM.
   * If the global column format has been deleted, the output meta data is reset.
   */
  public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent) {
    // If the referenced global format is deleted, the reference is dropped and the output is reset
    // to empty columns.
    if (Util.equals(killedNode, globalColumnFormat)) {
      globalColumnFormat = null;
      setOutputMetaData(context, ColumnMetaData.EMPTY);
    }
    // Column meta data may reference the killed node; if it changed, the change is passed on down
    // the pipeline.
    if (outputMetaData.nodeKilled(killedNode)) {
      updateOutput(context);
    }

    context.getNodeValidationManager().scheduleValidation(this);
  }
  
  /**
   *If a dependent node has changed, sync again. 
   */
  public void subjectChanged(DOMExecutionContext context, Subject subject) {
    if (Util.equals(subject, globalColumnFormat)) {
      // Changes in the global format are copied into this entry's output.
      setOutputMetaData(context, globalColumnFormat.getColumnMetaData());
    }
    
    context.getNodeValidationManager().scheduleValidation(this);
  }
  
  /**
   * Registers all Subjects this element depends on, one of the subjects is column meta data, the other the global column format.
   */
  public void register(Set<Subject> subjects) {
    // The global format may be null and is still added to the subject set.
    subjects.add(globalColumnFormat);
    outputMetaData.register(subjects);
  }

  public final List<String> getUpdatablePropertiesList() {
    // Debug state and debug data are the properties refreshed on update.
    return Arrays.asList("isDebug", "debugData");
  }

  /**Evaluates the given expression if possible.
   * Returns the evaluated string via the pipeline or the script, the original string
   * otherwise.
   */
  public String replace(String expression) {
    PipelineElement pipelineElement = getPipelineElement();
    if (pipelineElement != null) {
      return pipelineElement.replace(expression);
    } else if (getScript() != null) {
      return getScript().replace(expression);
    } else {
      return expression;
    }
  }
  
  /**Evaluates the given expression if possible.
   * Returns the evaluated string via the pipeline or the script, the original string
   * otherwise. For element specific implementations see {@link com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineElement#replace(String, ScriptExecutionContext)}
   */
  public String replace(String expression, @Nullable ScriptExecutionContext scriptExecutionContext) {
    // Without an execution context, evaluation falls back to the context-free variant.
    if (scriptExecutionContext == null) {
      return replace(expression);
    } else {
      PipelineElement pipelineElement = getPipelineElement();
      if (pipelineElement != null) {
        return pipelineElement.replace(expression, scriptExecutionContext);
      } else if (getScript() != null) {
        // Outside a pipeline the script evaluates without the execution context.
        return getScript().replace(expression);
      } else {
        return expression;
      }
    }
  }
  
  /**Retrieves the pipeline parent element.
   */
  public final PipelineElement getPipelineElement() {
    AbstractDOMNode parent = getParent();
    // Walks up through all ancestors, so the pipeline need not be the direct parent.
    while (parent != null) {
      if (parent instanceof PipelineElement) {
        return (PipelineElement)parent;
      } else {
        parent = parent.getParent();
      }
    }
    return null;
  }

  /**Updates this entry and all following entries with the output (of this entry)*/
  public final void updateOutput(DOMExecutionContext context) {
    // Recursive cascade: each entry updates its own config, then the next sibling, until the last
    // child. Every sibling after this one must be a PipelineEntryElement or the cast fails.
    updateConfig(context);
    AbstractDOMNode parent = getParent();
    if (parent != null) {
      int nextElementIndex = parent.getChildren().indexOf(this) + 1;
      if (nextElementIndex < parent.getChildren().size()) {
        ((PipelineEntryElement)parent.getChildren().get(nextElementIndex)).updateOutput(context);
      }
    }
  }

  /**Updates this execution node's input and output data contract according to the global
   * and previous node.
   */
  protected abstract void updateConfig(DOMExecutionContext context);

  /**Shall be invoked if the parent of this node has been changed. Set default 
   * data, container etc.
   */
  @SuppressWarnings("unchecked")
  protected void parentChanged(DOMExecutionContext context, AbstractDOMNode oldParent, AbstractDOMNode newParent) {
    super.parentChanged(context, oldParent, newParent);
    // Setup only happens once the entry belongs to a script.
    if (getScript() != null) {
      if (getOutputType().isEqualsInput() &&
          (this instanceof TransformerElement)) {
        // For input-equal transformers the output is copied from the input meta data.
        ColumnMetaData metaData = ((TransformerElement)this).getInputMetaData();
        if (metaData != null) {
          setOutputMetaData(context, metaData);
        }
      }
      if (getOutputType().isUseGlobalColumnFormat() &&
          outputMetaData.getColumnCount() == 0) {
        // Re-setting the current type has no effect because setOutputType ignores equal values;
        // the default global format is therefore not picked here.
        setOutputType(context, getOutputType());
      }

      int myIndex = newParent.getChildren().indexOf(this);
      if (myIndex > 0) {
        // The predecessor is told to re-register because its relation to the following entry has
        // changed.
        DOMNodeListener predecessor = (DOMNodeListener)newParent.getChildren().get(myIndex-1);
        context.getDOMListenerManager().listenerModified(predecessor);
      }
      nodeChanged(context);
    }
  }

  protected void doFillXMLElement(LNElement lnElement) {
    lnElement.setAttribute("outputType", XMLUtil.toString(outputType.name()));
    lnElement.setAttribute("isDebugEnabled", XMLUtil.toString(debugEnabled));
    lnElement.setAttribute("debugRowCount", XMLUtil.toString(debugRowCount));

    // The global format ID is written only in global-format mode, so a stale reference in another
    // mode is not saved.
    if (outputType.isUseGlobalColumnFormat() && globalColumnFormat != null) {
      lnElement.setAttribute("globalColumnFormatID", XMLUtil.toString(globalColumnFormat.getElementID()));
    }

    lnElement.addChild(getOutputMetaData().getXMLElement("OutputMetaData"));

    lnElement.setAttribute("activated", XMLUtil.toString(activated));
  }

  /**
   * Syncs the output meta data.
   * @param context User Context
   */
  /* package */ void syncOutputMetaData(DOMUIContext context) {
    getOutputMetaData().syncColumnData();
    nodeChanged(context);
  }

  //================================================================================================================
  // private
  //================================================================================================================

  private void loadFromXML(DOMImportExportHandler handler, LNElement lnElement) {
    // Throws if outputType is missing or not an enum name.
    outputType = OutputType.valueOf(XMLUtil.getString(lnElement, "outputType"));
    debugEnabled = XMLUtil.getBoolean(lnElement, "isDebugEnabled", false);
    debugRowCount = XMLUtil.getInteger(lnElement, "debugRowCount");

    UUID globalColumnFormatID = XMLUtil.getUUIDOrNull(lnElement, "globalColumnFormatID");
    if (globalColumnFormatID != null) {
      // The referenced table may be loaded after this element, so the reference is set later; if
      // it cannot be found the output meta data is cleared.
      handler.addReferenceSetter(globalColumnFormatID, new DOMImportExportHandler.ReferenceSetter() {
        public void setReference(DOMNode node) {
          globalColumnFormat = (JDBCDataModelTableElement) node;
        }

        public void referenceNotFound() {
          outputMetaData = new ColumnMetaData();
        }
      });
    }
    // This assignment comes after the reference setter is registered; a referenceNotFound callback
    // that runs later replaces this loaded meta data with an empty one.
    outputMetaData = new ColumnMetaData(handler, lnElement.getChild("OutputMetaData"));
    handler.getDOMExecutionContext().getDOMListenerManager().listenerModified(this);
    activated = XMLUtil.getBoolean(lnElement, "activated", true);
  }

  //================================================================================================================
  // inner classes
  //================================================================================================================

  public static class PipelineEntryElementEditController<T extends PipelineEntryElement> extends AbstractDOMEditController<T> {

    public PipelineEntryElementEditController(T element) {
      super(element);
      // Registers the activation operations and the pipeline entry operations with this
      // controller.
      ActivatableElementEditControllerOperation.registerEditControllerOperation(element, this);
      PipelineEntryElementEditControllerOperations.registerEditControllerOperations(element, this);
    }

    protected UserActionList doGetUserActionList(T element, DOMExplorerDetailSection section) {
      return element.doGetUserActionList(element, section);
    }

    public boolean isDetailPerspectiveSupported(String perspectiveKey) {
      // Adds the debug perspective to the ones the superclass supports.
      return "Key_DebugPerspective".equals(perspectiveKey) ||
      super.isDetailPerspectiveSupported(perspectiveKey);
    }
  }
}
