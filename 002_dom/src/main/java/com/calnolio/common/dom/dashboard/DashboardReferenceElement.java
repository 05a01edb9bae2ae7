package com.calnolio.common.dom.dashboard;

import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.properties.ValueElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.lisa.util.circle.CircleNode;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A dashboard element that value elements can reference; it is also a circle node and a listener
 * subject, so reference cycles can be detected and changes propagated to referencing nodes.
 */
public interface DashboardReferenceElement extends DOMNode, CircleNode, DOMNodeListener.Subject {

  /**
   * Returns the current valuesource configuration of the element.
   */
  @NotNull
  ValueSourceConfiguration getValueSourceConfiguration();

  /**
   * Checks whether letting the given value element reference this DashboardReferenceElement would cause a circle.
   *
   * @param element The target value element.
   * @return A list of CircleNodes that cause a circle if element is changed to reference to this
   * DashboardReferenceElement.
   */
  List<CircleNode> checkVariableReferenceForCircle(ValueElement element);
}
