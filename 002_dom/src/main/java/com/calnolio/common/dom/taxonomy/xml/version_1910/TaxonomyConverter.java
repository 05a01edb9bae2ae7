/*
 * Converts the taxonomy root and rule folder elements. For the root, it inserts the XML of a newly
 * created milestone root into the child list right after the enum root, giving the milestone's
 * collect folder its static children when the reconciliation root is active. Rule folders get
 * keyIconId renamed to iconId, and content is passed through unchanged.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1910;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.taxonomy.elements.CollectMilestoneFolderElement;
import com.calnolio.common.dom.taxonomy.elements.MilestoneRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Adds a milestone root subtree to the root level of the main taxonomy and maps the key icon id of rule folders
 */
public class TaxonomyConverter extends AbstractTaxonomyXMLElementConverter {

    /**
     * Creates a new {@link TaxonomyConverter}
     */
    TaxonomyConverter() {
        super("com.calnolio.common.dom.taxonomy.elements.Taxonomy","com.calnolio.common.dom.taxonomy.elements.RuleFolderElement");
    }

    @Override
    public List<LNElement> convertChildrenListToNextVersion(LNElement inputElem, List<LNElement> childrenXML) {
        String className = inputElem.getAttribute("classname");
        assert className != null;
        if(className.equals("com.calnolio.common.dom.taxonomy.elements.Taxonomy")) {
            // The language id comes from the first Language child of the taxonomy element and is
            // used to build the milestone subtree.
            DOMLanguage domLanguage = new DOMLanguage((LNElement) inputElem.getChildren("Language").get(0));
            final String langID = domLanguage.getID();

            // index becomes one past the last EnumRootElement seen before the
            // ReconciliationRootElement; -1 means none seen yet. Example: children [X, EnumRoot,
            // Y, ReconRoot] give index 2, so the milestone root lands between EnumRoot and Y.
            int index= -1;
            boolean reconFlag=false;
            for (int i=0; i<childrenXML.size(); i++) {
                if (Objects.equals(childrenXML.get(i).getAttribute("classname"),
                        "com.calnolio.common.dom.taxonomy.elements.EnumRootElement")) {
                    index = i+1;
                }
                if(Objects.equals(childrenXML.get(i).getAttribute("classname"),
                        "com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement")) {
                    // The scan stops here, so this isActive flag (false when absent) sets
                    // reconFlag and later children are not examined.
                    reconFlag = XMLUtil.getBoolean(childrenXML.get(i), "isActive", false);
                    break;
                }
            }
            DefaultDOMExecutionContext job = new DefaultDOMExecutionContext();
            MilestoneRootElement milestoneRootElement = Taxonomy.createMilestoneRoot(job, langID);
            DOMImportExportHandler converter = DOMImportExportHandler.createHandlerForDOMExecution();
            // The first child of the new milestone root is cast to CollectMilestoneFolderElement
            // and only gets static children when reconciliation is active.
            if (reconFlag) {
                ((CollectMilestoneFolderElement)milestoneRootElement.getChildren().get(0)).createStaticChildren(null,langID);
            }
            // childrenXML is changed in place and also returned.
            childrenXML.add(index,converter.getXMLElement(milestoneRootElement));
            return childrenXML;
        }
        // Rule folders keep their children list unchanged.
        return childrenXML;
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement inputElem, LNElement outputElem, TaxonomyXMLTransformerContext context) {
        String className = inputElem.getAttribute("classname");
        assert className != null;
        if(className.equals("com.calnolio.common.dom.taxonomy.elements.RuleFolderElement")) {
            copyRuleFolderAttributes(inputElem, outputElem);
        }
        else{
            super.copyAttributes(inputElem, outputElem);
        }
    }

    private void copyRuleFolderAttributes(LNElement inputElem, LNElement outputElem) {
        // Each attribute is copied; keyIconId is written as iconId instead, so if both exist the
        // one iterated last wins.
        for (Map.Entry<String, String> attributeEntry: (Set<Map.Entry<String, String>>) (Set) inputElem.getAttributes().entrySet()) {
            if ( attributeEntry.getKey().equals("keyIconId")) {
                outputElem.setAttribute("iconId", attributeEntry.getValue());
                continue;
            }
            outputElem.setAttribute(attributeEntry.getKey(), attributeEntry.getValue());
        }
    }

    @Override
    protected LNElement convertContentToNextVersion(LNElement inputElem, TaxonomyXMLTransformerContext context) {
        // Content is not converted: the input element itself is returned.
        return inputElem;
    }
}
