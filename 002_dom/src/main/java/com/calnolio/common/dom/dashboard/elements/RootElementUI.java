/*
 * Root folder of a dashboard's UI tree that holds two optional task references, the before-show
 * and after-hide actions. They are written to XML as element IDs and, on import, resolved through
 * reference setters registered with the import handler. The same IDs are also handed to the first
 * child scene flagged as first in root. Edits go through an EditController whose operations call
 * private setters that fire nodeChanged only on a real change, and nodeKilled clears a reference
 * once its target is removed.
 */
package com.calnolio.common.dom.dashboard.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.dashboard.sections.detailPanels.ui.RootElementUIDPSection;
import com.calnolio.common.dom.dashboard.widgets.DashboardUtil;
import com.calnolio.common.dom.script.elements.ScriptRootElementUI;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public class RootElementUI extends ScriptRootElementUI {

  private EditController editController;

  /**
   * Null while no action is chosen; stored under the XML attribute beforeShowActionElement, added
   * to the subjects in register and cleared in nodeKilled.
   */
  private TaskableElement beforeShowAction;

  /**
   * Same lifecycle as beforeShowAction, stored under the XML attribute afterHideActionElement.
   */
  private TaskableElement afterHideAction;

  public RootElementUI() {
  }

  public RootElementUI(DOMImportExportHandler importHandler, LNElement element) {
    super(importHandler, element);
    // Runs after the superclass constructor, so the children already present at that point are
    // what initSceneReferences searches for the first scene.
    readReferenceSetters(importHandler, element);
  }

  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext context, final DOMDPSectionModel model,
      boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
    return new RootElementUIDPSection(context, model, mode);
  }


  @Override
  protected DOMVersion doGetLeastAvailableVersion() {
    return DOMVersion.V2013_2;
  }

  @Override
  public Iterator<DashboardComponentElement> getDashboardComponentIterator() {
    // Unwraps the child components through DashboardUtil, not by returning getChildren directly.
    return DashboardUtil.unwrapChildComponents(this);
  }

  @Override
  public void nodeKilled(DOMExecutionContext context, AbstractDOMNode removedNode, AbstractDOMNode parent) {
    super.nodeKilled(context, removedNode, parent);

    // The two references are checked separately, so a task used for both actions clears both and
    // fires nodeChanged twice; an unset reference never equals the removed node.
    if (removedNode.equals(beforeShowAction)) {
      beforeShowAction = null;
      nodeChanged(context);
    }

    if (removedNode.equals(afterHideAction)) {
      afterHideAction = null;
      nodeChanged(context);
    }
  }

  @Override
  public void register(Set<DOMNodeListener.Subject> refs) {
    super.register(refs);
    // Both references are added to the subjects collected by the superclass even when they are
    // null.
    refs.add(beforeShowAction);
    refs.add(afterHideAction);
  }

  @Override
  protected void doFillXMLElement(LNElement xmlElement) {
    super.doFillXMLElement(xmlElement);

    // An unset action writes no attribute, and readReferenceSetters then finds no ID for it, so
    // the action stays unset after a save and reload.
    if (beforeShowAction != null) {
      xmlElement.setAttribute("beforeShowActionElement", XMLUtil.toString(beforeShowAction.getElementID()));
    }
    if (afterHideAction != null) {
      xmlElement.setAttribute("afterHideActionElement", XMLUtil.toString(afterHideAction.getElementID()));
    }
  }

  @Nullable
  public TaskableElement getAfterHideAction() {
    return afterHideAction;
  }

  @Nullable
  public TaskableElement getBeforeShowAction() {
    return beforeShowAction;
  }

  @Override
  protected DOMEditController createEditController() {
    return new EditController(this);
  }

  /**
   * For each attribute present, registers a setter that stores the resolved TaskableElement in its
   * field; the field stays null until the handler calls that setter.
   */
  private void readReferenceSetters(DOMImportExportHandler importHandler, LNElement element) {
    UUID beforeShowActionRef = XMLUtil.getUUIDOrNull(element, "beforeShowActionElement");
    if (beforeShowActionRef != null) {
      importHandler.addReferenceSetter(beforeShowActionRef, new DOMImportExportHandler.DefaultReferenceSetter<TaskableElement>() {
        @Override
        public void setReference(TaskableElement element) {
          beforeShowAction = element;
        }
      });
    }

    UUID afterHideActionRef = XMLUtil.getUUIDOrNull(element, "afterHideActionElement");
    if (afterHideActionRef != null) {
      importHandler.addReferenceSetter(afterHideActionRef, new DOMImportExportHandler.DefaultReferenceSetter<TaskableElement>() {
        @Override
        public void setReference(TaskableElement element) {
          afterHideAction = element;
        }
      });
    }

    // The same two IDs are also passed on to the first scene.
    initSceneReferences(importHandler, element);
  }

  private void initSceneReferences(DOMImportExportHandler importHandler, LNElement element) {
    // Registers scene setters only for the first child that is a SceneElement reporting
    // isFirstSceneInRoot; the break stops there, and without such a scene nothing is registered.
    for (AbstractDOMNode abstractDOMNode : getChildren()) {

      if (!(abstractDOMNode instanceof SceneElement) || !((SceneElement) abstractDOMNode).isFirstSceneInRoot()) {
        continue;
      }


      // Final so the anonymous setters below can capture it.
      final SceneElement scene = (SceneElement) abstractDOMNode; // First scene

      // Reads the same attributes as readReferenceSetters, so each ID gets two setters: one for
      // this node's field and one for the scene's activity task configuration.
      UUID beforeShowActionRef = XMLUtil.getUUIDOrNull(element, "beforeShowActionElement");
      if (beforeShowActionRef != null) {
        importHandler.addReferenceSetter(beforeShowActionRef, new DOMImportExportHandler.DefaultReferenceSetter<TaskableElement>() {
          @Override
          public void setReference(TaskableElement element) {
            scene.getActivityTaskConfiguration().initBeforeShowAction(element, true);
          }
        });
      }

      UUID afterHideActionRef = XMLUtil.getUUIDOrNull(element, "afterHideActionElement");
      if (afterHideActionRef != null) {
        importHandler.addReferenceSetter(afterHideActionRef, new DOMImportExportHandler.DefaultReferenceSetter<TaskableElement>() {
          @Override
          public void setReference(TaskableElement element) {
            scene.getActivityTaskConfiguration().initAfterHideAction(element, true);
          }
        });
      }

      break;
    }
  }

  /**
   * nodeChanged fires only when Util.equals reports a different task, so setting the current
   * action again causes no notification.
   */
  private void setBeforeShowAction(DOMUIContext context, TaskableElement newBeforeShowAction) {
    if (!Util.equals(beforeShowAction, newBeforeShowAction)) {
      beforeShowAction = newBeforeShowAction;
      nodeChanged(context);
    }
  }

  /**
   * Follows the same change-only rule as setBeforeShowAction.
   */
  private void setAfterHideAction(DOMUIContext context, TaskableElement newAfterHideAction) {
    if (!Util.equals(afterHideAction, newAfterHideAction)) {
      afterHideAction = newAfterHideAction;
      nodeChanged(context);
    }
  }

  /**
   * Stateless operation shared through INSTANCE; setValue delegates to the private setter and
   * reports BEFORE_SHOW_ACTION as the changed key.
   */
  private static class BeforeShowActionOperation extends AbstractDOMEditController.AbstractEditControllerOperation<RootElementUI, TaskableElement> {
    static final AbstractDOMEditController.EditControllerOperation INSTANCE = new BeforeShowActionOperation();

    @Override
    public List<String> setValue(DOMUIContext context, RootElementUI abstractDOMNode, TaskableElement value) {
      abstractDOMNode.setBeforeShowAction(context, value);
      return Collections.singletonList(EditController.BEFORE_SHOW_ACTION);
    }

    @Override
    public TaskableElement getValue(DOMUIContext context, RootElementUI abstractDOMNode) {
      return abstractDOMNode.getBeforeShowAction();
    }
  }

  /**
   * Counterpart of BeforeShowActionOperation for the after-hide action, reporting
   * AFTER_HIDE_ACTION.
   */
  private static class AfterHideActionOperation extends AbstractDOMEditController.AbstractEditControllerOperation<RootElementUI, TaskableElement> {
    static final AbstractDOMEditController.EditControllerOperation INSTANCE = new AfterHideActionOperation();

    @Override
    public List<String> setValue(DOMUIContext context, RootElementUI abstractDOMNode, TaskableElement value) {
      abstractDOMNode.setAfterHideAction(context, value);
      return Collections.singletonList(EditController.AFTER_HIDE_ACTION);
    }

    @Override
    public TaskableElement getValue(DOMUIContext context, RootElementUI abstractDOMNode) {
      return abstractDOMNode.getAfterHideAction();
    }
  }

  /**
   * Adds the keys BEFORE_SHOW_ACTION and AFTER_HIDE_ACTION to the root folder defaults; the
   * private setters are called only by the operations registered under these keys.
   */
  public static class EditController extends AbstractDOMRootFolderNode.DefaultDOMRootFolderEditController<RootElementUI> {
    public static final String BEFORE_SHOW_ACTION = "keyBeforeShowAction";
    public static final String AFTER_HIDE_ACTION = "keyAfterHideAction";

    public EditController(RootElementUI node) {
      super(node);

      registerEditControllerOperation(BEFORE_SHOW_ACTION, BeforeShowActionOperation.INSTANCE);
      registerEditControllerOperation(AFTER_HIDE_ACTION, AfterHideActionOperation.INSTANCE);
    }
  }
}
