/*
 * Holds one REST operation of a resource. It stores the operation type, whether a request body is
 * forbidden or obligatory, the request and response type nodes with their supplements, a
 * user-dependency flag, and short and long descriptions. An instance is built in one of two ways.
 * setOperation derives the requirement, clears the sides the type disables, then fills defaults
 * from the given node's repository tree. readFromXML instead sets the fields exactly as
 * getLNElement wrote them. The request and response setters keep each supplement consistent with
 * its chosen node and schedule validation of the affected data structures. register and
 * handleNodeKilled link the chosen nodes into node listening and drop them when their node is
 * removed.
 */
package com.calnolio.common.dom.repository.elements.resource;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.OperationSupplement;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.node.Validatable;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDataTypeElement;
import com.calnolio.common.dom.repository.elements.DataStructureElement;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryDefinedFieldNode;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.MediaPartExternalizer;

import java.util.Iterator;
import java.util.Set;

import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.OperationRequirement;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.content.ContentValueType;

import org.jetbrains.annotations.Nullable;

/**
 * This class represents an operation
 */
public class DOMOperation implements Operation {

    private OperationType operationType;

    /**
     * Null when the operation type has no request. FORBIDDEN implies that the request node and the
     * request supplement are both null.
     */
    private OperationRequirement operationRequirement;

    private RepositoryTypeFieldNode requestElementNode;

    private OperationSupplement requestOperationSupplement;

    private RepositoryTypeFieldNode responseElementNode;

    private OperationSupplement responseOperationSupplement;

    private boolean userDependent = false;

    private String shortDescription = null;

    /**
     * Long description. It is serialized as a byte-array attribute, and its text is returned by
     * getLongDescription.
     */
    private MediaDocument details;

    /**
     * Derives the requirement and the default request and response nodes from the type and the
     * given node. A null node skips the node-based defaults.
     */
    public DOMOperation(OperationType operationType, AbstractDOMNode node) {
        setOperation(operationType, node);
    }

    /**
     * Restores a saved operation field by field; none of the defaulting done in setOperation is
     * applied.
     */
    public DOMOperation(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        readFromXML(importExportHandler, xmlElement);
    }

    @Override
    public OperationType getOperationType() {
        return operationType;
    }

    /**
     * Steps run in a fixed order. First the requirement comes from the type: READ, DELETE and
     * EXECUTE are FORBIDDEN, all other types are OBLIGATION. Next comes the request side, based on
     * isRequestEnabled, then clearing of the response side, and finally node-based defaults.
     * Example: UPDATE first sets OBLIGATION, and if UPDATE is request-enabled the branch below
     * sets OBLIGATION again.
     */
    public final void setOperation(final OperationType operationType, final AbstractDOMNode node) {
        this.operationType = operationType;
        if (operationType == OperationType.READ || operationType == OperationType.DELETE || operationType == OperationType.EXECUTE) {
            setOperationRequirement(OperationRequirement.FORBIDDEN);
        } else {
            setOperationRequirement(OperationRequirement.OBLIGATION);
        }
        // A type without a request also gets a null requirement, which overrides the value set
        // just above.
        if (!this.operationType.isRequestEnabled()) {
            operationRequirement = null;
            requestElementNode = null;
            requestOperationSupplement = null;
        } else if (operationType == OperationType.UPDATE) {
            operationRequirement = OperationRequirement.OBLIGATION;
        } else if (operationRequirement == null) {
            operationRequirement = OperationRequirement.FORBIDDEN;
        }
        // The response side is only cleared here; response defaults come later, from
        // applyOperationType.
        if (!this.operationType.isResponseEnabled()) {
            responseElementNode = null;
            responseOperationSupplement = null;
        }
        applyOperationType(operationType, node);
    }

    public OperationRequirement getOperationRequirement() {
        return operationRequirement;
    }

