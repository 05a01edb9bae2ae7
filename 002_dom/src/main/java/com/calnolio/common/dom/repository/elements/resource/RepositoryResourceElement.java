/*
 * Models a repository resource node in the DOM tree, whose list of operations (keyed by
 * OperationType) and per-role access entries describe what the resource offers. Its own state is
 * the operations list, the role access entries and the dynamic flag. The XML constructor reads all
 * three, and doFillXMLElement writes them back. Validation walks each operation's request and
 * response nodes and supplements and collects German UI messages instead of throwing. The nested
 * edit controller exposes the operations, the role entries and the dynamic flag to the UI; each
 * setter calls nodeChanged and returns the property keys it touched. register subscribes this node
 * to its roles, so nodeKilled can drop the access entries of a role that is removed.
 */
package com.calnolio.common.dom.repository.elements.resource;

import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.OperationSupplement;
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
import com.calnolio.common.dom.repository.elements.DOMDataStructureEntry;
import com.calnolio.common.dom.repository.elements.RoleElement;
import com.calnolio.common.dom.repository.elements.root.IMDBSchemaElement;
import com.calnolio.common.dom.repository.sections.resource.RepositoryResourceDPSection;
import com.calnolio.common.dom.repository.util.URIUtil;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.rest.contract.OperationRequirement;
import calnolio.api.rest.contract.OperationType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryResourceElement extends AbstractURIPathSegmentResourceElement {

	/**
	 * Shared label returned by getTypeName; the new-node factory builds its own UIText with the
	 * same text.
	 */
	private static final Data                  typeLabel                     = UIText.DE("RQL-Ressource");

	/**
	 * Live list: getSupportedOperations hands it out directly and the operations edit operation
	 * works on it, so its order is also the order written to XML.
	 */
	private final List<DOMOperation>           operations                    = new ArrayList<DOMOperation>();
	/**
	 * One entry per role grant; entries whose role is the killed subject are removed in
	 * nodeKilled.
	 */
	private final List<RoleAccessEntry>        roleAccessEntries             = new ArrayList<RoleAccessEntry>();
	/**
	 * When true, the URI path segment becomes a placeholder built from toString(); on import it is
	 * set from a Placeholder child or the isDynamic attribute.
	 */
	private boolean                            dynamic;

	/**
	 * Builds the new-node entry for creating a resource under parentNode, using the same cube
	 * symbol that getSymbol returns.
	 */
	public static DOMUserActions.NewNodeUserActionListEntry createNewResourceNodeConfiguration(final AbstractDOMNode parentNode) {
		return new DOMUserActions.NewNodeConfiguration<RepositoryResourceElement>(RepositoryResourceElement.class, UIText.DE("RQL-Ressource"), Symbol.BII_CUBES, parentNode);
	}

	/**
	 * A new element starts with no operations, no role entries and not dynamic.
	 */
	public RepositoryResourceElement(final AbstractDOMNode parent) {
		super(parent);
		this.dynamic = false;
	}

	/**
	 * Import path: the base class reads its part first, then readProperties fills roles,
	 * operations and the dynamic flag from the same element.
	 */
	public RepositoryResourceElement(final DOMImportExportHandler importHandler, final LNElement xmlElement) {
		super(importHandler, xmlElement);
		readProperties(importHandler, xmlElement);
	}

	/**
	 * Only the first operation of the matching type decides. For a request, READ never has a
	 * container and other types have one when their requirement is OBLIGATION or OPTIONAL; for a
	 * response, only READ has one. Example: an OPTIONAL UPDATE gives true with
	 * requestOperation=true and false with requestOperation=false. With no operation of that type
	 * the result is false.
	 */
	public boolean hasContainer(OperationType type, final boolean requestOperation) {
		for (final DOMOperation operation : getSupportedOperations()) {
			if (operation.getOperationType() == type) {
				return requestOperation ? type == OperationType.READ ? false : operation.getOperationRequirement() == OperationRequirement.OBLIGATION || operation.getOperationRequirement() == OperationRequirement.OPTIONAL : type == OperationType.READ;
			}
		}
		return false;
	}

	/**
	 * Unlike hasContainer, this checks every operation of the matching type: true as soon as one
	 * has the requested request or response node, or at once for DELETE, which needs no node.
	 * False when no operation of that type exists.
	 */
	public boolean isMessageSupported(OperationType operation, final boolean requestOperation) {
		for (final DOMOperation operationTemp : getSupportedOperations()) {
			if (operationTemp.getOperationType() == operation) {
				if (operation == OperationType.DELETE) {
					return true;
				}
				if ((requestOperation ? operationTemp.getRequestElementNode() : operationTemp.getResponseElementNode()) != null) {
					return true;
				}
			}
		}
		return false;
	}

	// ///////////////////////////////////
	// ///////// node handling ///////////
	// ///////////////////////////////////
	@Override
	public void register(Set<DOMNodeListener.Subject> nodeSubjectsToRegister) {
		// Adds every node this element depends on to the set: the roles of its access entries,
		// whatever its data structure entries register, and the other URI path segment resources
		// of its schema.
		super.register(nodeSubjectsToRegister);

		// Each role referenced by an access entry is added; removeRoleAccessEntries, called from
		// nodeKilled, acts on such role subjects.
		for (final RoleAccessEntry curRoleAccessEntry : this.roleAccessEntries) {
			nodeSubjectsToRegister.add(curRoleAccessEntry.getRoleElement());
		}

		// register to the data entries
		for (DOMDataStructureEntry dataElement : new ArrayList<DOMDataStructureEntry>(getAllOriginalDataStructureEntriesList())) {
			// Iterates a copy of the entry list, so the loop is not affected if registration
			// changes the underlying list.
			dataElement.register(nodeSubjectsToRegister);
		}

		// Without a schema ancestor, no other resources are registered.
		final IMDBSchemaElement schemaElem = URIUtil.getIMDBSchemaElementAncestor(this);
		if (schemaElem != null) {
			// register all other resource elements of the schema
			for (Iterator<AbstractDOMNode> iter = schemaElem.getTreeIterator(); iter.hasNext();) {
				final AbstractDOMNode node = iter.next();
				// The tree walk covers the whole schema, not only siblings; it skips this element
				// and any node that is not a URI path segment resource.
				if (node != this && node instanceof AbstractURIPathSegmentResourceElement) {
					nodeSubjectsToRegister.add(node);
				}
			}
		}

	}

	/**
	 * Runs the base handling, drops any role access entry whose role is the killed subject, then
	 * calls nodeChanged.
	 */
	@Override
	public void nodeKilled(DOMExecutionContext executionContext, AbstractDOMNode subject, AbstractDOMNode parent) {
		super.nodeKilled(executionContext, subject, parent);

		removeRoleAccessEntries(subject);

		nodeChanged(executionContext);
	}

	// ///////////////////////////
	// Placeholders
	// ///////////////////////////

	public void setIsDynamic(boolean isDynamic) {
		// Only flips the flag; the edit controller also resets the URI path segment when the flag
		// is switched off.
		this.dynamic = isDynamic;
	}

	@Override
	public boolean isDynamic() {
		return this.dynamic;
	}

	/**
	 * @return the uriPathSegment
	 */
	@Override
	public URIPathSegment getURIPathSegment() {
		// Dynamic resources report a placeholder segment instead of the stored one. Example: if
		// toString() yields "order", the segment becomes "%orderURIPathSegment%".
		if (isDynamic()) {
			return URIPathSegment.valueOf("%" + getDynamicNameIfSet() + "%");
		}
		return super.getURIPathSegment();
	}

	/**
	 * Null when not dynamic; otherwise toString() plus the suffix "URIPathSegment".
	 * validateDynamicNameUniqueness compares these names along the parent chain.
	 */
	@Nullable
	public String getDynamicNameIfSet() {
		return this.dynamic ? toString() + "URIPathSegment" : null;
	}

	// ///////////////////////////
	// operation access
	// ///////////////////////////

	@Override
	public List<DOMOperation> getSupportedOperations() {
		// Returns the live list, not a copy, so callers that add or remove entries change this
		// element.
		return this.operations;
	}

	@Override
	public DOMOperation getOperation(final OperationType operationType) {
		// First operation of the given type, or null when there is none.
		for (final DOMOperation operation : this.operations) {
			if (operation.getOperationType() == operationType) {
				return operation;
			}
		}
		return null;
	}

	// ////////////////////////////////////
	// ////////////// Properties //////////
	// ////////////////////////////////////

	/**
	 * returns "RQL-Ressource"
	 */
	@Override
	@NotNull
	public Data getTypeName() {
		return typeLabel;
	}

	@Override
	@NotNull
	public Symbol getSymbol() {
		return Symbol.BII_CUBES;
	}

	@Override
	public DOMDPSection createDOMDPSection(final DOMUIContext domUiContext, final DOMDPSectionModel parentCard, final boolean tabbed, final DOMGUIController.Mode editMode, final DOMGUIController.Options... options) {
		// The tabbed flag is not passed on; the section gets the context, the card, the mode, this
		// element and the options.
		return new RepositoryResourceDPSection(domUiContext, parentCard, editMode, this, options);
	}

	// /////////////////////////////////
	// PROPERTIES
	// /////////////////////////////////
	public RList<RoleElement> getRoles() {
		// Roles in entry order, one per access entry.
		WList<RoleElement> roles = WList.of();
		for (RoleAccessEntry curRoleAccessEntry : this.roleAccessEntries) {
			roles.inject(curRoleAccessEntry.getRoleElement());
		}
		return roles;
	}

	public RMap<String, Set<OperationType>> getGrantedOperationsForRole() {
		// Maps each role's identifier to the operation types granted to it, as computed by
		// toOperationTypes.
		WMap<String, Set<OperationType>> roleId2OperationsMap = WMap.of();
		for (RoleAccessEntry curRoleAccessEntry : this.roleAccessEntries) {
			roleId2OperationsMap.force(curRoleAccessEntry.getRoleElement().getIdentifier(), toOperationTypes(curRoleAccessEntry));
		}
		return roleId2OperationsMap;
	}

	/**
	 * Example: an entry allowing create and read but not update or delete yields {CREATE, READ};
	 * an entry with no flags set yields an empty set.
	 */
	private Set<OperationType> toOperationTypes(final RoleAccessEntry roleAccessEntry) {
		final Set<OperationType> result = new HashSet<OperationType>();
		if (roleAccessEntry.isCreateAllowed()) {
			result.add(OperationType.CREATE);
		}
		if (roleAccessEntry.isReadAllowed()) {
			result.add(OperationType.READ);
		}
		if (roleAccessEntry.isUpdateAllowed()) {
			result.add(OperationType.UPDATE);
		}
		if (roleAccessEntry.isDeleteAllowed()) {
			result.add(OperationType.DELETE);
		}
		return result;
	}

	/**
	 * Private; the edit controller reaches the live list through this method.
	 */
	private List<RoleAccessEntry> getRoleAccessEntries() {
		return this.roleAccessEntries;
	}

	private void removeRoleAccessEntries(final AbstractDOMNode originator) {
		// Only role subjects can have entries, so any other killed node leaves the list unchanged.
		if (originator instanceof RoleElement) {
			// Uses the iterator's remove so that entries can be dropped during the loop without a
			// ConcurrentModificationException.
			for (final Iterator<RoleAccessEntry> iterator = this.roleAccessEntries.iterator(); iterator.hasNext();) {
				final RoleAccessEntry roleAccessEntry = iterator.next();
				// Matches by comparing the identity hash codes of the entry's role and the killed
				// node.
				if (System.identityHashCode(roleAccessEntry.getRoleElement()) == System.identityHashCode(originator)) {
					iterator.remove();
				}
			}
		}
	}

	// /////////////////////////////////
	// XML
	// /////////////////////////////////
	@Override
	protected void doFillXMLElement(final LNElement xmlElement) {
		// Writes the base state, then operations, role entries and the isDynamic attribute;
		// readProperties reads the same three parts back.
		super.doFillXMLElement(xmlElement);
		writeOperations(xmlElement);
		writeRoleAccessEntries(xmlElement);
		writeIsDynamic(xmlElement);
	}

	private void writeOperations(final LNElement xmlElement) {
		for (final DOMOperation curOperation : this.operations) {
			// Each operation becomes an "Operation" child, the tag that readOperations looks for.
			xmlElement.addChild(curOperation.getLNElement("Operation"));
		}
	}

	private void writeIsDynamic(final LNElement xmlElement) {
		// Always written, so readDynamic finds the flag even when there is no Placeholder child.
		xmlElement.setAttribute("isDynamic", XMLUtil.toString(this.dynamic));
	}

	private void writeRoleAccessEntries(final LNElement xmlElement) {
		for (final RoleAccessEntry curRoleAccessEntry : this.roleAccessEntries) {
			// The child tag must match the "RoleAccessEntry" name read in readRoleAccessEntries.
			xmlElement.addChild(curRoleAccessEntry.getXMLElement("RoleAccessEntry"));
		}
	}

	/**
	 * Reads role entries, then operations, then the dynamic flag. Each reader appends to its field
	 * list, so this must run only once per element.
	 */
	private void readProperties(final DOMImportExportHandler importHandler, final LNElement xmlElement) {
		// read role access entries
		readRoleAccessEntries(importHandler, xmlElement);

		readOperations(importHandler, xmlElement);
		readDynamic(xmlElement);
	}

	@SuppressWarnings("unchecked")
	private void readRoleAccessEntries(final DOMImportExportHandler importHandler, final LNElement xmlElement) {
		// getChildren is cast through the raw List type to a list of LNElement; an element without
		// such children adds nothing.
		for (final LNElement roleEntryElem : (List<LNElement>) (List) xmlElement.getChildren("RoleAccessEntry")) {
			this.roleAccessEntries.add(new RoleAccessEntry(importHandler, roleEntryElem));
		}
	}

	private void readDynamic(final LNElement xmlElement) {
		// Parsed as (a Placeholder child with a non-empty name attribute) OR (isDynamic attribute
		// true); a missing isDynamic attribute counts as false.
		this.dynamic = xmlElement.getChild("Placeholder") != null && !StringUtil.isEmpty(XMLUtil.getString(xmlElement.getChild("Placeholder"), "name")) || XMLUtil.getBoolean(xmlElement, "isDynamic", false);
	}

	@SuppressWarnings("unchecked")
	private void readOperations(final DOMImportExportHandler importHandler, final LNElement xmlElement) {
		for (LNElement operationElem : (List<LNElement>) (List) xmlElement.getChildren("Operation")) {
			// Keeps the XML child order in the operations list.
			this.operations.add(new DOMOperation(importHandler, operationElem));
		}
	}

	@Override
	@NotNull
	protected DOMEditController createEditController() {
		// Supplies the controller class defined below to the base class.
		return new RepositoryResourceEditController(this);
	}

	// LEAST VERSION
	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		return DOMVersion.V2013_12;
	}

	// //////////////////////////////////////
	// ////////// Validation ////////////////
	// //////////////////////////////////////

	@Override
	protected void doValidateNode(final List<Data> messages) {
		// All three validations run and add to the same list; none stops the others after a
		// message.
		validateOperationAccess(messages);
		validatePlaceholders(messages);
		validateOperations(messages);
	}

	// //////////////////////////////////////
	// ///////// Placeholders ///////////////
	// //////////////////////////////////////
	private void validatePlaceholders(final List<Data> messages) {
		// First compares placeholders against automatic URIs via URIUtil, then checks that names
		// are unique along the path.
		URIUtil.validatePlaceholdersVersusAutoURI(messages, this);
		validateDynamicNameUniqueness(messages);
	}

	/**
	 * Walks from this element up through every parent, collecting the dynamic names of resource
	 * elements. The first repeat adds one message and stops the walk.
	 */
	private void validateDynamicNameUniqueness(List<Data> messages) {
		final List<String> uriPathSegmentsInPath = new ArrayList<String>();
		AbstractDOMNode curDomNode = this;
		while (curDomNode != null) {
			if (curDomNode instanceof RepositoryResourceElement) {
				final String dynamicNameIfSet = ((RepositoryResourceElement) curDomNode).getDynamicNameIfSet();
				// Non-dynamic elements have a null name and are never reported, though null is
				// still added to the list. Example: this element and its grandparent are both
				// dynamic with toString() "item", so both give "itemURIPathSegment" and the second
				// sighting triggers the message.
				if (!StringUtil.isEmpty(dynamicNameIfSet) && uriPathSegmentsInPath.contains(dynamicNameIfSet)) {
					messages.add(UIText.DE("Es dürfen nicht mehrere Platzhalter mit demselben Namen im URI-Pfadsegment vorkommen!"));
					return;
				}
				uriPathSegmentsInPath.add(dynamicNameIfSet);
			}
			curDomNode = curDomNode.getParent();
		}
	}

	/**
	 * For each operation, the UPDATE, READ and CREATE presence checks always run. The remaining
	 * checks run only when validateIfElementIsActive holds for the request node and then for the
	 * response node.
	 */
	private void validateOperations(final List<Data> messages) {
		for (final DOMOperation curOperation : getSupportedOperations()) {
			final RepositoryTypeFieldNode requestNode = curOperation.getRequestElementNode();
			final RepositoryTypeFieldNode responseNode = curOperation.getResponseElementNode();

			validateUpdateRequest(messages, curOperation, requestNode);
			validateReadResponse(messages, curOperation, responseNode);
			validateCreateRequest(messages, curOperation, requestNode);

			// Short-circuits: when the request node check fails, the response node is not checked.
			if (validateIfElementIsActive(messages, requestNode) && validateIfElementIsActive(messages, responseNode)) {
				// A CONTENT supplement needs a resource delegate that has content.
				if (curOperation.getRequestOperationSupplement() == OperationSupplement.CONTENT && requestNode != null && requestNode.getDelegateElement() instanceof AbstractResourceElement && !((AbstractResourceElement) requestNode.getDelegateElement()).hasContent()) {
					messages.add(UIText.textDE("Für die folgende als Request-Inhalt gewählte Ressource ist kein Inhalt vorhanden: '%1'!").param("%1", (Data) Text.valueOf(requestNode.toString())).build());
				}
				if (curOperation.getResponseOperationSupplement() == OperationSupplement.CONTENT && responseNode != null && responseNode.getDelegateElement() instanceof AbstractResourceElement && !((AbstractResourceElement) responseNode.getDelegateElement()).hasContent()) {
					messages.add(UIText.textDE("Für die folgende als Response-Inhalt gewählte Ressource ist kein Inhalt vorhanden: '%1'!").param("%1", (Data) Text.valueOf(responseNode.toString())).build());
				}
				// Resource delegates must have a supplement. A null supplement passes
				// isSupplementValid below, so this check is what catches it.
				if (responseNode != null && responseNode.getDelegateElement() instanceof AbstractResourceElement && curOperation.getResponseOperationSupplement() == null) {
					messages.add(UIText.textDE("Für die Response der Operation '%1' ist kein gültiges Supplement gewählt!").param("%1", (Data) Text.valueOf(curOperation.getOperationType().toString())).build());
				}
				if (requestNode != null && requestNode.getDelegateElement() instanceof AbstractResourceElement && curOperation.getRequestOperationSupplement() == null) {
					messages.add(UIText.textDE("Für den Request der Operation '%1' ist kein gültiges Supplement gewählt!").param("%1", (Data) Text.valueOf(curOperation.getOperationType().toString())).build());
				}
				// CREATE needs a response even when its request is optional.
				if (curOperation.getOperationType().equals(OperationType.CREATE) && responseNode == null) {
					messages.add(UIText.DE("Bitte wählen Sie bei 'CREATE'-Operationen eine Response!"));
				}
				// See isSupplementValid for the allowed pairs of delegate and supplement.
				if (requestNode != null && !isSupplementValid(requestNode.getDelegateElement(), curOperation.getRequestOperationSupplement())) {
					messages.add(UIText.textDE("Das Supplement der '%1'-Operation ist für den gewählten Request ungültig!").param("%1", (Data) Text.valueOf(curOperation.getOperationType().toString())).build());
				}
				if (responseNode != null && !isSupplementValid(responseNode.getDelegateElement(), curOperation.getResponseOperationSupplement())) {
					messages.add(UIText.textDE("Das Supplement der '%1'-Operation ist für die gewählte Response ungültig!").param("%1", (Data) Text.valueOf(curOperation.getOperationType().toString())).build());
				}
				validateUserDescription(messages, curOperation);
			}
		}
	}

	/**
	 * node is the delegate element. Resource delegates accept null, CONTENT, URI or URI_MULTIPLE;
	 * any other delegate, including null, accepts only null or MULTIPLE. Example: a non-resource
	 * request with CONTENT is rejected, while one with MULTIPLE passes.
	 */
	private boolean isSupplementValid(final Object node, final OperationSupplement supplement) {
		if (node instanceof AbstractResourceElement) {
			return supplement == null || supplement == OperationSupplement.CONTENT || supplement == OperationSupplement.URI || supplement == OperationSupplement.URI_MULTIPLE;
		} else {
			return supplement == null || supplement == OperationSupplement.MULTIPLE;
		}
	}

	/**
	 * UPDATE always needs a request type, whatever its requirement.
	 */
	private void validateUpdateRequest(final List<Data> messages, final DOMOperation operation, final RepositoryTypeFieldNode requestElement) {
		if (operation.getOperationType() == OperationType.UPDATE && requestElement == null) {
			messages.add(UIText.DE("Bitte wählen Sie bei 'UPDATE'-Operationen einen Datentyp für den Request-Inhalt!"));
		}
	}

	private void validateReadResponse(final List<Data> messages, final DOMOperation operation, final RepositoryTypeFieldNode responseElement) {
		if (operation.getOperationType() == OperationType.READ && responseElement == null) {
			messages.add(UIText.DE("Bitte wählen Sie bei 'READ'-Operationen einen Datentyp für den Response-Inhalt!"));
		}
	}

	/**
	 * CREATE needs a request only when its requirement is OBLIGATION; under any other requirement
	 * no request is needed.
	 */
	private void validateCreateRequest(final List<Data> messages, final DOMOperation operation, final RepositoryTypeFieldNode requestElement) {
		if (operation.getOperationType() == OperationType.CREATE && operation.getOperationRequirement() == OperationRequirement.OBLIGATION && requestElement == null) {
			messages.add(UIText.DE("Bitte wählen Sie bei 'CREATE'-Operationen einen Datentyp für den Request-Inhalt!"));
		}
	}

	/**
	 * User-dependent operations need a short description; StringUtil.isEmpty decides whether one
	 * is present.
	 */
	private void validateUserDescription(final List<Data> messages, final DOMOperation curOperation) {
		if (curOperation.isUserDependent() && StringUtil.isEmpty(curOperation.getShortDescription())) {
			messages.add(UIText.textDE("Das Kontrollkästchen 'User' ist aktiviert. Bitte geben Sie eine Beschreibung der Operation '%1' an!").param("%1", (Data) Text.valueOf(curOperation.getOperationType().toString())).build());
		}
	}

	/**
	 * Skips DELETE. For every other operation it asks the checker once for the request side (true)
	 * and once for the response side (false), and adds a message for each side on which the
	 * checker returns true.
	 */
	private void validateOperationAccess(final List<Data> messages) {
		for (final DOMOperation curOperation : getSupportedOperations()) {
			// DELETE is always allowed
			if (curOperation.getOperationType() == OperationType.DELETE) {
				continue;
			}

			if (OperationSupportChecker.isOperationSupported(curOperation.getOperationType(), curOperation.getRequestElementNode(), curOperation.getRequestOperationSupplement(), true)) {
				addOperationNotAllowedMessage(messages, curOperation.getOperationType(), curOperation.getRequestElementNode(), true);
			}
			if (OperationSupportChecker.isOperationSupported(curOperation.getOperationType(), curOperation.getResponseElementNode(), curOperation.getResponseOperationSupplement(), false)) {
				addOperationNotAllowedMessage(messages, curOperation.getOperationType(), curOperation.getResponseElementNode(), false);
			}
		}
	}

	/**
	 * The text names this resource when the field's delegate is this element; otherwise it names
	 * the field's type.
	 */
	private void addOperationNotAllowedMessage(final List<Data> messages, final OperationType operationType, final RepositoryTypeFieldNode fieldNode, final boolean requestNode) {
		final boolean isDirectElement = fieldNode.getDelegateElement() == this;
		final UIText detailedMessage = isDirectElement ? UIText.textDE("Die Operation '%1' ist bei keinem Feld im Inhalt dieser Ressource erlaubt!").param("%1", (Data) Text.safeValueOf(operationType.name())).build() : UIText.textDE("Die Operation '%1' ist bei keinem Feld im Inhalt des Elements '%2' erlaubt!").param("%1", (Data) Text.safeValueOf(operationType.name())).param("%2", fieldNode.getTypeName())
				.build();

		// For EXECUTE, the text is extended with the operation that side depends on: CREATE for
		// the request side, READ for the response side.
		final UIText message = operationType == OperationType.EXECUTE ? UIText.textDE("%1 ('%2' muss unterstützt werden.)").param("%1", (Data) detailedMessage).param("%2", requestNode ? UIText.GLOBAL("CREATE") : UIText.GLOBAL("READ")).build() : detailedMessage;
		messages.add(message);
	}

	/**
	 * Connects UI property keys to this element's state. The constructor registers all three
	 * operations, so each key is available as soon as the controller exists.
	 */
	public static final class RepositoryResourceEditController extends URIPathSegmentEditController<RepositoryResourceElement> {

		public static final String ROLE_ACCESS_ENTRY_ELEMENTS_LIST_KEY = "roleAccessEntryElementsListKey";
		public static final String IS_DYNAMIC_KEY                      = "isDynamicKey";

		public RepositoryResourceEditController(final RepositoryResourceElement node) {
			super(node);
			registerEditOperations();
		}

		private void registerEditOperations() {
			registerOperationsListOperation();
			registerRoleAccessEntriesOperation();
			registerIsDynamicOperation();
		}

		private void registerIsDynamicOperation() {
			registerEditControllerOperation(IS_DYNAMIC_KEY, new AbstractDOMEditController.AbstractEditControllerOperation<RepositoryResourceElement, Boolean>() {

				@Override
				protected List<String> setValue(final DOMUIContext domUiContext, final RepositoryResourceElement node, final Boolean value) {
					// Switching off also calls resetURIPathSegment. Switching on leaves the stored
					// segment alone, since getURIPathSegment then returns the placeholder.
					node.setIsDynamic(value);
					if (!value) {
						node.resetURIPathSegment();
					}
					node.nodeChanged(domUiContext);
					// Reports only the dynamic key as changed.
					return Collections.singletonList(IS_DYNAMIC_KEY);
				}

				@Override
				protected Boolean getValue(final DOMUIContext domUiContext, final RepositoryResourceElement node) {
					return node.isDynamic();
				}

				@Override
				public boolean isForcedProperty(final RepositoryResourceElement node, final String property) {
					// Marks this key as forced, in addition to whatever the base class forces.
					return Util.equals(IS_DYNAMIC_KEY, property) || super.isForcedProperty(node, property);
				}

			});
		}

		private void registerRoleAccessEntriesOperation() {
			registerEditControllerOperation(ROLE_ACCESS_ENTRY_ELEMENTS_LIST_KEY, new AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<RepositoryResourceElement, List<RoleAccessEntry>>() {

				@Override
				protected List<String> setValue(final DOMUIContext domUiContext, final RepositoryResourceElement node, final List<RoleAccessEntry> value) {
					// The value is not stored here; getValue returns the element's live list, and
					// this method only calls nodeChanged and reports the key.
					node.nodeChanged(domUiContext);
					return Collections.singletonList(ROLE_ACCESS_ENTRY_ELEMENTS_LIST_KEY);
				}

				@Override
				protected List<RoleAccessEntry> getValue(final DOMUIContext domUiContext, final RepositoryResourceElement node) {
					return node.getRoleAccessEntries();
				}

			});
		}

		private void registerOperationsListOperation() {
			registerEditControllerOperation("operationsListKey", new AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<RepositoryResourceElement, List<DOMOperation>>() {
				@Override
				protected List<String> setValue(final DOMUIContext domUiContext, final RepositoryResourceElement node, final List<DOMOperation> value) {
					node.nodeChanged(domUiContext);
					// Reports the role access list key as changed together with the operations
					// key.
					return Arrays.asList("operationsListKey", ROLE_ACCESS_ENTRY_ELEMENTS_LIST_KEY);
				}

				@Override
				protected List<DOMOperation> getValue(final DOMUIContext domUiContext, final RepositoryResourceElement node) {
					return node.getSupportedOperations();
				}
			});
		}
	}
}
