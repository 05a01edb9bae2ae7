/*
 * Moves the dashboard target to a given concept element and puts focus on its value component,
 * delegating entirely to the DOMDashboardTarget supplied at construction; the false argument is
 * passed through to setCurrentNode unchanged.
 */
package com.calnolio.common.dom.dashboard.widgets.helper.focus;

import com.calnolio.common.dom.dashboard.widgets.DOMDashboardTarget;
import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;

public class OriginalConceptElementFocusHelper {

  private final DOMDashboardTarget dashboardTarget;


  public OriginalConceptElementFocusHelper(DOMDashboardTarget dashboardTarget) {

    this.dashboardTarget = dashboardTarget;
  }

  public void setFocusAtOriginalConceptElementValue(ConceptElement nodeToFocus) {

    dashboardTarget.setCurrentNode(nodeToFocus, false, DefaultDOMDashboardTargetPanel.ComponentFocus.CONCEPT_ELEMENT_VALUE);
  }
}