    /**
     * Setting FORBIDDEN also drops the request node and its supplement. OBLIGATION and null leave
     * both untouched.
     */
    public final void setOperationRequirement(OperationRequirement operationRequirement) {
        this.operationRequirement = operationRequirement;
        if (operationRequirement == OperationRequirement.FORBIDDEN) {
            requestElementNode = null;
            requestOperationSupplement = null;
        }
    }

    /**
     * Same as setRequestElement with no UI context, so no validation is scheduled.
     */
    public void setRequestContentValueType(@Nullable RepositoryTypeFieldNode repositoryTypeFieldNode) {
        setRequestElement(repositoryTypeFieldNode, null);
    }

    /**
     * Replaces the request node and schedules validation of the previous and new delegates when a
     * context is given. The supplement is then made to fit the new delegate. Example: supplement
     * MULTIPLE with a resource node becomes URI. Supplement CONTENT with a non-resource node
     * becomes null. Supplement URI_MULTIPLE with a resource node stays URI_MULTIPLE.
     */
    public void setRequestElement(@Nullable RepositoryTypeFieldNode typeFieldNode, @Nullable DOMUIContext executionContext) {
        RepositoryTypeFieldNode previousNode = requestElementNode;

        requestElementNode = typeFieldNode;
        // The old delegate is scheduled as well, so a structure that is no longer referenced is
        // validated again.
        if (previousNode != null) {
            scheduleValidation(previousNode.getDelegateElement(), executionContext);
        }
        if (typeFieldNode == null) {
            requestOperationSupplement = null;
        } else {
            final Object typeFieldNodeType = typeFieldNode.getDelegateElement();
            // A resource delegate gets URI unless a supplement other than MULTIPLE is already
            // chosen.
            if (typeFieldNodeType instanceof AbstractResourceElement) {
                if (requestOperationSupplement == null || requestOperationSupplement == OperationSupplement.MULTIPLE) {
                    requestOperationSupplement = OperationSupplement.URI;
                }
            }
            // A non-resource delegate keeps only null or MULTIPLE; every other supplement is reset
            // to null.
            if (!(typeFieldNodeType instanceof AbstractResourceElement)) {
                if (requestOperationSupplement != null && requestOperationSupplement != OperationSupplement.MULTIPLE) {
                    requestOperationSupplement = null;
                }
            }
            scheduleValidation(typeFieldNodeType, executionContext);
        }
    }

    public boolean isRequestArray() {
        // Both MULTIPLE and URI_MULTIPLE mean an array. Null, URI and CONTENT do not.
        return OperationSupplement.MULTIPLE.equals(requestOperationSupplement) || OperationSupplement.URI_MULTIPLE.equals(requestOperationSupplement);
    }

    public OperationSupplement getRequestOperationSupplement() {
        return requestOperationSupplement;
    }

    /**
     * Sets the supplement directly, bypassing the consistency rules in setRequestElement.
     */
    public void setRequestOperationSupplement(@Nullable OperationSupplement requestOperationSupplement) {
        this.requestOperationSupplement = requestOperationSupplement;
    }

    public ContentValueType getRequestContentValueType() {
        // Builds a new content value type from the node on each call; returns null when no request
        // node is set.
        return requestElementNode == null ? null : requestElementNode.createContentValueType();
    }

    public ContentValueType getResponseContentValueType() {
        return responseElementNode == null ? null : responseElementNode.createContentValueType();
    }

    public RepositoryTypeFieldNode getRequestElementNode() {
        return requestElementNode;
    }

    public RepositoryTypeFieldNode getResponseElementNode() {
        return responseElementNode;
    }

