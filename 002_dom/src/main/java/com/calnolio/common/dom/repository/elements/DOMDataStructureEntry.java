/*
 * Holds one named field of a data structure: its current and former names, its repository type
 * node, an operation supplement such as URI or MULTIPLE, its create, read and update requirements,
 * and descriptive text. An entry is built fresh with a new UUID, copied from another entry, or
 * read back from the XML that fillXMLElement writes, and loadFromElement reads the same attribute
 * names. Changing the type through setDataTypeElement keeps the supplement in line with whether
 * the type's delegate is a resource element, and setOperationSupplement applies the same rule
 * afterwards. Listener registration and node removal are passed on to the type node.
 */
package com.calnolio.common.dom.repository.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.OperationSupplement;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.repository.elements.resource.AbstractResourceElement;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryDefinedFieldNode;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.MediaPartExternalizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ln.base_data.DataUtils;
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.rest.contract.DataStructureEntry;
import calnolio.api.rest.contract.OperationRequirement;
import calnolio.api.rest.contract.content.ContentValueType;

import org.jetbrains.annotations.Nullable;

public class DOMDataStructureEntry implements DataStructureEntry {
    private String currentName = null;
    /**
     * Former names, in order. getLegacyNames returns this same list instance, so a caller that
     * adds to it changes this entry.
     */
    private final List<String> legacyNames = new ArrayList<String>();
    private RepositoryTypeFieldNode dataTypeFieldNode;
    private OperationSupplement operationSupplement;
    /**
     * These are the defaults for a new entry. loadFromElement falls back to FORBIDDEN for any
     * missing attribute, so a loaded entry without requestRequirement reads FORBIDDEN, not this
     * OBLIGATION.
     */
    private OperationRequirement createRequirement = OperationRequirement.FORBIDDEN;
    private OperationRequirement readRequirement = OperationRequirement.OBLIGATION;
    private OperationRequirement updateRequirement = OperationRequirement.FORBIDDEN;
    private String example = null;
    private String shortDescription = null;
    private MediaDocument details;
    /**
     * Identity written as the uuid attribute; equals and hashCode ignore it.
     */
    private UUID uuid;

    public DOMDataStructureEntry (String currentName) {
        this.currentName = currentName;
        // Every entry made by name, including each copy, gets its own new UUID.
        this.uuid = DataUtils.createUUID();
    }

    public DOMDataStructureEntry(DOMImportExportHandler ieHandler, LNElement inputElement) {
        // Field initializers run first, so an attribute absent from the element leaves its
        // default. The three requirements are the exception: loadFromElement sets each to
        // FORBIDDEN when it is missing.
        loadFromElement(ieHandler, inputElement);
    }

    public DOMDataStructureEntry(DOMDataStructureEntry sourceEntry) {
        // Goes through the name constructor, so the copy gets a fresh UUID. It still equals the
        // source, because equals ignores uuid.
        this(sourceEntry.getCurrentName());
        // Legacy names are copied into this entry's own list, while the type node and details are
        // shared by reference with the source.
        this.legacyNames.addAll(sourceEntry.getLegacyNames());
        this.dataTypeFieldNode = sourceEntry.dataTypeFieldNode;
        this.operationSupplement = sourceEntry.operationSupplement;
        this.createRequirement = sourceEntry.createRequirement;
        this.readRequirement = sourceEntry.readRequirement;
        this.updateRequirement = sourceEntry.updateRequirement;
        this.example = sourceEntry.example;
        this.shortDescription = sourceEntry.shortDescription;
        this.details = sourceEntry.details;
    }

    public void setCurrentName(String currentName) {
        // A null name is ignored and the previous name is kept.
        if (currentName != null) {
            this.currentName = currentName;
        }
    }

    public String getCurrentName() {
        return currentName;
    }

    public List<String> getLegacyNames() {
        return legacyNames;
    }

    public ContentValueType getContentValueType() {
        // Null when no type is set; otherwise the type node supplies the value type.
        return dataTypeFieldNode != null ? dataTypeFieldNode.createContentValueType() : null;
    }

    public RepositoryTypeFieldNode getDataTypeFieldNode() {
        return dataTypeFieldNode;
    }

    public List<String> getCurrentAndAllLegacyNames () {
        // Copies the legacy names, then inserts the current name at index 0. With current name "b"
        // and legacy names ["a"], the result is ["b", "a"]. Changes to the result do not reach
        // this entry.
        List<String> result = new ArrayList<String>(this.legacyNames);
        result.add(0, currentName);
        return result;
    }

