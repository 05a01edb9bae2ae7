/*
 * A job node in the task-management tree that asks for a database optimization run. It reports a
 * fixed German type name and the LOCKS_DATABASE job priority. Loading, saving and attribute
 * editing come from the database-related base classes. A shared static configuration lets new-node
 * menus create this job, and each instance holds its own edit controller, which adds nothing to
 * the inherited database-related controller.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class ImdbOptimizationJobElement extends AbstractDatabaseRelatedJobElement {

  final static DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION;
  private final static Data typeName = UIText.DE("Datenbankoptimierung durchführen");

  static {
    // This runs after typeName is assigned, because static initializers run in source order. If
    // typeName were declared below this block, the configuration would capture null as its label.
    NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(ImdbOptimizationJobElement.class, typeName, TASK_ELEMENT_SYMBOL);
  }

  private final DOMEditController editController = new ImdbOptimizationEditController(this);

  public ImdbOptimizationJobElement() {
    super();
  }

  public ImdbOptimizationJobElement(DOMImportExportHandler helper, LNElement elem) {
    super(helper, elem);
  }

  @Override
  public DOMEditController getEditController() {
    return editController;
  }

  @Override
  @NotNull
  protected Data doGetTypeName() {
    return typeName;
  }

  @Override
  @NotNull
  protected JobPriority getJobPriority() {
    return JobPriority.LOCKS_DATABASE;
  }

  static class ImdbOptimizationEditController
      extends DatabaseRelatedJobElementEditController<ImdbOptimizationJobElement> {

    ImdbOptimizationEditController(ImdbOptimizationJobElement element) {
      super(element);
    }
  }

}
