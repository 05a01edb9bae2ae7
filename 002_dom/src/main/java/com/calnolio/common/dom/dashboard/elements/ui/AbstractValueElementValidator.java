/*
 * Validates the node picked in a detail-panel tree selection field. The picked node must differ
 * from the node being edited, must be an instance of one of the accepted classes, and must not
 * close a reference cycle when the edited node is a DashboardReferenceElement. Each failure throws
 * a SelectionException with a message. The factory methods fix the accepted class and the message
 * for input fields, script tables or general variables.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.DashboardReferenceElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueElement;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.util.circle.CircleNode;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class AbstractValueElementValidator extends DOMTreeSelectionField.AbstractValidator {

  private final DOMDPSectionModel dpSectionModel;

  /**
   * The accepted types from the constructor's varargs. A subclass of any listed class also passes,
   * and an empty array rejects every value.
   */
  private final Class<?>[] validClasses;

  private final Data errorMessage;

  public static AbstractValueElementValidator createForInputFieldElement(final DOMDPSectionModel model) {
    return new AbstractValueElementValidator(model, UIText.DE("Bitte wählen Sie ein Eingabefeld!"), FieldValueElement.class);
  }

  public static AbstractValueElementValidator createForScriptTableElement(final DOMDPSectionModel model) {
    return new AbstractValueElementValidator(model, UIText.DE("Bitte wählen Sie eine Tabelle!"), TableValueElement.class);
  }

  public static AbstractValueElementValidator createForVariable(final DOMDPSectionModel model) {
    return new AbstractValueElementValidator(model, UIText.DE("Bitte wählen Sie ein Feld oder eine Tabelle!"), ValueElement.class);
  }

  public static AbstractValueElementValidator createForVariable(final DOMDPSectionModel model, @NotNull final Data errorMessage) {
    // Same accepted class as the other createForVariable overload, but the caller supplies the
    // rejection message.
    return new AbstractValueElementValidator(model, errorMessage, ValueElement.class);
  }

  protected AbstractValueElementValidator(final DOMDPSectionModel model, @NotNull final Data errorMessage, final Class<?>... validClasses) {
    super();
    this.dpSectionModel = model;
    this.validClasses = validClasses;
    this.errorMessage = errorMessage;
  }

  @Override
  public void validateSelection(final TreeSelectionFieldTreePath treePath) throws SelectionException {

    // The last path component is the node the user actually picked.
    final Object value = treePath.getTreePath().getLastPathComponent();

    final AbstractDOMNode self = dpSectionModel.getCurrentNode();
    // The self-reference check runs first, so picking the edited node always reports this message,
    // even when its type would be accepted.
    if (self.equals(value)) {
      throw new SelectionException(UIText.DE("Das Element kann sich nicht auf sich selbst beziehen!"));
    }

    final Data errorMessage = getMessageFor(value);
    // NIL marks an accepted type; any other value is the message to report.
    if (!errorMessage.isNIL()) {
      throw new SelectionException(errorMessage);
    }

    // The cycle check runs only when the edited node is a reference element and the picked node is
    // a ValueElement.
    if (self instanceof DashboardReferenceElement && value instanceof ValueElement) {
      final DashboardReferenceElement referenceElement = (DashboardReferenceElement) self;

      final List<CircleNode> circleNodes = referenceElement.checkVariableReferenceForCircle((ValueElement) value);
      if (!circleNodes.isEmpty()) {
        // The message lists every node of the found cycle, joined by CollectionUtil into the %1
        // placeholder.
        final Data message =
            UIText.textDE("Zirkel gefunden: '%1'").param("%1", Text.safeValueOf(CollectionUtil.buildListString(circleNodes))).build();
        throw new SelectionException(message);
      }
    }
  }

  protected DOMDPSectionModel getDpSectionModel() {
    return dpSectionModel;
  }

  @NotNull
  private Data getMessageFor(final Object value) {
    boolean canValueOK = false;
    // The loop does not stop at the first match, but one match is enough to accept the value.
    for (final Class<?> validClass : validClasses) {
      if (validClass.isAssignableFrom(value.getClass())) {
        canValueOK = true;
      }
    }

    return canValueOK ? Text.NIL : errorMessage;
  }

}
