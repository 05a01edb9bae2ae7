/*
 * Models a service resource in the repository tree: a node with exactly one operation, a list of
 * assigned roles and a flag for running in a write transaction. A new node starts with an EXECUTE
 * operation. A node read from XML takes the flag and the operation from the element, and its roles
 * arrive through reference setters; doFillXMLElement writes the same attribute and children back.
 * The edit controller exposes the operation, the roles and the flag to the detail panel, and
 * doValidateNode checks the operation's request and response types with OperationSupportChecker.
 * nodeKilled drops deleted roles from the role list.
 */
package com.calnolio.common.dom.repository.elements.resource;

import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.repository.elements.AbstractURIPathSegmentResourceElement;
import com.calnolio.common.dom.repository.elements.RoleElement;
import com.calnolio.common.dom.repository.sections.resource.ServiceElementDPSection;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.rest.contract.OperationRequirement;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.ServiceDefinition;

import org.jetbrains.annotations.NotNull;

public class ServiceElement extends AbstractURIPathSegmentResourceElement implements ServiceDefinition {

    /**
     * Binds three property keys of the detail panel to this node; each setter reports back the
     * single key it changed.
     */
    public static final class ServiceElementEditController extends AbstractURIPathSegmentResourceElement.URIPathSegmentEditController<ServiceElement> {

        public static final String ROLE_ELEMENTS_LIST_KEY = "roleElementsListKey";

        public static final String RUN_IN_WRITE_TRANSACTION_KEY = "runInWriteTransactionKey";

        public ServiceElementEditController(ServiceElement parentNode) {
            super(parentNode);
            // setValue ignores the incoming list and only signals a node change, because the
            // operation list is always the node's single operation.
            registerEditControllerOperation("operationsListKey",
                    new AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ServiceElement, List<DOMOperation>>() {

                        @Override
                        protected List<String> setValue(DOMUIContext context, ServiceElement node, List<DOMOperation> value) {
                            node.nodeChanged(context);
                            return Collections.singletonList("operationsListKey");
                        }

                        @Override
                        protected List<DOMOperation> getValue(DOMUIContext context, ServiceElement node) {
                            return node.getSupportedOperations();
                        }
                    });
            // getValue hands out the node's own role list, not a copy, so changes made to that
            // list reach roleElements directly; setValue then only signals the change.
            registerEditControllerOperation(ROLE_ELEMENTS_LIST_KEY,
                    new AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ServiceElement, List<RoleElement>>() {

                        @Override
                        protected List<String> setValue(DOMUIContext context, ServiceElement node, List<RoleElement> value) {
                            node.nodeChanged(context);
                            return Collections.singletonList(ROLE_ELEMENTS_LIST_KEY);
                        }

                        @Override
                        protected List<RoleElement> getValue(DOMUIContext context, ServiceElement node) {
                            return node.getRoleElementList();
                        }
                    });
            // Unlike the two list keys, this setter stores the value before signalling the change.
            registerEditControllerOperation(RUN_IN_WRITE_TRANSACTION_KEY,
                    new AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ServiceElement, Boolean>() {

                        @Override
                        protected List<String> setValue(DOMUIContext context, ServiceElement node, Boolean value) {
                            node.setRunInWriteTransaction(value);
                            node.nodeChanged(context);
                            return Collections.singletonList(RUN_IN_WRITE_TRANSACTION_KEY);
                        }

                        @Override
                        protected Boolean getValue(DOMUIContext context, ServiceElement node) {
                            return node.runInWriteTransaction();
                        }

                    });
        }

    }

    /**
     * Same label that createNewServiceNodeConfiguration passes for new nodes.
     */
    private static final Data typeNameText = UIText.DE("RQL-Service");

    /**
     * The node's only operation; final, so its type is fixed once the node is built.
     */
    private final DOMOperation operation;

    /**
     * Filled by the reference setters on import and emptied by nodeKilled; also written to XML as
     * UUID references.
     */
    private final List<RoleElement> roleElements = new ArrayList<RoleElement>();

    /**
     * The false default is also the fallback when the XML element lacks the runInWriteTransaction
     * attribute.
     */
    private boolean runInWriteTransactionEnabled = false;

