/*
 * Task node whose task, when run, passes a FileOperationContext to DownloadFileOperation. As with
 * the other binary file nodes, AbstractBinaryFileTaskNode holds the references and handles saving
 * and validation, while this class names its node ID, its tabs and its operation. Both
 * constructors defer entirely to the base class, one for new nodes and one for imported
 * properties.
 */
package com.calnolio.common.ide.nodes.tasks.file;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.DownloadFileOperation;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.FileOperationContext;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class SaveFileTaskNode extends AbstractBinaryFileTaskNode {

  public SaveFileTaskNode(IDEContext context, NewNodeConfigurationContainer newNodeConfContainer) {
    super(context, newNodeConfContainer);
  }

  public SaveFileTaskNode(ImportHandler importHandler, Map<String, Data> properties) {
    super(importHandler, properties);
  }

  /**
   * Calls the base registration first, then binds the three standard task tabs to this node's ID.
   */
  public static void initEditControllerProperties() {
    AbstractBinaryFileTaskNode.initEditControllerProperties();

    IDENodeEditController.registerTabMetaInfos(
        IDENodeMetaInfo.NODE_ID_SAVE_FILE_TASK_NODE,
        BasicRowBuilderTaskConfigurationTab.TAB_META_INFO,
        AdvancedTaskConfigurationTab.TAB_META_INFO,
        IDEDescriptionTab.TAB_META_INFO
    );
  }

  @Override
  public @NotNull Task createTask(IDEExecutionContext context, ProcessLogger processLogger, ClassLoader classLoader) {

    // A fresh task is built per call; its doExecute only forwards the context it receives to the
    // download operation.
    return new AbstractBinaryFileTask(processLogger, this) {

      @Override
      protected void doExecute(IDEExecutionContext context, FileOperationContext operationContext) {
        DownloadFileOperation.execute(operationContext);
      }
    };

  }

  @Override
  public NodeID getNodeMetaInfoID() {
    // Must match the ID registered in initEditControllerProperties, since that is how this node
    // type's tabs are looked up.
    return IDENodeMetaInfo.NODE_ID_SAVE_FILE_TASK_NODE;
  }
}
