/*
 * Holds which instance documents a node covers: either a flag for all of them, or a user selection
 * of document and folder OIDs together with the set of document OIDs that selection resolves to.
 * The flag, selection and resolved set are written to and read from an LNElement, with the flag as
 * an attribute and one child element per OID. Resolution is delegated to the instance-document
 * sub-model access, which is fetched lazily from ExternalAccessManager and kept in a transient
 * field, so it is looked up again after deserialization. Holders reach the package-private members
 * through InstanceDocumentConfigurationHolder's default methods.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.sections.GroupReportFIDataSubModelAccess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;
import calnolio.api.dashboard.fidataaccess.ExternalParameterHandler;
import calnolio.api.dashboard.fidataaccess.FICategory;

public class InstanceDocumentConfiguration implements Serializable {

    private static final long serialVersionUID = -6711997901480540255L;

    public static final String ALL_INSTANCE_DOCUMENTS = "allInstanceDocuments";
    public static final String INSTANCE_DOCUMENTS_AND_FOLDERS_LIST_EDITOR_LIST = "instanceDocumentsAndFoldersList";
    public static final String INSTANCE_DOCUMENTS_LIST = "instanceDocumentsList";

    /**
     * Selection in the order given; the sub-model access resolves it into instanceDocuments.
     */
    private final List<OID> instanceDocumentsAndFolders = new ArrayList<>();
    /**
     * A HashSet, so duplicates collapse and the order of the written child elements is not fixed.
     */
    private final Set<OID> instanceDocuments = new HashSet<>();
    /**
     * Defaults to true, so a new configuration covers all documents until a selection is made.
     */
    private boolean allInstanceDocuments = true;
    private transient GroupReportFIDataSubModelAccess subModelAccess;

    InstanceDocumentConfiguration() {
    }

    InstanceDocumentConfiguration(LNElement element) {
        readXML(element);
    }

    LNElement toLNElement(String nodeName) {
        LNElement element = new LNElement(nodeName);

        element.setAttribute("allInstanceDocuments", XMLUtil.toString(allInstanceDocuments));

        // The list is written in order and the set in iteration order; readXML reads both back
        // under the same child element names.
        for (OID oid: instanceDocumentsAndFolders) {
            LNElement child = new LNElement("instanceDocumentOrFolder");
            child.setAttribute("longValue", XMLUtil.toString(oid.longValue()));
            element.addChild(child);
        }

        for (OID oid: instanceDocuments) {
            LNElement child = new LNElement("instanceDocument");
            child.setAttribute("longValue", XMLUtil.toString(oid.longValue()));
            element.addChild(child);
        }

        return element;
    }

    /**
     * Returns the internal list itself, so changes made by callers alter this configuration.
     */
    List<OID> getInstanceDocumentsAndFolders() {
        return instanceDocumentsAndFolders;
    }

    Set<OID> getInstanceDocuments() {
        return instanceDocuments;
    }

    boolean isAllInstanceDocuments() {
        return allInstanceDocuments;
    }

    /**
     * Turning the flag on also empties both the selection and the resolved set; turning it off
     * leaves them as they are, and validateNode then reports an empty selection.
     */
    public void setAllInstanceDocuments(boolean allInstanceDocuments) {
        this.allInstanceDocuments = allInstanceDocuments;
        if (allInstanceDocuments) {
            updateSelection(Collections.emptyList(), Collections.emptySet());
        }
    }

    void updateSelection(List<OID> oids, Set<OID> instanceDocuments) {
        // an empty selection means "all instance documents"
        if (oids.isEmpty()) {
            assert instanceDocuments.isEmpty();
            allInstanceDocuments = true;
        }

        // A non-empty selection leaves the flag unchanged. Both collections are replaced, not
        // merged: a selection [A, B] followed by [C] leaves only [C].
        this.instanceDocumentsAndFolders.clear();
        this.instanceDocumentsAndFolders.addAll(oids);
        this.instanceDocuments.clear();
        this.instanceDocuments.addAll(instanceDocuments);

    }

    /**
     * Re-resolves the documents from the current selection; the selection itself is not changed.
     */
    void recalculateInstanceDocuments(ExternalParameterHandler handler) {
        setInstanceDocuments(getFIDataSubModelAccess().calculateInstanceDocuments(handler, this.instanceDocumentsAndFolders));
    }

    void setInstanceDocuments(Set<OID> oids) {
        instanceDocuments.clear();
        instanceDocuments.addAll(oids);
    }

    /**
     * Takes over another configuration's selection and resolves it again here; if that selection
     * is empty, updateSelection sets the flag to true.
     */
    void recalculateFromConfiguration(ExternalParameterHandler handler, InstanceDocumentConfiguration configuration) {
        updateSelection(configuration.getInstanceDocumentsAndFolders(), getFIDataSubModelAccess().calculateInstanceDocuments(handler, configuration.getInstanceDocumentsAndFolders()));
    }

    /**
     * Walks up from the node itself through its parents and returns the first Taxonomy found;
     * throws IllegalArgumentException naming the node's element ID when there is none.
     */
    public Taxonomy getParentCollection(AbstractDOMNode node) {
        AbstractDOMNode parent = node;
        while (parent != null) {
            if (parent instanceof Taxonomy) {
                return (Taxonomy) parent;
            }
            parent = parent.getParent();
        }
        assert node != null;
        throw new IllegalArgumentException("InstanceDocument '" + node.getElementID() + "' does not belong to a collection");
    }

    private void readXML(LNElement element) {

        // A missing attribute counts as true, matching the field's default.
        this.allInstanceDocuments = XMLUtil.getBoolean(element, "allInstanceDocuments", true);

        List<LNElement> instanceDocumentsOrFolders = (List<LNElement>) (List) element.getChildren("instanceDocumentOrFolder");
        for (LNElement instanceDocumentOrFolder: instanceDocumentsOrFolders) {
            OID oid = OID.valueOf(XMLUtil.getLong(instanceDocumentOrFolder, "longValue"));
            this.instanceDocumentsAndFolders.add(oid);
        }

        List<LNElement> instanceDocuments = (List<LNElement>) (List) element.getChildren("instanceDocument");
        for (LNElement instanceDocumentOrFolder: instanceDocuments) {
            OID oid = OID.valueOf(XMLUtil.getLong(instanceDocumentOrFolder, "longValue"));
            this.instanceDocuments.add(oid);
        }
    }

    private GroupReportFIDataSubModelAccess getFIDataSubModelAccess() {
        // Looked up on first use and cached; being transient, the field is null again after
        // deserialization and is fetched anew.
        if (this.subModelAccess == null) {
           this.subModelAccess = (GroupReportFIDataSubModelAccess) ExternalAccessManager.getInstance().getFIDataModelAccess(FICategory.InstanceDocument.getIdentifierFieldDataType()).getSubModelAccess("instanceDocumentSubModelAccessKey");
        }
        return subModelAccess;
    }

    public void validateNode(List<Data> errorMessages) {
        // Only the flag being off together with an empty selection is reported; the resolved set
        // is not checked.
        if (!this.allInstanceDocuments && this.instanceDocumentsAndFolders.isEmpty()) {
            errorMessages.add(UIText.DE("Bitte wählen Sie mindestens eine Berichtseinheit oder einen Ordner!"));
        }
    }

    public boolean isValidConfiguration(ExternalParameterHandler parameterHandler, AbstractDOMNode node) {
        // Checks the given node's selection rather than this one's; a node that is not a holder is
        // checked with an empty list, and any RuntimeException from the lookup yields false.
        try {
            List<OID> instanceDocumentsAndFoldersList = new ArrayList<>();
            if (node instanceof InstanceDocumentConfigurationHolder) {
                instanceDocumentsAndFoldersList = ((InstanceDocumentConfigurationHolder) node).getInstanceDocumentsAndFoldersList();
            }

            return getFIDataSubModelAccess().isValidRU(parameterHandler, instanceDocumentsAndFoldersList);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
