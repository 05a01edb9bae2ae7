/*
 * Decides whether a pasted element may be placed at a position in the taxonomy tree. isValid first
 * checks the drill-down selection of the whole element subtree against the workspace type, unless
 * the paste is marked as concept. It then applies the allowAll and denyConcepts flags. Finally,
 * for a concept element with children that carry a classname, it requires that the ancestor chain
 * through concepts and concept folders reaches a cube.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;

import java.util.Iterator;
import java.util.List;

import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;

public class ConceptElementPasteValidator implements DOMImportExportHandler.PasteElementValidator {

    /** {@link #allowAll} accepts every element that passes the drill-down check,
     * otherwise {@link #denyConcepts} rejects it. {@link #taxonomyWorkspace} is
     * the workspace type used to validate the drill-down selection.
     */

    private final boolean denyConcepts, taxonomyWorkspace, allowAll;

    /**
     * Elements are recognised by the string in their classname value, so these names must match
     * exactly what is stored on the elements.
     */
    private final static String
            conceptClassName = "com.calnolio.common.dom.taxonomy.elements.ConceptElement",
            conceptFolderClassName = "com.calnolio.common.dom.taxonomy.elements.ConceptFolderElement",
            cubeClassName = "com.calnolio.common.dom.taxonomy.elements.CubeElement";


    public ConceptElementPasteValidator(boolean denyConcepts, boolean taxonomyWorkspace) {
        this(denyConcepts, taxonomyWorkspace, false);
    }

    public ConceptElementPasteValidator(boolean denyConcepts, boolean taxonomyWorkspace, boolean allowAll) {
        this.denyConcepts = denyConcepts;
        this.taxonomyWorkspace = taxonomyWorkspace;
        this.allowAll = allowAll;
    }


    @Override
    public boolean isValid(LNElement posElement, boolean concept) {
        // Because this check runs before the flags, allowAll cannot let an element with an invalid
        // drill-down selection through.
        if (!concept && !isDrillDownValid(posElement))
            return false;

        if (allowAll)
            return true;

        if (denyConcepts)
            return false;

        // Example: a concept with at least one child that has a classname is judged by
        // isInsideConceptOrCube; a concept without such children, or any other element, is
        // accepted.
        if (Util.equals(posElement.getValue("classname"), conceptClassName)) {
            for (LNElement child : (List<LNElement>) (List) posElement.getChildren())
                if (child.getValue("classname") != null)
                    return isInsideConceptOrCube(posElement);
        }
        return true;
    }


    /** Walks up through concept and concept folder parents and checks
     * whether the chain ends at a cube element.
     */
    private boolean isInsideConceptOrCube(LNElement posElement) {
        // The walk starts at the parent, so the element's own class is not counted; concept to
        // folder to cube gives true, concept to folder to anything else gives false.
        posElement = posElement.getParent();
        if (Util.equals(posElement.getValue("classname"), conceptClassName))
            return isInsideConceptOrCube(posElement);
        if (Util.equals(posElement.getValue("classname"), conceptFolderClassName))
            return isInsideConceptOrCube(posElement);
        if (Util.equals(posElement.getValue("classname"), cubeClassName))
            return true;
        return false;
    }

    /** Checks the drill-down selection of the element and all its descendants
     * against the workspace type.
     */
    private boolean isDrillDownValid(LNElement posElement) {
        String      outline = (String) posElement.getValue("keyDetailDrillDownSelection");
        if (!StringUtil.isEmpty(outline)) {
            DetailOutlineEnum   dlout = DetailOutlineEnum.valueOf(outline);
            if (!DetailOutlineEnum.isValidValueForWorkspaceType(dlout, taxonomyWorkspace))
                return false;
        }
        // Recursion is depth first and stops at the first descendant whose selection is invalid
        // for the workspace.
        for (Iterator<LNElement> itel = ((List<LNElement>) (List) posElement.getChildren()).iterator(); itel.hasNext(); ) {
            if (!isDrillDownValid(itel.next()))
                return false;
        }
        return true;
    }

}
