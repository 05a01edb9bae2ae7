/*
 * Holds a deletion task's list of element names and its error-suppression flag, and writes and
 * reads them in the task's XML form: a "suppressErrors" attribute plus one "ElementToDelete" child
 * with a "name" attribute per entry. The XML constructor fills both from that form after the
 * superclass has read its own part. DeleteElementEditController exposes the list and the flag to
 * the UI under "keyElementsToDelete" and "keySuppressErrors". List edits act on the live list and
 * only trigger nodeChanged, while flag edits go through setSuppressErrors.
 */
package com.calnolio.common.dom.script.sections.tasks;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.script.elements.tasks.AbstractConnectionTaskElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * This class represents the base class for every task implementation with a deletion functionality.
 *
 */
public abstract class AbstractDeleteElementTaskElement extends AbstractConnectionTaskElement {

    private List<String> elementsToDelete = new ArrayList<>();
    private boolean suppressErrors = false;

    protected AbstractDeleteElementTaskElement() {
        super();
    }

    public AbstractDeleteElementTaskElement(DOMImportExportHandler importExportHandler,
                                            LNElement xmlElement) {
        super(importExportHandler, xmlElement);
        // Loading happens here, after super(...) returns, because the field initializers of
        // elementsToDelete and suppressErrors run only then; anything stored earlier would be
        // reset to an empty list and false.
        loadFromElement(xmlElement);
    }

    /**
     * Hands out the live list, not a copy. ElementsToDeleteEditOperation depends on this, since
     * changes made to this list are the only way names reach the task.
     */
    public List<String> getElementsToDeleteList() {
        return elementsToDelete;
    }

    public boolean isSuppressErrors() {
        return suppressErrors;
    }

    public void setSuppressErrors(DOMUIContext context, boolean suppressErrors) {
        // Skips the change notification when the value is unchanged; for example, setting true
        // while already true fires no nodeChanged.
        if (this.suppressErrors == suppressErrors) {
            return;
        }
        this.suppressErrors = suppressErrors;
        nodeChanged(context);
    }

    @Override
    protected void doFillXMLElement(LNElement xmlElement) {
        super.doFillXMLElement(xmlElement);

        xmlElement.setAttribute("suppressErrors", XMLUtil.toString(suppressErrors));
        // Writes one child per entry in list order. An empty list writes no child, and duplicates
        // are written once each. Example: ["A", "B"] yields two ElementToDelete children named "A"
        // then "B".
        for (String elementToDelete : elementsToDelete) {
            LNElement elem = new LNElement("ElementToDelete");
            elem.setAttribute("name", XMLUtil.toString(elementToDelete));
            xmlElement.addChild(elem);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadFromElement(LNElement xmlElement) {
        // A missing attribute reads as false, which matches the field's default.
        suppressErrors = XMLUtil.getBoolean(xmlElement, "suppressErrors", false);
        // The children are cast to LNElement through a raw List, an unchecked conversion, hence
        // the suppression on this method.
        List<LNElement> deleteElementChilds = (List<LNElement>) (List) xmlElement.getChildren("ElementToDelete");
        for (LNElement elem : deleteElementChilds) {
            // Entries are appended in document order, so saving and then reloading keeps the order
            // that doFillXMLElement wrote.
            elementsToDelete.add(XMLUtil.getString(elem, "name"));
        }
    }

    /**
     * Edit controller that registers the operations for the elements to delete and the error suppression.
     *
     * @param <T> The edited task element implementation
     */
    public static class DeleteElementEditController<T extends AbstractDeleteElementTaskElement>
            extends AbstractConnectionTaskElementEditController<T> {

        /**
         * These keys must match the model keys to which the configuration tab binds its list
         * editor and checkbox.
         */
        public static final String ELEMENTS_TO_DELETE = "keyElementsToDelete";
        public static final String SUPPRESS_ERRORS = "keySuppressErrors";

        public DeleteElementEditController(T domNode) {
            super(domNode);

            registerEditControllerOperation(ELEMENTS_TO_DELETE,
                    new ElementsToDeleteEditOperation<>());
            registerEditControllerOperation(SUPPRESS_ERRORS,
                    new SuppressErrorsEditOperation<>());

        }
    }

    /**
     * This operation marks the element as changed when the list of elements to delete is edited.
     *
     * @param <T> The edited task element implementation
     */
    private static class ElementsToDeleteEditOperation<T extends AbstractDeleteElementTaskElement>
            extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<T, List<String>> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, T element, List<String> elements) {
            element.nodeChanged(domuiContext);
            return Collections.singletonList(DeleteElementEditController.ELEMENTS_TO_DELETE);
        }

        @Override
        protected List<String> getValue(DOMUIContext domuiContext, T element) {
            return element.getElementsToDeleteList();
        }

    }

    /**
     * This operation adjusts the behaviour of the deletion task in case of an error.
     *
     * @param <T> The edited task element implementation
     */
    private static class SuppressErrorsEditOperation<T extends AbstractDeleteElementTaskElement>
            extends AbstractDOMEditController.AbstractEditControllerOperation<T, Boolean> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, T element, Boolean suppressErrors) {
            // Delegates to setSuppressErrors so that its unchanged-value check also applies to
            // edits made in the UI.
            element.setSuppressErrors(domuiContext, suppressErrors);
            return Collections.singletonList(DeleteElementEditController.SUPPRESS_ERRORS);
        }

        @Override
        protected Boolean getValue(DOMUIContext domuiContext, T element) {
            return element.isSuppressErrors();
        }

    }

}
