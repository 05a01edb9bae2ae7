/*
 * Models an enumeration resource in the repository tree. Its only supported operation is a single
 * READ whose response is marked as multiple URIs, and its ConstantElement children serve as the
 * constants. Every data structure entry must use a static data type. The READ operation is created
 * per instance in a one-element list and given its supplement in both constructors, so
 * getOperation, getSupportedOperations and the constructors all share that one object. Editing
 * goes through a lazily created EnumElementEditController, which appends an activate action to the
 * enum actions. The role methods return empty collections.
 */
package com.calnolio.common.dom.repository.elements;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.OperationSupplement;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.repository.elements.resource.DOMOperation;
import com.calnolio.common.dom.repository.sections.enumelement.EnumElementDPSection;
import com.calnolio.common.dom.repository.util.RepositoryUserActionsUtil;
import com.calnolio.common.dom.repository.util.URIUtil;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryStaticDataTypeFieldNode;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.URIPathSegment;
import ln.base_util.IteratorUtil;
import ln.xml.LNElement;

import calnolio.api.rest.contract.ConstantDefinition;
import calnolio.api.rest.contract.EnumDefinition;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.api.rest.contract.ResourceRole;

import org.jetbrains.annotations.NotNull;

/**
 * TreeNode for editing an enumeration of fixed values.
 */
public class EnumElement extends AbstractURIPathSegmentResourceElement implements EnumDefinition {

    private static final Data typeLabel = UIText.DE("RQL-Aufzählung");
    private static final Symbol symbolIcon = Symbol.TEXT_LIST_UNORDERED_16;

    /**
     * An immutable one-element list, so index 0 is the only valid index, and getOperation and both
     * constructors depend on that; the operation gets this node as its owner.
     */
    private final List<DOMOperation> operations =
            Collections.singletonList(new DOMOperation(OperationType.READ, this));

    private EnumElementEditController editController;

    static public DOMUserActions.NewNodeConfiguration<EnumElement> createNewEnumElementConfig(AbstractDOMNode parent) {
    	return new DOMUserActions.NewNodeConfiguration<>(EnumElement.class, UIText.DE("RQL-Aufzählung"), symbolIcon, parent);
    }

    // constructor for new objects
    public EnumElement(AbstractDOMNode parent) {
        super(parent);
        // Field initializers run after super(parent) returns, so the list already exists here;
        // each constructor must set the supplement itself because the field initializer does not.
        operations.get(0).setResponseOperationSupplement(OperationSupplement.URI_MULTIPLE);
    }

    // constructor for deserialization
    public EnumElement(DOMImportExportHandler handler, LNElement element) {
        // Deserialization takes the same path as construction for the operation: the supplement is
        // not read from the element but set again on the next line.
        super(handler, element);
        operations.get(0).setResponseOperationSupplement(OperationSupplement.URI_MULTIPLE);
    }

    @Override
    public boolean isContentTable() {
        return false;
    }

    @Override
    public DOMOperation getOperation(OperationType operation) {
        // Only READ maps to an operation; any other type yields null, so callers must handle a
        // null result.
        if (operation == OperationType.READ) {
            return operations.get(0);
        }
        return null;
    }

    @Override
    protected void doValidateNode(List<Data> errorMessageList) {
        // check that all data structure entries use a static data type
        for (DOMDataStructureEntry entry: getAllOriginalDataStructureEntriesList()) {
            // At most one message is reported: the loop stops at the first entry whose field node
            // is not a RepositoryStaticDataTypeFieldNode, so three non-static entries still
            // produce a single error.
            if (!(entry.getDataTypeFieldNode() instanceof RepositoryStaticDataTypeFieldNode)) {
                errorMessageList.add(UIText.DE("Bitte wählen Sie als Datentyp einen statischen Datentyp!"));
                break;
            }
        }
    }

    public boolean isMessageSupported(OperationType operationType, boolean isSystemTree) {
        // Messages are supported only for READ outside the system tree, the same rule that
        // hasContainer applies.
        return operationType == OperationType.READ  && !isSystemTree;
    }

    @Override
    protected @NotNull DOMEditController createEditController() {
        // Created on the first call and reused afterwards, so every caller sees the same
        // controller for this node.
        if (editController == null) {
            editController = new EnumElementEditController(this);
        }
        return editController;
    }

    @Override
    public @NotNull Data getTypeName() {
        return typeLabel; // used as description of this class
    }

    @Override
    public @NotNull Symbol getSymbol() {
        return symbolIcon;
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V104;
    }

    @Override
    public DOMDPSection createDOMDPSection(final DOMUIContext uiContext,
            final DOMDPSectionModel sectionModel, final boolean tabbed,
            final DOMGUIController.Mode mode, final DOMGUIController.Options... guiOptions) {
        return new EnumElementDPSection(uiContext, sectionModel, mode, guiOptions);
    }

    @Override
    public boolean isDynamic() {
        return false; // enum definitions are static
    }

    @Override
    public RList<ResourceDefinition> getLinkedResourceDefinitions(ResourceDefinitionRoot root) {
        return URIUtil.getLinkedURIs(this);
    }

    @Override
    public URIPathSegment getURIPathSegment() {
        // The segment comes from the encoded element ID, so it changes only if the ID changes.
        return URIPathSegment.valueOf(getElementID().encode());
    }

    @Override
    public Name getName() {
        return Name.valueOf(toString());
    }

    public Iterator<ConstantElement> getConstants() {
        // The tree iterator can yield children of any type; the class filter passes only
        // ConstantElement instances, so other children never appear as constants.
        Iterator children = getTreeIterator();
        return new IteratorUtil.ClassFilterIterator(children, ConstantElement.class);
    }

    // role support is not implemented, therefore the methods below return empty objects

    /**
     * This method is currently without functionality.
     * @return an empty immutable list
     */
    public RList<ResourceRole> getRoles() {
        // The raw cast lets the shared empty list stand in for the typed RList.
        return (RList) IList.of();
    }

    /**
     * This method is currently without functionality.
     * @return an empty immutable map
     */
    public RMap<String, Set<OperationType>> getGrantedOperationsForRole() {
        return (RMap) IMap.of();
    }

    /* The given constant definition is a DOMResourceDefinition;
     * its own URI path segment is returned.
     */
    public URIPathSegment getURIPathSegment(ConstantDefinition constantDefinition) {
        // Throws ClassCastException if the given definition is not a DOMResourceDefinition.
        return ((DOMResourceDefinition)constantDefinition).getURIPathSegment();
    }

    @Override
    public List<DOMOperation> getSupportedOperations() {
            return operations;
    }

    public boolean hasContainer(OperationType operationType, boolean isSystemTree) {
        // A container exists only for READ outside the system tree, matching isMessageSupported.
        return operationType == OperationType.READ && !isSystemTree;
    }

    public static final class EnumElementEditController
            extends AbstractURIPathSegmentResourceElement.URIPathSegmentEditController<EnumElement> {

        public EnumElementEditController(EnumElement node) {
            super(node);
        }

        @Override
        protected UserActionList doGetUserActionList(EnumElement node, DOMExplorerDetailSection hostSection) {
            // The enum actions come first, then a separator, then the activate action at the end
            // of the list.
            UserActionList result = RepositoryUserActionsUtil.getEnumUserActionList(hostSection, node); // add default user actions
            result.addSeparator();
            result.add(new ActivateUserAction(hostSection.getUIContext(), node));
            return result;
        }

    }
}
