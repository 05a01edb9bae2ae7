/*
 * A constant of an enumeration, published as a resource that can only be read. Its values sit in
 * one map keyed by the UUID of the enumeration field. Entry objects are built fresh from the
 * enumeration's current fields on each call to getConstantValues, and they read and write that
 * map. The deserializing constructor loads the map and doFillXMLElement writes it back. The edit
 * controller gives the editor the entries under CONSTANT_VALUES, and validation checks that the
 * name is unique and that every field has a value.
 */
package com.calnolio.common.dom.repository.elements;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.repository.elements.resource.DOMOperation;
import com.calnolio.common.dom.repository.sections.enumelement.ConstantElementDPSection;
import com.calnolio.common.dom.repository.util.RepositoryUserActionsUtil;
import com.calnolio.common.dom.repository.util.URIUtil;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.URIPathSegment;
import ln.base_encode.Encodings;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.rest.contract.ConstantDefinition;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.api.rest.contract.ResourceRole;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A constant of an enumeration ({@link EnumElement}): for each field of the enumeration it holds a
 * fixed value. It is read as a resource of its own.
 */
public class ConstantElement extends AbstractURIPathSegmentResourceElement implements ConstantDefinition {

	/**
	 * Type name of existing constants; the new-node configuration builds its own label.
	 */
	private static final Data TYPE_LABEL = UIText.DE("Konstante");
	private static final Symbol SYMBOL = Symbol.BULLET_BLUE_16;

	/** key of the list of the constant's values, one per field of the enumeration */
	public static final String CONSTANT_VALUES = "constantValuesListKey";

	/**
	 * The only operation. getOperation and getSupportedOperations both answer from this list, so
	 * READ is the only supported operation.
	 */
	private final List<DOMOperation> operations = Collections.singletonList(new DOMOperation(OperationType.READ, this));

	/** the values by the UUID of their field */
	private final Map<UUID, Data> values = new HashMap<>();

	/**
	 * Created on first use by createEditController and then reused.
	 */
	private ConstantElementEditController editController;

	/**
	 * The value of a constant for one field of the enumeration.
	 */
	public class DOMConstantValueEntry implements ConstantDefinition.ConstantValueEntry {

		/**
		 * The field this entry stands for; the value itself lives in the outer constant's map.
		 */
		private final DOMDataStructureEntry enumEntry;

		private DOMConstantValueEntry(DOMDataStructureEntry enumEntry) {
			this.enumEntry = enumEntry;
		}

		@Override
		@Nullable
		public Data getDataValue() {
			// Null when the field has no value or its value was removed.
			return values.get(enumEntry.getUUID());
		}

		@Override
		public DOMDataStructureEntry getCorrespondingEnumEntry() {
			return enumEntry;
		}

		/**
		 * Sets the constant's value for the field.
		 */
		public void setEnumContentEntryValue(@Nullable Data value) {
			// Removing the key makes getDataValue return null again, so validation reports the
			// field as missing.
			if (value == null) {
				values.remove(enumEntry.getUUID());
			} else {
				values.put(enumEntry.getUUID(), value);
			}
		}
	}

	public static DOMUserActions.NewNodeConfiguration<ConstantElement> createNewConstantElementConfig(AbstractDOMNode parent) {
		return new DOMUserActions.NewNodeConfiguration<>(ConstantElement.class, UIText.DE("Konstante"), SYMBOL, parent);
	}

	// constructor for new objects
	public ConstantElement(AbstractDOMNode parent) {
		super(parent);
	}

	// constructor for deserialization
	public ConstantElement(DOMImportExportHandler handler, LNElement element) {
		super(handler, element);
		// Each ConstantValue child gives one value. Children without an entryUUID or a data
		// attribute are skipped, and a repeated entryUUID keeps the later value.
		for (LNElement valueElement : element.getChildren("ConstantValue")) {
			UUID entryID = XMLUtil.getUUIDOrNull(valueElement, "entryUUID");
			if (entryID != null && XMLUtil.containsAttribute(valueElement, "data")) {
				// Values are kept even for fields the enumeration no longer has; doFillXMLElement
				// leaves them out.
				values.put(entryID, Encodings.decodeFromXML(XMLUtil.getString(valueElement, "data")));
			}
		}
	}

	/**
	 * @return the values of the constant, one for each field of its enumeration, in the
	 *         enumeration's order
	 */
	public List<DOMConstantValueEntry> getConstantValues() {
		// New entry objects on each call, so callers can keep no state in them.
		List<DOMConstantValueEntry> result = new ArrayList<>();
		EnumElement enumElement = getEnumParent();
		// Without an enumeration as parent there are no fields, and the list is empty.
		if (enumElement != null) {
			for (DOMDataStructureEntry entry : enumElement.getAllOriginalDataStructureEntriesList()) {
				result.add(new DOMConstantValueEntry(entry));
			}
		}
		return result;
	}

	@Nullable
	private EnumElement getEnumParent() {
		return getParent() instanceof EnumElement ? (EnumElement) getParent() : null;
	}

	@Override
	public boolean isContentTable() {
		return false;
	}

	@Override
	public DOMOperation getOperation(OperationType operation) {
		// Any other operation type gives null.
		return operation == OperationType.READ ? operations.get(0) : null;
	}

	@Override
	public List<DOMOperation> getSupportedOperations() {
		return operations;
	}

	public boolean isMessageSupported(OperationType operationType, boolean isSystemTree) {
		// True only for READ outside the system tree; hasContainer answers the same way.
		return operationType == OperationType.READ && !isSystemTree;
	}