    /**
     * The node is stored only when the type is not UPDATE and, for CREATE, when the delegate is
     * null or a resource element. Otherwise the current response node stays in place. Example:
     * CREATE with a user-defined type node leaves the response unchanged. READ with the same node
     * stores it and resets a URI supplement to null.
     */
    public void setResponseElement(@Nullable RepositoryTypeFieldNode typeFieldNode, @Nullable DOMUIContext executionContext) {
        final Object typeFieldNodeType = typeFieldNode != null ? typeFieldNode.getDelegateElement() : null;
        RepositoryTypeFieldNode previousNode = responseElementNode;
        boolean isValidNode = typeFieldNodeType == null || typeFieldNodeType instanceof AbstractResourceElement;
        final boolean canResponseBeSet = operationType != OperationType.CREATE || isValidNode;
        // The supplement adjustment inside this branch follows the same rules as for the request
        // side.
        if (canResponseBeSet && operationType != OperationType.UPDATE) {
            responseElementNode = typeFieldNode;
            if (typeFieldNodeType instanceof AbstractResourceElement) {
                if (responseOperationSupplement == null || responseOperationSupplement == OperationSupplement.MULTIPLE) {
                    responseOperationSupplement = OperationSupplement.URI;
                }
            }
            if (!(typeFieldNodeType instanceof AbstractResourceElement)) {
                if (responseOperationSupplement != null && responseOperationSupplement != OperationSupplement.MULTIPLE) {
                    responseOperationSupplement = null;
                }
            }
            // Delegate elements are passed here, as in setRequestElement;
            // scheduleValidation acts only on DataStructureElement instances.
            scheduleValidation(previousNode != null ? previousNode.getDelegateElement() : null, executionContext);
            scheduleValidation(typeFieldNodeType, executionContext);
        }
        // This runs even when the node was rejected, so passing null always clears the supplement.
        // For UPDATE, the stored node itself is kept.
        if (typeFieldNode == null) {
            responseOperationSupplement = null;
        }
    }

    public boolean isResponseArray() {
        // Same array rule as isRequestArray, applied to the response supplement.
        return OperationSupplement.MULTIPLE.equals(responseOperationSupplement) || OperationSupplement.URI_MULTIPLE.equals(responseOperationSupplement);
    }

    public OperationSupplement getResponseOperationSupplement() {
        return responseOperationSupplement;
    }

    /**
     * Sets the supplement directly, without the checks that setResponseElement applies.
     */
    public void setResponseOperationSupplement(OperationSupplement responseOperationSupplement) {
        this.responseOperationSupplement = responseOperationSupplement;
    }

    public boolean isUserDependent() {
        return userDependent;
    }

