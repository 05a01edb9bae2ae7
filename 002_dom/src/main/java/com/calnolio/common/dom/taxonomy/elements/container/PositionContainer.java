package com.calnolio.common.dom.taxonomy.elements.container;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;

import java.util.Iterator;

import ln.xml.LNElement;

/** Overrides default implementation of {@link DefaultFieldContainer} for position fields. */
public class PositionContainer extends DefaultFieldContainer implements CalculatedContainer {

    private static final long serialVersionUID = 5646469311653753803L;

    /** Creates default Field Container. */
    public PositionContainer(ConceptElement conceptElement) {
        super(conceptElement);
    }

    /** Create a Field Container from given XML element (for import). */
    public PositionContainer(ConceptElement conceptElement, DOMImportExportHandler importHandler, LNElement xml) {
        super(conceptElement, importHandler, xml);
    }

    @Override
    public Iterator<AbstractDOMNode> getRelevantNodes() {
        // Only the concept's own children count, with non-sum concepts filtered out.
        return filterNonSumConcepts(getConceptElement().getChildren().iterator());
    }

    @Override
    public boolean isDrillDownActivated() {
        // Position fields never allow drill-down, regardless of any drill-down property value.
        return false;
    }

}
