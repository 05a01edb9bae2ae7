/*
 * Configures the script XML migration to DOM version 2013.2: the constructor hands a default
 * new-data converter and the version to the base class, then registers the element converters.
 * Before conversion, initialize walks the script tree depth-first over DOMNode children. It sends
 * task elements to the task cache and input field or script table elements to the second cache, so
 * both caches are filled from the whole tree. The class-name constants used for this routing are
 * static and filled once when the class loads.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_9_2.PanelConverter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Script XML transformer for DOM version 2013.2 with its registered element converters.
 */
public class V2013_2_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {

  public V2013_2_ScriptXMLTransformer(){
    super(new DefaultNewDataElementConverter(), DOMVersion.V2013_2);

    addConverter(new ActionElementConverter());
    addConverter(new PanelConverter(PanelConverter.PreviousPanelType.Script));
    addConverter(new ScriptConverter(ScriptConverter.ConverterTarget.SCRIPT));
    addConverter(new StyleSheetClassConverter());
    addConverter(new V2013_2_InputElementConverter());
    addConverter(new V2013_2_ScriptTableElementConverter());

    addConverter(new DataTypeRootConverter());

    addConverter(new JDBCDataModelTableElementConverter());
    addConverter(new JDBCCreateTableElementConverter());
    addConverter(new ReportAndInsertAndLoadTransformerElementConverter());
    addConverter(new V2013_2_ColorPropertyConverter());
  }

  @Override
  protected void initialize(LNElement scriptRoot, @NotNull ScriptXMLTransformerContext context) {
    // Both caches are fetched from the context, and each recursive call fetches them again with
    // the same context.
    TaskElementCache taskCache = TaskElementCache.getTaskCache(context);
    InputFieldAndScriptTableElementCache inputFieldAndTableCache = InputFieldAndScriptTableElementCache.getCache(context);

    // Only children named DOMNode are visited. The subtrees of other children are not walked.
    for (LNElement child : (List<LNElement>) scriptRoot.getChildren("DOMNode")) {
      // Every DOMNode needs a classname attribute, because the else-branch calls equals on the
      // value.
      String className = (String) child.getAttributes().get("classname");

      // Task class names are checked first, and each node goes to at most one cache.
      if (taskElementClassNames.contains(className)) {
        taskCache.fillParameters(child);
      } else if(className.equals(INPUT_FIELD_CLASS_NAME) || className.equals(SCRIPT_TABLE_CLASS_NAME)) {
        inputFieldAndTableCache.fillMap(child);
      }
      // The recursion runs for every DOMNode, matched or not, so tasks nested under other nodes
      // are cached too.
      initialize(child, context);
    }
  }

  /**
   * Filled only by the static initializer below and only read afterwards.
   */
  private static final Set<String> taskElementClassNames = new HashSet<>();
  private static final String INPUT_FIELD_CLASS_NAME = "com.calnolio.dom.dashboard.elements.ui.InputFieldElement";
  /**
   * Same string as the class name V2013_2_ScriptTableElementConverter registers for.
   */
  private static final String SCRIPT_TABLE_CLASS_NAME = "com.calnolio.dom.script.elements.properties.ScriptTableElement";

  static {
    // Nodes with any of these class names have their parameters recorded in the task cache during
    // initialize.
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.JavaCodeTaskElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.timer.TimerStopElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.timer.TimerStartElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.OpenFileExternallyTaskElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.pipeline.PipelineElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.ClearFieldsAndTablesTaskElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.jdbc.JDBCExecuteStatementElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.jdbc.JDBCCreateTableElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.analysisservices.AnalysisServicesProcessDataModelElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.jdbc.JDBCCreateDataModelElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.OpenConnectionsTaskElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.CloseConnectionTaskElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.SendEMailTaskElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.analysisservices.AnalysisServicesCreateDataModelElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.analysisservices.AnalysisServicesCreateDatabaseElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.jdbc.JDBCDropTableElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.jdbc.JDBCTruncateTableElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.analysisservices.AnalysisServicesDeleteDatabaseElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.jdbc.JDBCCopyTableElement");
    taskElementClassNames.add("com.calnolio.dom.script.elements.tasks.jdbc.JDBCCopyDatabaseElement");
  }
}