    public final void setUserDependent(boolean userDependent) {
        this.userDependent = userDependent;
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

    /**
     * Returns the text of the details document, or null when there are no details.
     */
    public String getLongDescription() {
        return details == null ? null : details.getText();
    }

    public void setDetails(MediaDocument details) {
        this.details = details;
    }

    /**
     * This method enrolls the operation for validation registering the operation's entities.
     *
     * @param subjects the subjects to register to
     */
    public void register(Set<DOMNodeListener.Subject> subjects) {
        // Each side that has a node registers it with the same subject set; a null side is
        // skipped.
        if (requestElementNode != null) {
            requestElementNode.register(subjects);
        }
        if (responseElementNode != null) {
            responseElementNode.register(subjects);
        }
    }

    /**
     * The operation type, user flag and short description are always written; every other
     * attribute and child element is written only when set. readFromXML reads back the same names,
     * so renaming one here needs the same change there.
     */
    public LNElement getLNElement(String tagName) {
        final LNElement element = new LNElement(tagName);
        element.setAttribute("operation", XMLUtil.toString(operationType.name()));
        element.setAttribute("isUserDependent", XMLUtil.toString(userDependent));
        if (operationRequirement != null) {
            element.setAttribute("operationRequirement", XMLUtil.toString(operationRequirement.name()));
        }
        if (requestElementNode != null) {
            element.addChild(requestElementNode.createXMLElement("RequestElementNode"));
        }
        if (requestOperationSupplement != null) {
            element.setAttribute("requestOperationSupplement", XMLUtil.toString(requestOperationSupplement.name()));
        }
        if (responseElementNode != null) {
            element.addChild(responseElementNode.createXMLElement("ResponseElementNode"));
        }
        if (responseOperationSupplement != null) {
            element.setAttribute("responseOperationSupplement", XMLUtil.toString(responseOperationSupplement.name()));
        }
        // Written even when the value is null; how a null is rendered is left to XMLUtil.toString.
        element.setAttribute("shortDescription", XMLUtil.toString(shortDescription));
        if (details != null) {
            // The details document is externalized to bytes and stored as an attribute value.
            element.setAttribute("details", XMLUtil.toString(MediaPartExternalizer.toByteArray(details)));
        }
        return element;
    }

    public void handleNodeKilled(AbstractDOMNode source) {
        // Each side is cleared independently; if the killed node is relevant to both the request
        // and the response, both references are dropped.
        if (source instanceof AbstractResourceElement || source instanceof UserDefinedDataTypeElement) {
            // Only the node references are nulled; both supplements keep their current values.
            if (requestElementNode != null && requestElementNode.isRelevant(source)) {
                requestElementNode = null;
            }
            if (responseElementNode != null && responseElementNode.isRelevant(source)) {
                responseElementNode = null;
            }
        }
    }

    /**
     * Validation is scheduled only for DataStructureElement delegates, cast to Validatable, and
     * only when a context exists; a null object fails the instanceof test.
     */
    private void scheduleValidation(Object object, DOMUIContext executionContext) {
        if (executionContext != null && object instanceof DataStructureElement) {
            final Validatable validatable = (Validatable) object;
            executionContext.getNodeValidationManager().scheduleValidation(validatable);
        }
    }

    /**
     * Chooses defaults by type. UPDATE on a node without a CREATE operation takes the node itself
     * as the request. CREATE takes the dynamic repository resource found in the node's tree. READ
     * fills in the response. Other types, and UPDATE on a node that supports CREATE, get no
     * defaults.
     */
    private void applyOperationType(final OperationType operationType, AbstractDOMNode fieldDefinition) {
        if (fieldDefinition != null) {

            final boolean hasCreate = hasCreateOperation(fieldDefinition);
            final RepositoryResourceElement dynamicAncestor = findDynamicResourceElement(fieldDefinition);
            if (operationType == OperationType.UPDATE && hasCreate == false) {
                setRequestFromNode(fieldDefinition);
            } else if (operationType == OperationType.CREATE) {
                setCreateDefaults(dynamicAncestor);
            } else if (operationType == OperationType.READ) {
                setResponseDefaults(fieldDefinition, hasCreate, dynamicAncestor);
            }
        }
    }

    private void setRequestFromNode(AbstractDOMNode fieldDefinition) {
        // CONTENT is set only when the resource has content; otherwise whatever supplement was set
        // earlier is kept.
        requestElementNode = new RepositoryDefinedFieldNode(fieldDefinition);
        if (fieldDefinition instanceof AbstractResourceElement) {
            if (((AbstractResourceElement) fieldDefinition).hasContent()) {
                requestOperationSupplement = OperationSupplement.CONTENT;
            }
        }
    }

    /**
     * Request and response point to the dynamic resource when there is one. The response
     * supplement becomes URI in every case, even without such a resource.
     */
    private void setCreateDefaults(RepositoryResourceElement dynamicAncestor) {
        if (dynamicAncestor != null) {
            requestElementNode = new RepositoryDefinedFieldNode(dynamicAncestor);
            responseElementNode = new RepositoryDefinedFieldNode(dynamicAncestor);
            if (dynamicAncestor.hasContent()) {
                requestOperationSupplement = OperationSupplement.CONTENT;
            }

        }
        responseOperationSupplement = OperationSupplement.URI;
    }

    /**
     * Only fills an empty response. Example: READ on a resource without CREATE reads the resource
     * itself, with CONTENT if the resource has content. With CREATE and a dynamic element in the
     * node's tree, READ returns a URI_MULTIPLE list of that element.
     */
    private void setResponseDefaults(AbstractDOMNode fieldDefinition, boolean hasCreate, AbstractResourceElement dynamicAncestor) {
        if (responseElementNode == null) {
            if (hasCreate == false) {
                responseElementNode = new RepositoryDefinedFieldNode(fieldDefinition);
                if (fieldDefinition instanceof RepositoryResourceElement) {
                    if (((RepositoryResourceElement) fieldDefinition).hasContent()) {
                        responseOperationSupplement = OperationSupplement.CONTENT;
                    }
                }
            } else if (dynamicAncestor != null) {
                responseElementNode = new RepositoryDefinedFieldNode(dynamicAncestor);
                responseOperationSupplement = OperationSupplement.URI_MULTIPLE;
            }
        }
    }

    /**
     * Returns the first dynamic RepositoryResourceElement, other than the node itself, in the
     * order that node.getTreeIterator yields them; returns null when there is none.
     */
    private RepositoryResourceElement findDynamicResourceElement(AbstractDOMNode node) {
        Iterator<RepositoryResourceElement> treeItr = new IteratorUtil.ClassFilterIterator<>(node.getTreeIterator(), RepositoryResourceElement.class);
        while (treeItr.hasNext()) {
            RepositoryResourceElement ancestor = treeItr.next();
            if (!ancestor.equals(node) && ancestor.isDynamic()) {
                return ancestor;
            }
        }
        return null;
    }

    /**
     * True only when the node is a repository resource whose supported operations include CREATE;
     * the loop stops at the first match.
     */
    private boolean hasCreateOperation(AbstractDOMNode node) {
        boolean containsCreate = false;
        if (node instanceof RepositoryResourceElement) {
            for (Operation o : ((RepositoryResourceElement) node).getSupportedOperations()) {
                if (Util.equals(o.getOperationType(), OperationType.CREATE)) {
                    containsCreate = true;
                    break;
                }
            }
        }
        return containsCreate;
    }

    private void readFromXML(DOMImportExportHandler context, LNElement xmlElement) {
        // Enum names are parsed with valueOf, which throws IllegalArgumentException for a name
        // that is not a constant of that enum.
        operationType = OperationType.valueOf(XMLUtil.getString(xmlElement, "operation"));
        setUserDependent(XMLUtil.getBoolean(xmlElement, "isUserDependent", false));
        if (XMLUtil.containsAttribute(xmlElement, "operationRequirement")) {
            operationRequirement = OperationRequirement.valueOf(XMLUtil.getString(xmlElement, "operationRequirement"));
        }
        LNElement reqElement = xmlElement.getChild("RequestElementNode");
        if (reqElement != null) {
            // Restores the request node from its child element; the response node below is
            // restored the same way.
            requestElementNode = RepositoryTypeFieldNode.createTypeFieldNodeFromXMLElement(context, reqElement);
        }
        if (XMLUtil.containsAttribute(xmlElement, "requestOperationSupplement")) {
            requestOperationSupplement = OperationSupplement.valueOf(XMLUtil.getString(xmlElement, "requestOperationSupplement"));
        }
        LNElement respElement = xmlElement.getChild("ResponseElementNode");
        if (respElement != null) {
            responseElementNode = RepositoryTypeFieldNode.createTypeFieldNodeFromXMLElement(context, respElement);
        }
        if (XMLUtil.containsAttribute(xmlElement, "responseOperationSupplement")) {
            responseOperationSupplement = OperationSupplement.valueOf(XMLUtil.getString(xmlElement, "responseOperationSupplement"));
        }
        shortDescription = XMLUtil.getStringOrNull(xmlElement, "shortDescription");
        if (XMLUtil.containsAttribute(xmlElement, "details")) {
            // Turns the stored bytes back into a media part and casts it to MediaDocument,
            // reversing the externalizing done in getLNElement.
            details = (MediaDocument) MediaPartExternalizer.toMediaPart(XMLUtil.getByteArray(xmlElement, "details"));
        }
    }
}