    public void setDataTypeFieldNode(@Nullable RepositoryTypeFieldNode dataTypeFieldNode) {
        // Passes no UI context, so scheduleNodeValidation does nothing on this path.
        setDataTypeElement(dataTypeFieldNode, null);
    }

    public void setDataTypeElement(@Nullable RepositoryTypeFieldNode dataTypeFieldNode, @Nullable DOMUIContext uiContext) {
        // The previous node is kept so the supplement and validation steps below can compare the
        // old type with the new one.
        final RepositoryTypeFieldNode oldRepositoryTypeFieldNode = this.dataTypeFieldNode;

        this.dataTypeFieldNode = dataTypeFieldNode;

        // Clearing the type also clears the supplement.
        if (dataTypeFieldNode == null) {
            this.operationSupplement = null;
        }

        // Switching to a resource type from a non-resource or absent type forces URI. Moving
        // between two resource types keeps the current supplement, so URI_MULTIPLE stays
        // URI_MULTIPLE.
        if (dataTypeFieldNode != null && dataTypeFieldNode.getDelegateElement() instanceof AbstractResourceElement) {
            if (!(oldRepositoryTypeFieldNode != null && oldRepositoryTypeFieldNode.getDelegateElement() instanceof AbstractResourceElement)) {
                this.operationSupplement = OperationSupplement.URI;
            }
        } else if (oldRepositoryTypeFieldNode != null && oldRepositoryTypeFieldNode.getDelegateElement() instanceof AbstractResourceElement) {
            // Leaving a resource type for a non-resource type or for none drops the supplement.
            this.operationSupplement = null;
        }

        // Validation runs only when a defined field type is replaced by a non-null type. The old
        // delegate is scheduled, and so is the new delegate when it is a DOM node, but only if a
        // UI context was given.
        if(dataTypeFieldNode != null && oldRepositoryTypeFieldNode instanceof RepositoryDefinedFieldNode) {
            scheduleNodeValidation(uiContext, ((RepositoryDefinedFieldNode)oldRepositoryTypeFieldNode).getDelegateElement());
            if(dataTypeFieldNode.getDelegateElement() instanceof AbstractDOMNode) {
                scheduleNodeValidation(uiContext, (AbstractDOMNode) dataTypeFieldNode.getDelegateElement());
            }
        }
    }

    public boolean isArray () {
        // An entry counts as an array only when its supplement is MULTIPLE or URI_MULTIPLE; null
        // and every other value give false.
        return OperationSupplement.MULTIPLE.equals(operationSupplement) || OperationSupplement.URI_MULTIPLE.equals(operationSupplement);
    }

    public OperationSupplement getOperationSupplement() {
        return operationSupplement;
    }

    public void setOperationSupplement(OperationSupplement operationSupplement) {
        // resource-typed entries never accept CONTENT or no supplement
        if(dataTypeFieldNode == null || !(dataTypeFieldNode.getDelegateElement() instanceof AbstractResourceElement) || !(operationSupplement == OperationSupplement.CONTENT || operationSupplement == null)) {
            // Example: for a resource-typed entry, CONTENT or null is dropped without notice,
            // while URI_MULTIPLE is stored. For any other entry, every value, null included, is
            // stored.
            this.operationSupplement = operationSupplement;
        }
    }

    @Override
    public OperationRequirement getCreateOperationRequirement() {
        return createRequirement;
    }

    public OperationRequirement getExecuteOperationRequirement() {
        // Fixed value with no backing field or setter.
        return OperationRequirement.OBLIGATION;
    }

    public void setCreateRequirement(OperationRequirement createRequirement) {
        this.createRequirement = createRequirement;
    }

    @Override
    public OperationRequirement getReadOperationRequirement() {
        return readRequirement;
    }

    public void setReadRequirement(OperationRequirement readRequirement) {
        this.readRequirement = readRequirement;
    }

    @Override
    public OperationRequirement getUpdateOperationRequirement() {
        return updateRequirement;
    }

    public void setUpdateRequirement(OperationRequirement updateRequirement) {
        this.updateRequirement = updateRequirement;
    }

    public String getExample() {
        return example;
    }

