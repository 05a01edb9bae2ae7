/*
 * Script node for the "delete RQL resource" task: it holds the RQL connection, the list of
 * resources to delete and the suppress-errors flag inherited from
 * AbstractDeleteElementTaskElement. It builds a DeleteResourceTask to run them and a
 * DeleteResourceTaskElementDPSection to edit them. It also supplies the node's label, icon and
 * edit controller, and marks DOMVersion.V2014_02 as the least version the node is available in.
 */
package com.calnolio.common.dom.script.elements.tasks.res;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.connections.CalnoLioRQLConnectionElement;
import com.calnolio.common.dom.script.elements.tasks.Task;
import com.calnolio.common.dom.script.sections.tasks.AbstractDeleteElementTaskElement;
import com.calnolio.common.dom.script.sections.tasks.res.DeleteResourceTaskElementDPSection;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class DeleteResourceTaskElement extends AbstractDeleteElementTaskElement {

  /**
   * Template for creating new nodes of this type. It uses the same cascading icon as doGetSymbol
   * and is tied to the FeaturePreviewKey.SCRIPT_REST preview key.
   */
  public static final DOMUserActions.NewNodeConfiguration<DeleteResourceTaskElement> NEW_NODE_CONFIGURATION =
          new DOMUserActions.NewNodeConfiguration<>(DeleteResourceTaskElement.class, UIText.DE("Löschen"),
                  Symbol.createCascadingSymbol(new Symbol[] {Symbol.TEXTAREA_16, Symbol.SMALL_DELETE_16}),
                  FeaturePreviewKey.SCRIPT_REST);

  /**
   * Stays null until getEditController first asks for it.
   */
  private DOMEditController editController = null;

  public DeleteResourceTaskElement() {
    super();
  }

  public DeleteResourceTaskElement(DOMImportExportHandler importHandler, LNElement element) {
    super(importHandler, element);
  }

  @Override
  public DOMEditController getEditController() {
    // The controller is created once, on first request, and reused afterwards. Nothing
    // synchronizes this check, so concurrent first calls could each build one.
    if (this.editController == null) {
      editController = new DeleteElementEditController<>(this);
    }
    return editController;
  }

  @Override
  @NotNull
  public Data getTypeName() {
    return UIText.DE("RQL-Ressource löschen");
  }

  @Override
  public CalnoLioRQLConnectionElement getConnectionElement() {
    // The cast assumes the connection stored on this node is an RQL connection; any other type
    // fails with ClassCastException.
    return (CalnoLioRQLConnectionElement)super.getConnectionElement();
  }

  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode panelMode, DOMGUIController.Options... options) {
    return new DeleteResourceTaskElementDPSection(uiContext, sectionModel, panelMode, options);
  }

  @Override
  protected Task doCreateTask(ProcessLogger processLogger, ClassLoader classLoader) throws ScriptExecutionException {
    // Each call returns a new task bound to this element, so the task reads the element's current
    // settings when it runs.
    return new DeleteResourceTask(processLogger, this);
  }

  @Override
  protected Symbol doGetSymbol() {
    // Must stay in step with the icon given in NEW_NODE_CONFIGURATION, so created nodes and
    // existing nodes look the same.
    return Symbol.createCascadingSymbol(new Symbol[] {Symbol.TEXTAREA_16, Symbol.SMALL_DELETE_16});
  }

  @Override
  protected DOMVersion doGetLeastAvailableElementVersion() {
    return DOMVersion.V2014_02;
  }
}
