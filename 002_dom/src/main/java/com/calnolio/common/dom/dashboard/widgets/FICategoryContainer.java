/*
 * Holds a data-model category choice, an ordered list of extra category elements and an optional
 * reference to a variable node, and writes them to and reads them from XML. Setters return the
 * property keys they changed so callers can tell which fields to refresh, and changing the
 * category resets the other two fields. The reference node is tracked through the DOM listener
 * hooks: register offers it as a subject, subjectChanged reports changes to it, and nodeKilled
 * drops it when that node is removed. validate reports the fields the chosen category still needs.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.properties.Variable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FICategoryContainer implements FICategoryHelper {

    /**
     * Order matters here: doFillXMLElement writes the elements in this order, and equals and
     * hashCode compare them in this order.
     */
    private final List<FICategoryElement> elements = new ArrayList<FICategoryElement>();

    @Nullable
    private FICategory fiCategory;

    @Nullable
    private Variable refNode;

    public FICategoryContainer() {
        super();
    }

    /**
     * Category and elements are read at once, but the reference node is resolved later by the
     * import handler, so right after construction getRefNode can still return null.
     */
    public FICategoryContainer(DOMImportExportHandler importExportHandler, LNElement elem) {
        loadFromXML(importExportHandler, elem);
    }

    public UIText getErrorTooltips() {
        return UIText.NIL;
    }

    /**
     * Adds the current reference node so that the listener machinery reports changes to it through
     * subjectChanged.
     */
    public void register(Set<DOMNodeListener.Subject> registryAwareChildren) {
        registryAwareChildren.add(refNode);
    }

    public boolean subjectChanged(DOMNodeListener.Subject who) {
        return who == refNode;
    }

    /**
     * Returns true only when the removed node was the reference, after clearing it, so the caller
     * knows this container changed.
     */
    public boolean nodeKilled(AbstractDOMNode node) {
        if (node == refNode) {
            refNode = null;
            return true;
        }

        return false;
    }

    @Nullable
    public FICategory getFICategory() {
        return this.fiCategory;
    }

    /**
     * Example: switching from one category to another clears the reference and the elements and
     * returns all three keys, while passing the current category again changes nothing and returns
     * an empty list.
     */
    public List<String> setFiCategory(@Nullable FICategory b) {
        if (!Util.equals(this.fiCategory, b)) {
            fiCategory = b;
            refNode = null;
            elements.clear();
            List<String> messages = new ArrayList<String>();
            messages.add("keyFICategory");
            messages.add("keyFICategoryElements");
            messages.add("keyVariableReference");
            return messages;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Read-only view of the live list, so it reflects later setter calls.
     */
    public List<FICategoryElement> getFICategoryElements() {
        return Collections.unmodifiableList(elements);
    }

    /**
     * Copies the entries into the internal list, so later changes to the caller's list have no
     * effect; the elements key is always reported, even when the contents are unchanged.
     */
    public List<String> setFICategoryElements(List<FICategoryElement> elements) {
        this.elements.clear();
        this.elements.addAll(elements);
        return Collections.singletonList("keyFICategoryElements");
    }

    @Override
    @Nullable
    public Variable getRefNode() {
        return refNode;
    }

    /**
     * The first dimension is always NIL; the second is the reference node's UUID, or NIL when no
     * node is set.
     */
    @NotNull
    public DashboardDataKey createReferenceNodeKey() {
        return new SingleDimensionDashboardDataKey(UUID.NIL,
                refNode == null ? UUID.NIL : refNode.getUUID());
    }

    public List<String> setRefNode(@Nullable Variable varNode) {
        if (!Util.equals(this.refNode, varNode)) {
            refNode = varNode;
            return Collections.singletonList("keyVariableReference");
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Category and reference are written only when set, so loadFromXML finds no attribute for an
     * unset field; each element becomes its own child, in list order.
     */
    public void doFillXMLElement(LNElement parentElement) {
        if (fiCategory != null) {
            parentElement.setAttribute("fiDataType", XMLUtil.toString(fiCategory.name()));
        }

        if (refNode != null) {
            parentElement.setAttribute("refNodeID", XMLUtil.toString(refNode.getElementID()));
        }

        for (FICategoryElement el : elements) {
            LNElement elElem = new LNElement("FICategoryElement");
            elElem.setAttribute("additionalFICategoryElement", el.name());
            parentElement.addChild(elElem);
        }
    }

    /**
     * Only the two instance-document categories require a reference node; any other chosen
     * category passes with no message.
     */
    public void validate(List<Data> errorMessages) {
        if (fiCategory == null) {
            errorMessages.add(UIText.DE("Bitte wählen Sie eine Kategorie für die Werteherkunft 'Auswahl aus Datenmodell'!"));
        } else if (fiCategory == FICategory.InstanceDocument) {
            if (refNode == null) {
                errorMessages.add(UIText.DE("Bitte wählen Sie eine Datenerfassungsmappe!"));
            }
        } else if (fiCategory == FICategory.EBalanceInstanceDocument) {
            if (refNode == null) {
                errorMessages.add(UIText.DE("Bitte wählen Sie eine E-Bilanzmappe!"));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FICategoryContainer that = (FICategoryContainer) o;

        if (fiCategory != that.fiCategory) {
            return false;
        }
        if (!elements.equals(that.elements)) {
            return false;
        }
        // Two null references count as equal.
        return !(refNode != null ? !refNode.equals(that.refNode) : that.refNode != null);

    }

    @Override
    public int hashCode() {
        int result = elements.hashCode();
        result = 31 * result + (fiCategory != null ? fiCategory.hashCode() : 0);
        result = 31 * result + (refNode != null ? refNode.hashCode() : 0);
        return result;
    }

    private void loadFromXML(DOMImportExportHandler importExportHandler, LNElement elem) {
        if (XMLUtil.containsAttribute(elem, "fiDataType")) {
            fiCategory = FICategory.valueOf(XMLUtil.getString(elem, "fiDataType"));
        }

        // The setter assigns the resolved node once the handler finds it; if it is never found,
        // the reference stays null, and validate then reports this for the categories that need
        // it.
        importExportHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(elem, "refNodeID"), new DOMImportExportHandler.ReferenceSetter() {
            @Override
            public void setReference(DOMNode node) {
                refNode = (Variable) node;
            }

            @Override
            public void referenceNotFound() {}
        });

        // Double cast because getChildren returns a raw list.
        for (LNElement elElem : (List<LNElement>) (List) elem.getChildren("FICategoryElement")) {
            elements.add(FICategoryElement.valueOf(XMLUtil.getString(elElem, "additionalFICategoryElement")));
        }
    }
}