    public static DOMUserActions.NewNodeConfiguration createNewServiceNodeConfiguration(AbstractDOMNode parent) {
        return new DOMUserActions.NewNodeConfiguration(ServiceElement.class, UIText.DE("RQL-Service"), Symbol.TASK_IN_PROGRESS_16, parent);
    }

    public ServiceElement(AbstractDOMNode parent) {
        super(parent);
        // A fresh service always starts with an EXECUTE operation.
        this.operation = new DOMOperation(OperationType.EXECUTE, this);
    }

    public ServiceElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
        // Attribute and child names must match those written in doFillXMLElement, or a saved
        // service loses its flag or operation on reload.
        this.runInWriteTransactionEnabled = XMLUtil.getBoolean(element, "runInWriteTransaction", runInWriteTransactionEnabled);
        this.operation = new DOMOperation(handler, element.getChild("Operation"));
        // Only registers callbacks with the handler; roles are added when the handler calls them,
        // not here.
        readRoleReferences(handler, element);
    }

    @Override
    @NotNull
    public Data getTypeName() {
        return typeNameText;
    }

    /**
     * Only EXECUTE has messages. A response is always supported; a request is supported when a
     * request type is chosen or the requirement is FORBIDDEN or OPTIONAL, so a REQUIRED operation
     * without a request type yields false.
     */
    public boolean isMessageSupported(OperationType operation, boolean request) {
        if (operation != OperationType.EXECUTE) {
            return false;
        }
        if (!request) {
            return true;
        }
        return this.operation.getRequestElementNode() != null ||
                this.operation.getOperationRequirement() == OperationRequirement.FORBIDDEN ||
                this.operation.getOperationRequirement() == OperationRequirement.OPTIONAL;
    }

    /**
     * The answer comes from the request flag alone: true checks the request node, false the
     * response node.
     */
    public boolean hasContainer(OperationType operation, boolean request) {
        return request ? this.operation.getRequestElementNode() != null : this.operation.getResponseElementNode() != null;
    }

    @Override
    public boolean isDynamic() {
        return false;
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return Symbol.TASK_IN_PROGRESS_16;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new ServiceElementDPSection(context, model, mode, this, options);
    }

    @Override
    public List<DOMOperation> getSupportedOperations() {
        return Collections.singletonList(this.operation);
    }

    @Override
    public DOMOperation getOperation(OperationType operation) {
        // For a new service, getOperation(EXECUTE) returns the operation and getOperation(READ)
        // returns null.
        if (!this.operation.getOperationType().equals(operation)) {
            return null;
        }
        return this.operation;
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> registerTo) {
        super.register(registerTo);
        // Adds the assigned roles to the subjects this node registers to, alongside those added by
        // the superclass.
        registerTo.addAll(this.roleElements);
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent) {
        super.nodeKilled(context, killedNode, parent);
        if (killedNode instanceof RoleElement) {
            // Keeps a deleted role out of the role list, so it is no longer written to XML or
            // granted.
            this.roleElements.remove(killedNode);
        }
    }

    /**
     * @return all assigned roles
     */
    public RList<RoleElement> getRoles() {
        // Copies the roles into a new list instead of returning roleElements itself.
        WList<RoleElement> result = WList.of();
        for (RoleElement element : roleElements) {
            result.inject(element);
        }
        return result;
    }

    public RMap<String, Set<OperationType>> getGrantedOperationsForRole() {
        WMap<String, Set<OperationType>> result = WMap.of();
        for (RoleElement role : roleElements) {
            // Each role gets EXECUTE only, matching the single operation; with roles "a" and "b"
            // the map holds a→{EXECUTE} and b→{EXECUTE}.
            result.force(role.getIdentifier(), Collections.singleton(OperationType.EXECUTE));
        }
        return result;
    }

    @Override
    public boolean runInWriteTransaction() {
        return runInWriteTransactionEnabled;
    }

    public void setRunInWriteTransaction(boolean runInWriteTransactionEnabled) {
        this.runInWriteTransactionEnabled = runInWriteTransactionEnabled;
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V2013_12;
    }

    @NotNull
    @Override
    protected DOMEditController createEditController() {
        return new ServiceElementEditController(this);
    }

    @Override
    protected void doFillXMLElement(LNElement element) {
        super.doFillXMLElement(element);
        element.setAttribute("runInWriteTransaction", XMLUtil.toString(this.runInWriteTransactionEnabled));
        // The Operation child and one RoleElement child per role mirror what the import
        // constructor reads; two roles give two RoleElement children.
        element.addChild(this.operation.getLNElement("Operation"));
        writeRoleElements(element);
    }

    @Override
    protected void doValidateNode(List<Data> errors) {
        // A request type is needed unless the request is FORBIDDEN.
        if (operation.getOperationRequirement() != OperationRequirement.FORBIDDEN && operation.getRequestElementNode() == null) {
            errors.add(UIText.DE("Bitte wählen Sie einen Datentyp für den Request-Inhalt der Operation!"));
        }
        if (this.operation.isUserDependent() && StringUtil.isEmpty(this.operation.getShortDescription())) {
            errors.add(UIText.DE("Das Kontrollkästchen 'User' ist aktiviert. Bitte geben Sie eine Beschreibung der Operation an!"));
        }

        // The checker returns true only when the request node wraps a data structure, or a
        // resource element whose supplement is CONTENT, and none of its entries has a create
        // requirement other than null or FORBIDDEN; that case is reported as an error.
        if (OperationSupportChecker.isOperationSupported(OperationType.CREATE, operation.getRequestElementNode(),
                operation.getRequestOperationSupplement(), true)) {
            addOperationError(errors, operation.getRequestElementNode(), true);
        }

        // Same check for the response side, using each entry's read requirement.
        if (OperationSupportChecker.isOperationSupported(OperationType.READ, operation.getResponseElementNode(),
                operation.getResponseOperationSupplement(), false)) {
            addOperationError(errors, operation.getResponseElementNode(), false);
        }

        // Both nodes may be null here, for example when no request type is chosen.
        validateIfElementIsActive(errors, operation.getRequestElementNode());
        validateIfElementIsActive(errors, operation.getResponseElementNode());
    }

    private void readRoleReferences(DOMImportExportHandler handler, LNElement element) {
        // Each RoleElement child holds only the UUID of a role; the handler later resolves it to
        // the node.
        List<LNElement> elements = (List<LNElement>)element.getChildren("RoleElement");
        for (final LNElement e : elements) {
            handler.addReferenceSetter(XMLUtil.getUUIDOrNull(e, "roleElementUUID"),
                    new DOMImportExportHandler.DefaultReferenceSetter<RoleElement>() {

                        @Override
                        public void setReference(RoleElement childNode) {
                            roleElements.add(childNode);
                        }
                    });
        }
    }

    private void writeRoleElements(LNElement element) {
        for (RoleElement roleElement : roleElements) {
            LNElement roleElem = new LNElement("RoleElement");
            roleElem.setAttribute("roleElementUUID", XMLUtil.toString(roleElement.getElementID()));
            element.addChild(roleElem);
        }
    }

    private void addOperationError(List<Data> errors, RepositoryTypeFieldNode parent, boolean request) {
        // True when the type node wraps this service itself, which the checker allows only with
        // the CONTENT supplement; then the service-specific text is used instead of the element's
        // name.
        boolean parentIsService = parent.getDelegateElement() == this;
        Data parentText = parentIsService ? UIText.DE("Die Operation 'EXECUTE' ist bei keinem Feld im Inhalt dieses Services erlaubt!") :
                UIText.textDE("Die Operation 'EXECUTE' ist bei keinem Feld im Inhalt des Elements '%1' erlaubt!").param("%1",
                        Text.valueOf(parent.toString())).build();
        // Appends the operation that must be supported: CREATE for the request side, READ for the
        // response side. A non-null parent is guaranteed, because the checker returns false for a
        // null node.
        errors.add(UIText.textDE("%1 ('%2' muss unterstützt werden.)").param("%1", parentText).param("%2",
                request ? UIText.GLOBAL("CREATE") : UIText.GLOBAL("READ")).build());
    }

    /**
     * Returns the live list; see the role key in the edit controller.
     */
    private List<RoleElement> getRoleElementList() {
        return roleElements;
    }

}
