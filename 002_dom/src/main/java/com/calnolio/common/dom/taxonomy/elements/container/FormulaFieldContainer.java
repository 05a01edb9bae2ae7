/*
 * Extends the default field container with formula support. The model keys "keyFormula" and
 * "keyVariableHolder", validation, relevant nodes, cube-context updates and formula XML are all
 * handed to a FormulaContainer that this object owns. A flag for highlighting formula results is
 * kept here. On import, the superclass reads its attributes first, and then the formula container
 * and the flag are built from the same XML element. fillXMLElement writes in the same order:
 * superclass attributes, then formula data, then highlightFormulaResult.
 */
package com.calnolio.common.dom.taxonomy.elements.container;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaContainerHolder;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/** {@link DefaultFieldContainer} supporting formula views. */
public class FormulaFieldContainer extends DefaultFieldContainer implements FormulaContainerHolder, CalculatedContainer {

    private static final long serialVersionUID = -3065267402974153015L;

    /** Contains formula definition and is responsible for formula interpretation. */
    private FormulaContainer formulaContainer;

    /** True, if formula results should have custom styling. */
    private boolean highlightFormula;

    /** Creates default formula container. */
    public FormulaFieldContainer(ConceptElement conceptElement) {
        super(conceptElement);
        // Passes this container as the owner. The import constructor does not use this line; it
        // builds the formula container from XML in initFromXml instead.
        formulaContainer = new FormulaContainer(this);
    }

    /** Create a formula container from given XML element (for import). */
    public FormulaFieldContainer(ConceptElement conceptElement, DOMImportExportHandler importHandler, LNElement xml) {
        super(conceptElement, importHandler, xml);
        // Runs only after the superclass constructor has read the base attributes. If
        // highlightFormulaResult is absent, the flag defaults to false.
        initFromXml(importHandler, xml);
    }

    @Override
    public void validate(List<Data> errorMessages) {
        // Validation order: validate formula AFTER base attributes have been validated
        super.validate(errorMessages);
        this.formulaContainer.validate(errorMessages);
    }

    @Override
    public Object getValue(String modelKey) {
        // Both formula keys go to the formula container, and its result is returned unchanged.
        // Every other key except the highlight flag falls through to the superclass.
        if (modelKey.equals("keyFormula") || modelKey.equals("keyVariableHolder")) {
            return this.formulaContainer.getValue(modelKey);
        } else if (modelKey.equals("keyHighlightFormulaResult")) {
            return isHighlightFormulaEnabled();
        }
        return super.getValue(modelKey);
    }

    @Override
    public List<String> setValue(DOMUIContext context, String modelKey, @Nullable Object value) {
        if (modelKey.equals("keyFormula") || modelKey.equals("keyVariableHolder")) {
            return this.formulaContainer.setValue(context, modelKey, value);
        } else if (modelKey.equals("keyHighlightFormulaResult") && value != null) {
            // The value must be a Boolean; any other type throws ClassCastException here.
            this.highlightFormula = (Boolean) value;
            fireNodeChanged(context);
            // The returned list names the model keys that changed, which here is only the
            // highlight key.
            return Collections.singletonList(modelKey);
        } else {
            return super.setValue(context, modelKey, value);
        }
    }

    /** Updates the dimensions of the formula's variable delegates for the given CUBE context. */
    public void updateVariableDelegatesDimensions(CubeElement newCubeContext) {
        this.formulaContainer.updateVariableDelegatesDimensions(newCubeContext);
    }

    @Override
    public FormulaContainer getFormulaContainer() {
        return formulaContainer;
    }

    @Override
    public List<DimensionElement> getDimensionList() {
        // Dimensions come from the owning concept element, not from the formula.
        return getConceptElement().getDimensionList();
    }

    @Override
    public Iterator<AbstractDOMNode> getRelevantNodes() {
        return this.formulaContainer.getRelevantNodes();
    }

    @Override
    public void fillXMLElement(LNElement element) {
        super.fillXMLElement(element);
        this.formulaContainer.fillXMLElement(element);
        // Always written, as true or false, so a re-import restores the flag exactly.
        element.setAttribute("highlightFormulaResult", XMLUtil.toString(this.highlightFormula));
    }


    /** true, if "highlight formula results" is enabled. */
    public boolean isHighlightFormulaEnabled() {
        return this.highlightFormula;
    }

    private void initFromXml(DOMImportExportHandler importHandler, LNElement xml) {
        this.formulaContainer = new FormulaContainer(this, importHandler, xml);
        // When the attribute is missing, false is used.
        this.highlightFormula = XMLUtil.getBoolean(xml, "highlightFormulaResult", false);
    }
}