    public void setExample(@Nullable String example) {
        this.example = example;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public MediaDocument getDetails() {
        return details;
    }

    public String getLongDescription() {
        return details == null ? null : details.getText();
    }

    public void setDetails(MediaDocument details) {
        this.details = details;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void register(Set<DOMNodeListener.Subject> set) {
        // Without a type node there is nothing to register.
        if (dataTypeFieldNode != null){
            dataTypeFieldNode.register(set);
        }        
    }

    public void nodeKilled(AbstractDOMNode node) {
        // Only the type node reference is dropped. Unlike setDataTypeFieldNode(null), this leaves
        // operationSupplement unchanged.
        if (dataTypeFieldNode != null && dataTypeFieldNode.isRelevant(node)) {
            dataTypeFieldNode = null;
        }
    }

    /**
     * Copies the name, legacy names, supplement, example, short description and details from the
     * source. The type node, the requirements and the uuid stay as they are, and each field is
     * written only when it differs.
     */
    public void updateNonEditableInheritedAttributesByOtherEntry (DOMDataStructureEntry sourceEntry) {
        if (!Util.equals(getCurrentName(), sourceEntry.getCurrentName())) {
            // setCurrentName ignores a null source name, so the old name stays.
            setCurrentName(sourceEntry.getCurrentName());
        }
        if (!Util.equals(legacyNames, sourceEntry.getLegacyNames())) {
            // The list is cleared and refilled in place, so a list instance handed out earlier by
            // getLegacyNames stays current.
            legacyNames.clear();
            legacyNames.addAll(sourceEntry.getLegacyNames());
        }
        if (!Util.equals(operationSupplement, sourceEntry.getOperationSupplement())) {
            // Without a dataTypeFieldNode, setOperationSupplement accepts any supplement.
            setOperationSupplement(sourceEntry.getOperationSupplement());
        }
        if (!Util.equals(example, sourceEntry.getExample())) {
            setExample(sourceEntry.getExample());
        }
        if (!Util.equals(shortDescription, sourceEntry.getShortDescription())) {
            setShortDescription(sourceEntry.getShortDescription());
        }
        if (!Util.equals(details, sourceEntry.getDetails())) {
            setDetails(sourceEntry.getDetails());
        }
    }

    /**
     * Writes the attributes and children that loadFromElement reads back, so attribute names must
     * match on both sides.
     */
    void fillXMLElement (LNElement outputElement) {
        if (currentName != null) {
            outputElement.setAttribute("name", XMLUtil.toString(currentName));
        }

        for (String legacyName : legacyNames) {
            final LNElement legacyNameElement = new LNElement("LegacyName");
            legacyNameElement.setAttribute("name", XMLUtil.toString(legacyName));
            outputElement.addChild(legacyNameElement);
        }

        // uuid is written for every entry, and loadFromElement requires it.
        outputElement.setAttribute("uuid", XMLUtil.toString(uuid));
        if (dataTypeFieldNode != null) {
            outputElement.addChild(dataTypeFieldNode.createXMLElement("RepositoryTypeField"));
        }
        if (operationSupplement != null) {
            outputElement.setAttribute("operationSupplement", XMLUtil.toString(operationSupplement.name()));
        }
        outputElement.setAttribute("createRequirement", XMLUtil.toString(createRequirement.name()));
        // The read requirement is stored under requestRequirement, the same key loadFromElement
        // reads.
        outputElement.setAttribute("requestRequirement", XMLUtil.toString(readRequirement.name()));
        outputElement.setAttribute("updateRequirement", XMLUtil.toString(updateRequirement.name()));
        if (example != null) {
            outputElement.setAttribute("example", XMLUtil.toString(example));
        }
        if (shortDescription != null) {
            outputElement.setAttribute("shortDescription", XMLUtil.toString(shortDescription));
        }
        if (details != null) {
            // Details are turned into bytes by MediaPartExternalizer and turned back with
            // toMediaPart on load.
            outputElement.setAttribute("details", XMLUtil.toString(MediaPartExternalizer.toByteArray(details)));
        }
    }

    private void scheduleNodeValidation(DOMUIContext uiContext, AbstractDOMNode node) {
        // Does nothing without a UI context or when the node is not a DataStructureElement.
        if(uiContext != null && node instanceof DataStructureElement) {
            uiContext.getNodeValidationManager().scheduleValidation(node);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadFromElement(DOMImportExportHandler ieHandler, LNElement inputElement) {
        if (XMLUtil.containsAttribute(inputElement, "name")) {
            currentName = XMLUtil.getString(inputElement, "name");
        }
        // The raw cast assumes getChildren yields LNElement instances. Names are appended in
        // document order.
        for (LNElement legacyNameElement : (List<LNElement>) (List) inputElement.getChildren("LegacyName")) {
            legacyNames.add(XMLUtil.getString(legacyNameElement, "name"));
        }
        // Every entry written by fillXMLElement carries a uuid, so an element without one cannot
        // be loaded.
        if(XMLUtil.containsAttribute(inputElement, "uuid")) {
            uuid = XMLUtil.getUUIDOrNull(inputElement, "uuid");
        }
        else {
        	throw new IllegalStateException("snh: no uuid for datastructure-entry: " + getCurrentName());
        }

        final LNElement typeFieldElement = inputElement.getChild("RepositoryTypeField");
        if (typeFieldElement != null) {
            dataTypeFieldNode = RepositoryTypeFieldNode.createTypeFieldNodeFromXMLElement(ieHandler, typeFieldElement);
        }

        if (XMLUtil.containsAttribute(inputElement, "operationSupplement")) {
            // Enum valueOf throws IllegalArgumentException if the stored name is not an
            // OperationSupplement constant.
            operationSupplement = OperationSupplement.valueOf(XMLUtil.getString(inputElement, "operationSupplement"));
        }
        // A missing requirement attribute reads as FORBIDDEN. An unknown name makes valueOf throw.
        createRequirement = OperationRequirement.valueOf(XMLUtil.getString(inputElement, "createRequirement", OperationRequirement.FORBIDDEN.name()));
        readRequirement = OperationRequirement.valueOf(XMLUtil.getString(inputElement, "requestRequirement", OperationRequirement.FORBIDDEN.name()));
        updateRequirement = OperationRequirement.valueOf(XMLUtil.getString(inputElement, "updateRequirement", OperationRequirement.FORBIDDEN.name()));
        if (XMLUtil.containsAttribute(inputElement, "example")) {
            example = XMLUtil.getString(inputElement, "example");
        }
        if(XMLUtil.containsAttribute(inputElement, "shortDescription")) {
            shortDescription = XMLUtil.getString(inputElement, "shortDescription");
        }
        if (XMLUtil.containsAttribute(inputElement, "details")) {
            // The cast assumes the stored bytes decode to a MediaDocument, as fillXMLElement
            // writes them.
            details = (MediaDocument) MediaPartExternalizer.toMediaPart(XMLUtil.getByteArray(inputElement, "details"));
        }
    }

    @SuppressWarnings({"SimplifiableIfStatement"})
    @Override
    public boolean equals(Object o) {
        // Compares every state field except uuid, so two entries with different UUIDs but the same
        // content are equal.
        if (this == o) return true;
        if (!(o instanceof DOMDataStructureEntry)) return false;

        DOMDataStructureEntry that = (DOMDataStructureEntry) o;

        if (createRequirement != that.createRequirement) return false;
        if (dataTypeFieldNode != null ? !dataTypeFieldNode.equals(that.dataTypeFieldNode) : that.dataTypeFieldNode != null)
            return false;
        if (details != null ? !details.equals(that.details) : that.details != null) return false;
        if (example != null ? !example.equals(that.example) : that.example != null) return false;
        if (currentName != null ? !currentName.equals(that.currentName) : that.currentName != null) return false;
        if (!legacyNames.equals(that.legacyNames)) return false;
        if (operationSupplement != that.operationSupplement) return false;
        if (readRequirement != that.readRequirement) return false;
        if (shortDescription != null ? !shortDescription.equals(that.shortDescription) : that.shortDescription != null)
            return false;

        if (updateRequirement != that.updateRequirement) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal entries hash alike. Entries that
        // differ only in type node, example or descriptions get the same hash. A null name starts
        // the sum at 0.
        int result = currentName != null ? currentName.hashCode() : 0;
        result = 31 * result + legacyNames.hashCode();
        result = 31 * result + (operationSupplement != null ? operationSupplement.hashCode() : 0);
        result = 31 * result + (createRequirement != null ? createRequirement.hashCode() : 0);
        result = 31 * result + (readRequirement != null ? readRequirement.hashCode() : 0);
        result = 31 * result + (updateRequirement != null ? updateRequirement.hashCode() : 0);
        return result;
    }
}
