/*
 * Base for task nodes that control a TimerElement they reference. The reference is stored in XML
 * as the timer's element ID in the "timerElement" attribute. On import it is resolved through the
 * import handler's reference setter, not read directly. The node registers the timer as a
 * listened-to subject, so changes to the timer schedule revalidation of this node. If the timer
 * node is killed, the reference is cleared. Edits go through the EditController's "keyTimer"
 * operation into setTimerElement, which fires nodeChanged only when the value really changes.
 */
package com.calnolio.common.dom.script.elements.timer;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.tasks.AbstractTaskElement;
import com.calnolio.common.dom.script.elements.tasks.TaskElement;
import com.calnolio.common.dom.script.sections.timer.TimerControlDPSection;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractTimerControlElement extends TaskElement {

  private final EditController editController = new EditController(this);
  /**
   * Null when no timer is chosen, or when an imported reference has not been resolved yet.
   */
  private TimerElement timerElement;

  public AbstractTimerControlElement() {
  }

  public AbstractTimerControlElement(DOMImportExportHandler importExportHandler, LNElement element) {
    super(importExportHandler, element);
    // Called after super so the base element is built first. The timer itself is filled in later,
    // when the import handler resolves the ID.
    linkTimerReference(importExportHandler, element);
  }

  @Override
  public DOMEditController getEditController() {
    return editController;
  }

  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel,
                                         boolean tabbed, DOMGUIController.Mode panelMode,
                                         DOMGUIController.Options... options) {
    return new TimerControlDPSection(uiContext, sectionModel, panelMode, null, options);
  }

  @Override
  public void register(Set<DOMNodeListener.Subject> subjects) {
    super.register(subjects);
    // Listening to the timer is what makes subjectChanged fire when the timer changes.
    subjects.add(timerElement);
  }

  @Override
  public void subjectChanged(DOMExecutionContext executionContext, DOMNodeListener.Subject subject) {
    super.subjectChanged(executionContext, subject);
    if (subject == timerElement) {
      // Validation is scheduled rather than run here, so the check of the timer's task element
      // happens through the validation manager.
      executionContext.getNodeValidationManager().scheduleValidation(this);
    }
  }

  @Override
  public void nodeKilled(DOMExecutionContext executionContext, AbstractDOMNode killedNode, AbstractDOMNode parent) {
    super.nodeKilled(executionContext, killedNode, parent);
    if (killedNode == timerElement) {
      // Clearing through the setter fires nodeChanged and leaves the node failing validation with
      // the "choose a timer" message.
      setTimerElement(executionContext, null);
    }
  }

  @Override
  public void validateNode(List<Data> result) {
    super.validateNode(result);
    // Two separate failures: no timer at all, or a timer that has no task element.
    if (timerElement == null) {
      result.add(UIText.DE("Bitte wählen Sie einen Timer aus!"));
    }
    else if (!timerElement.hasTaskElement()) {
      result.add(UIText.DE("Bitte wählen Sie einen validen Timer aus!"));
    }
  }

  @Override
  protected void doFillXMLElement(LNElement element) {
    super.doFillXMLElement(element);
    // With no timer the attribute is left out, so on re-import linkTimerReference registers no
    // setter and the field stays null.
    if (timerElement != null) {
      element.setAttribute("timerElement", XMLUtil.toString(timerElement.getElementID()));
    }
  }

  TimerElement getTimerElement() {
    return timerElement;
  }

  private List<String> setTimerElement(DOMExecutionContext executionContext, @Nullable TimerElement element) {
    // An unchanged value returns an empty list and fires no nodeChanged. A change returns the
    // single key TIMER_ELEMENT, reporting which property the edit changed.
    if (!Util.equals(timerElement, element)) {
      timerElement = element;
      nodeChanged(executionContext);
      return Collections.singletonList(EditController.TIMER_ELEMENT);
    }
    return Collections.emptyList();
  }

  private void linkTimerReference(DOMImportExportHandler importExportHandler, LNElement element) {
    if (XMLUtil.containsAttribute(element, "timerElement")) {
      // The UUID read here goes to the import handler, which calls the setter with the matching
      // node.
      importExportHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(element, "timerElement"),
                                             new DOMImportExportHandler.DefaultReferenceSetter() {
                                               @Override
                                               public void setReference(DOMNode node) {
                                                 // Assigns the field directly, bypassing
                                                 // setTimerElement, so resolving the reference on
                                                 // import fires no nodeChanged. A referenced node of
                                                 // another type fails the cast.
                                                 timerElement = (TimerElement) node;
                                               }
                                             });
    }
  }

  /**
   * Connects the "keyTimer" edit key to this node's getter and setter for the timer.
   */
  private static class TimerElementOperation
          extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractTimerControlElement, TimerElement> {

    @Override
    protected List<String> setValue(DOMUIContext uiContext, AbstractTimerControlElement node, TimerElement value) {
      return node.setTimerElement(uiContext, value);
    }

    @Override
    protected TimerElement getValue(DOMUIContext uiContext, AbstractTimerControlElement node) {
      return node.getTimerElement();
    }
  }

  public static final class EditController
          extends AbstractTaskElement.AbstractTaskElementEditController<AbstractTimerControlElement> {

    /**
     * Key shared by the operation registration and the change list returned from setTimerElement.
     */
    public static final String TIMER_ELEMENT = "keyTimer";

    public EditController(AbstractTimerControlElement node) {
      super(node);

      registerEditControllerOperation(TIMER_ELEMENT, new TimerElementOperation());
    }
  }
}
