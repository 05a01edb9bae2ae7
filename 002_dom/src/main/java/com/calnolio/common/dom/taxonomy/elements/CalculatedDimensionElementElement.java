/*
 * Node contract that joins dimension-element, identifiable and DOM-node behaviour, and adds
 * queries for calculation relevance and the elements it covers.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.DOMNode;

import java.util.List;

import ln.modeling.Identifiable;

public interface CalculatedDimensionElementElement extends DimensionElementElementInterface, Identifiable, DOMNode {

    boolean isCalculationRelevant();

    List<? extends DimensionElementElementInterface> getCalculatedRelevantElements();

}