	public boolean hasContainer(OperationType operationType, boolean isSystemTree) {
		return operationType == OperationType.READ && !isSystemTree;
	}

	/**
	 * The name must be unique among the constants of the enumeration, and every field needs a
	 * value.
	 */
	@Override
	protected void doValidateNode(List<Data> errorMessageList) {
		EnumElement enumElement = getEnumParent();
		if (enumElement != null) {
			// Names are compared by toString. The loop stops at the first duplicate, so several
			// duplicates still give one message.
			for (Iterator<ConstantElement> constants = enumElement.getConstants(); constants.hasNext();) {
				ConstantElement constant = constants.next();
				// The reference check skips this constant itself.
				if (constant != this && constant.toString().equals(toString())) {
					errorMessageList.add(UIText.textDE("Der Elementname der Konstante muss innerhalb der Aufzählung '%1' eindeutig sein!")
					        .param("%1", Name.safeValueOf(enumElement.toString())).build());
					break;
				}
			}
		}
		for (DOMConstantValueEntry value : getConstantValues()) {
			// Null and NIL both count as missing. Example: with three fields and the second set to
			// NIL, the loop adds one message and stops.
			if (value.getDataValue() == null || value.getDataValue().isNIL()) {
				errorMessageList.add(UIText.DE("Bitte geben Sie für jedes Feld einen Wert an!"));
				break;
			}
		}
	}

	@Override
	protected @NotNull DOMEditController createEditController() {
		if (editController == null) {
			editController = new ConstantElementEditController(this);
		}
		return editController;
	}

	@Override
	public @NotNull Data getTypeName() {
		return TYPE_LABEL;
	}

	@Override
	public @NotNull Symbol getSymbol() {
		return SYMBOL;
	}

	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		return DOMVersion.V104;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode mode,
	        DOMGUIController.Options... guiOptions) {
		return new ConstantElementDPSection(uiContext, sectionModel, mode, guiOptions);
	}

	@Override
	public boolean isDynamic() {
		return false;
	}

	@Override
	public RList<ResourceDefinition> getLinkedResourceDefinitions(ResourceDefinitionRoot root) {
		// Linked resources come from the URI utility, not from the enumeration fields.
		return URIUtil.getLinkedURIs(this);
	}

	@Override
	public URIPathSegment getURIPathSegment() {
		// The path segment is built from the encoded element ID, so it does not depend on the
		// constant's name.
		return URIPathSegment.valueOf(getElementID().encode());
	}

	@Override
	public Name getName() {
		return Name.valueOf(toString());
	}

	/**
	 * Constants have no roles of their own.
	 */
	public RList<ResourceRole> getRoles() {
		// The raw cast gives the empty immutable list the declared element type.
		return (RList) IList.of();
	}

	public RMap<String, Set<OperationType>> getGrantedOperationsForRole() {
		// No role is granted any operation.
		return (RMap) IMap.of();
	}

	/**
	 * Only the values of fields the enumeration still has are written.
	 */
	@Override
	protected void doFillXMLElement(LNElement element) {
		super.doFillXMLElement(element);
		for (DOMConstantValueEntry value : getConstantValues()) {
			// Fields without a value are not written. Values of removed fields are never reached,
			// because only current fields are iterated.
			if (value.getDataValue() != null) {
				LNElement valueElement = new LNElement("ConstantValue");
				// Same attribute names as the deserializing constructor reads.
				valueElement.setAttribute("entryUUID", XMLUtil.toString(value.getCorrespondingEnumEntry().getUUID()));
				valueElement.setAttribute("data", Encodings.encodeToXML(value.getDataValue()));
				element.addChild(valueElement);
			}
		}
	}

	public static final class ConstantElementEditController extends AbstractURIPathSegmentResourceElement.URIPathSegmentEditController<ConstantElement> {

		public ConstantElementEditController(ConstantElement node) {
			super(node);
			// The editor reaches the values only through this key.
			registerEditControllerOperation(CONSTANT_VALUES, new ConstantValuesOperation());
		}

		@Override
		protected UserActionList doGetUserActionList(ConstantElement node, DOMExplorerDetailSection hostSection) {
			return RepositoryUserActionsUtil.getConstantUserActionList(hostSection, node);
		}
	}

	/**
	 * The editor changes the values through their entries, so a set only reports the change.
	 */
	private static final class ConstantValuesOperation
	        extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ConstantElement, List<DOMConstantValueEntry>> {

		private static final long serialVersionUID = 1L;

		@Override
		protected List<String> setValue(DOMUIContext context, ConstantElement node, List<DOMConstantValueEntry> value) {
			// A null list changes nothing, but the change is still reported.
			if (value != null) {
				// entries of another constant (e.g. a copied list) hand their values over
				for (DOMConstantValueEntry entry : value) {
					Data data = entry.getDataValue();
					// The new entry is bound to the target node and keyed by the field of the
					// given entry, so values from another constant are copied into this one. A
					// null value removes the field's value.
					node.new DOMConstantValueEntry(entry.getCorrespondingEnumEntry()).setEnumContentEntryValue(data);
				}
			}
			// Reporting the change and returning the key makes the editor reload the property.
			node.nodeChanged(context);
			return Collections.singletonList(CONSTANT_VALUES);
		}

		@Override
		protected List<DOMConstantValueEntry> getValue(DOMUIContext context, ConstantElement node) {
			// Each read gives fresh entries for the current fields.
			return node.getConstantValues();
		}
	}
}
