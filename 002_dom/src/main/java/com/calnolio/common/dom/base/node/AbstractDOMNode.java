package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.MediaPartExternalizer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_binding.object.ObjectProperty;
import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;
import ln.base_util.Tree;
import ln.base_util.Util;
import ln.modeling.Identifiable;
import ln.modeling.IdentifierSpace;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class of every node of a DOM tree: parent and children, element ID, identifier, the language
 * dependent attributes (labels), the description, the XML form and the hooks for killing, pasting and
 * validating a node.
 * <p>
 * In XML a node is a {@code DOMNode} element whose {@code classname} attribute names the node class. It
 * carries the attributes {@code elementID}, {@code id} and {@code description} and an {@code Attributes}
 * child ({@code ID id=".."} with {@code Entry languageKey=".." value=".."} children); the child nodes follow
 * as nested {@code DOMNode} elements. The {@link DOMImportExportHandler} builds the nodes and their children.
 */
public abstract class AbstractDOMNode implements DOMNode, Identifiable, Validatable, Statistics, DOMNodeListener.Subject, Serializable {

	/**
	 * Changing this number makes nodes serialized in the current form unreadable.
	 */
	private static final long serialVersionUID = -2071565916263632517L;

	/** The name of the XML element of a node. */
	public static final String XML_ELEMENT_NAME = "DOMNode";
	/** The XML attribute holding the class of a node. */
	public static final String XML_CLASS_NAME = "classname";

	static final String ELEMENT_ID_ATTRIBUTE = "elementID";
	private static final String DESCRIPTION_ATTRIBUTE = "description";
	private static final String ATTRIBUTES_ELEMENT = "Attributes";
	private static final String ID_ELEMENT = "ID";
	private static final String ENTRY_ELEMENT = "Entry";

	private UUID elementID;
	private AbstractDOMNode parent;
	/** The parent a new node will get, set while the new node is still being configured. */
	private AbstractDOMNode futureParent;
	private final List<AbstractDOMNode> children = new ArrayList<>();
	/** attribute (e.g. "label") to language key to value */
	private final Map<String, Map<String, String>> attributeMap = new LinkedHashMap<>();
	private MediaDocument description;
	private final DOMIdManager idManager;
	private transient Collection<DOMImportExportHandler.PasteElementValidator> pasteValidators;

	protected AbstractDOMNode() {
		this.elementID = DataUtils.createUUID();
		this.idManager = new DOMIdManager(this);
	}

	/**
	 * Creates a node with a given element ID.
	 */
	@Deprecated
	protected AbstractDOMNode(final UUID elementID) {
		this.elementID = elementID;
		this.idManager = new DOMIdManager(this);
	}

	/**
	 * Creates a node from its XML element; the children are added by the {@link DOMImportExportHandler}
	 * after this node is built.
	 */
	protected AbstractDOMNode(final DOMImportExportHandler importExportHandler, final LNElement xmlElement) {
		// A node read without an element ID gets a new one, so the element ID is never null after
		// reading.
		final UUID id = XMLUtil.getUUIDOrNull(xmlElement, ELEMENT_ID_ATTRIBUTE);
		this.elementID = id != null ? id : DataUtils.createUUID();
		// Children are not read here; the import handler adds them through addImportedChild.
		readAttributeMap(xmlElement.getChild(ATTRIBUTES_ELEMENT));
		if (XMLUtil.containsAttribute(xmlElement, DESCRIPTION_ATTRIBUTE)) {
			this.description = (MediaDocument) MediaPartExternalizer.toMediaPart(XMLUtil.getByteArray(xmlElement, DESCRIPTION_ATTRIBUTE));
		}
		this.idManager = new DOMIdManager(this, importExportHandler, xmlElement);
	}

	// ----------------------------------------------------------------------------------------------
	// type information

	@NotNull
	public abstract Data getTypeName();

	@Override
	@NotNull
	public abstract Symbol getSymbol();

	public abstract int getRowFormatID();

	public abstract DOMEditController getEditController();

	public abstract DOMGUIController getGUIController();

	/**
	 * @return a message when the node is deprecated (blocks saving), else NIL
	 */
	@NotNull
	public Data getDeprecatedMessage() {
		return Text.NIL;
	}

	/**
	 * @return a warning shown on the node, else NIL
	 */
	@NotNull
	public Data getWarningMessage() {
		return Text.NIL;
	}

	// ----------------------------------------------------------------------------------------------
	// identity

	@Override
	public final UUID getElementID() {
		return elementID;
	}

	/**
	 * Gives the node a new element ID, used when a copy is pasted.
	 */
	final void setElementID(final UUID elementID) {
		// Package-private, so only code of this package can change a node's element ID.
		this.elementID = elementID;
	}

	final DOMIdManager getIdManager() {
		return idManager;
	}

	/**
	 * @return the identifier (ID) of this node, "" when none is set
	 */
	public String getIdentifier() {
		return idManager.getId();
	}

	/**
	 * Sets the identifier; it is made valid and unique first.
	 */
	public void setIdentifier(@Nullable final DOMExecutionContext context, final String identifier) {
		idManager.setUniqueIdentifier(context, identifier);
	}

	/**
	 * @return the identifier property
	 */
	public ObjectProperty<Text> propID() {
		return idManager.idProperty();
	}

	/**
	 * The prefix of the identifier: the identifiers of the ancestors that own an identifier space, each
	 * followed by '/'.
	 */
	public String getIdentifierPrefix() {
		final StringBuilder prefix = new StringBuilder();
		for (AbstractDOMNode node = getParent(); node != null; node = node.getParent()) {
			if (node.getIdentifierSpace() != null) {
				// Inserting at the front puts the outermost ancestor first. Example: ancestors "a"
				// (outer) and "b", both owning a space, give "a/b/".
				prefix.insert(0, node.getIdentifier() + '/');
			}
		}
		return prefix.toString();
	}

	/**
	 * @return whether this node needs an identifier that is unique within its identifier space
	 */
	public boolean usesUniqueIdentifiers() {
		return false;
	}

	/**
	 * @return whether this node belongs to the identifier space of its parent
	 */
	public boolean isContainedWithinParentNamespace() {
		return true;
	}

	/**
	 * @return the identifier space this node owns for its descendants, or null
	 */
	@Nullable
	public IdentifierSpace getIdentifierSpace() {
		return null;
	}

	/**
	 * @return the identifier space this node belongs to below the given parent, or null
	 */
	@Nullable
	public IdentifierSpace getOwningIdentifierSpace(@Nullable final AbstractDOMNode parentNode) {
		for (AbstractDOMNode node = parentNode; node != null; node = node.getParent()) {
			final IdentifierSpace space = node.getIdentifierSpace();
			if (space != null) {
				return space;
			}
			// A node outside its parent's namespace that has no space of its own ends the search
			// with null; ancestors above it are not asked.
			if (!node.isContainedWithinParentNamespace()) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Makes a valid identifier of the given text; when the node uses unique identifiers, a suffix "_2",
	 * "_3", ... is added while another node of the same namespace has that identifier.
	 */
	public String getEnhancedUniqueIdentifier(final String identifier) {
		final String enhanced = DOMIdManager.getEnhancedIdentifier(identifier, "[_|\\-|\\.|\\+|\\(|\\)]");
		// A null or empty result, or a node without unique identifiers, returns without looking at
		// the namespace.
		if (enhanced == null || enhanced.isEmpty() || !usesUniqueIdentifiers()) {
			return enhanced;
		}
		final Set<String> used = collectIdentifiersOfNamespace();
		String candidate = enhanced;
		// Suffixes start at 2 and count up until one is free. Example: with "name" and "name_2"
		// taken, the result is "name_3".
		for (int i = 2; used.contains(candidate); i++) {
			candidate = enhanced + "_" + i;
		}
		return candidate;
	}

	private Set<String> collectIdentifiersOfNamespace() {
		// A node that is not yet added uses its future parent, so a new node gets a free
		// identifier before it is inserted. With neither, nothing counts as taken.
		AbstractDOMNode top = getParent() != null ? getParent() : futureParent;
		if (top == null) {
			return Collections.emptySet();
		}
		// Climbs to the top of the namespace. It stops at an ancestor that owns an identifier
		// space, at one that is not contained in its parent's namespace, or at the root.
		while (top.getParent() != null && top.getIdentifierSpace() == null && top.isContainedWithinParentNamespace()) {
			top = top.getParent();
		}
		final Set<String> used = new HashSet<>();
		final List<AbstractDOMNode> queue = new ArrayList<>(top.getChildren());
		while (!queue.isEmpty()) {
			final AbstractDOMNode node = queue.remove(0);
			// This node is skipped so that its own current identifier never counts as taken.
			if (node != this && node.usesUniqueIdentifiers() && node.isContainedWithinParentNamespace()) {
				used.add(node.idManager.getId());
			}
			// A node with its own identifier space is still counted itself, but its descendants
			// belong to that space and are not visited.
			if (node.getIdentifierSpace() == null) {
				queue.addAll(node.getChildren());
			}
		}
		return used;
	}

	/**
	 * Derives the identifier from a new name as long as the identifier is still empty or derived from the
	 * old name.
	 */
	public void updateIDFromName(final DOMUIContext context, final String name, final List<String> changedProperties) {
		if (usesUniqueIdentifiers()) {
			// Only nodes with unique identifiers derive them from the name.
			idManager.updateKeyIdentifier(context, name, changedProperties);
		}
	}

	/**
	 * @return the reference this node's name is taken from, or null
	 */
	@Nullable
	protected ReferenceHandler getReferenceHandler() {
		return null;
	}

	// ----------------------------------------------------------------------------------------------
	// names and attributes

	/**
	 * @return the attribute (e.g. "label") of the given label for the language, falling back to the label
	 * "label", then to any language; "" when there is none
	 */
	public String getElementName(final String languageKey, final String labelKey) {
		String name = getAttributeValue(labelKey, languageKey);
		// The fallback order is the label in the language, then the default label in the language,
		// then the label in the first language that has a value, then the default label in any
		// language. The second step is skipped when the label already is the default one.
		if (StringUtil.isEmpty(name) && !Util.equals(labelKey, DOMLabel.ELEMENT_NAME_ID)) {
			name = getAttributeValue(DOMLabel.ELEMENT_NAME_ID, languageKey);
		}
		if (StringUtil.isEmpty(name)) {
			name = getFirstAttributeValue(labelKey);
		}
		if (StringUtil.isEmpty(name)) {
			name = getFirstAttributeValue(DOMLabel.ELEMENT_NAME_ID);
		}
		return name == null ? "" : name;
	}

	private String getAttributeValue(final String attribute, final String languageKey) {
		final Map<String, String> values = attributeMap.get(attribute);
		return values == null ? null : values.get(languageKey);
	}

	private String getFirstAttributeValue(final String attribute) {
		// "First" means the insertion order of the language map, which reading from XML keeps.
		final Map<String, String> values = attributeMap.get(attribute);
		if (values != null) {
			for (final String value : values.values()) {
				if (!StringUtil.isEmpty(value)) {
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * @return the live attribute map: attribute to language key to value
	 */
	public Map<String, Map<String, String>> getAttributeMap() {
		return attributeMap;
	}

	/**
	 * Replaces all attributes by copies of the given ones (attribute to language key to value).
	 */
	@SuppressWarnings("unchecked")
	public void setAttributeMap(@Nullable final DOMExecutionContext context, final Map<String, ?> newAttributeMap) {
		// The source is copied before clearing because the argument may be the live map from
		// getAttributeMap, which clearing would empty. Inner maps are copied too, so later changes
		// to the caller's maps do not reach this node. Null inner maps are dropped.
		final Map<String, Object> source = new LinkedHashMap<String, Object>(newAttributeMap);
		attributeMap.clear();
		for (final Map.Entry<String, ?> entry : source.entrySet()) {
			if (entry.getValue() != null) {
				attributeMap.put(entry.getKey(), new LinkedHashMap<>((Map<String, String>) entry.getValue()));
			}
		}
		nodeChanged(context);
	}

	/**
	 * Sets one value of an attribute, e.g. the label of one language.
	 */
	public void addAttributeMapValue(@Nullable final DOMExecutionContext context, final String attribute, final String languageKey,
			final String value) {
		// The inner map is created on the first value of an attribute.
		attributeMap.computeIfAbsent(attribute, key -> new LinkedHashMap<>()).put(languageKey, value);
		nodeChanged(context);
	}

	/**
	 * Removes the values of a deleted language from every node of this tree.
	 */
	protected void domLanguageKilled(final String languageKey) {
		for (final Iterator<AbstractDOMNode> it = getTreeIterator(); it.hasNext();) {
			// This covers this node and every node below it.
			for (final Map<String, String> values : it.next().attributeMap.values()) {
				values.remove(languageKey);
			}
		}
	}

	/**
	 * Removes the values of a deleted label from every node of this tree.
	 */
	protected void domLabelKilled(final String labelID) {
		for (final Iterator<AbstractDOMNode> it = getTreeIterator(); it.hasNext();) {
			it.next().attributeMap.remove(labelID);
		}
	}

	@Override
	@Nullable
	public MediaDocument getDescription() {
		return description;
	}

	public void setDescription(@Nullable final DOMExecutionContext context, @Nullable final MediaDocument description) {
		if (!Util.equals(this.description, description)) {
			this.description = description;
			nodeChanged(context);
		}
	}

	/**
	 * @return the name of this node in the selected language and label of its DOM
	 */
	@Override
	public String toString() {
		final AbstractDOMRootNode root = getDOMRootNode();
		if (root != null && root.getSelectedLanguage() != null && root.getSelectedDOMLabel() != null) {
			return getElementName(root.getSelectedLanguage().getID(), root.getSelectedDOMLabel().getId());
		}
		// Without a root, or without a selected language and label, the default label in "de" is
		// used.
		return getElementName("de", DOMLabel.ELEMENT_NAME_ID);
	}

	/**
	 * @return whether the attributes of this node can be exported
	 */
	public boolean isAttributeExportable() {
		return true;
	}

	@Override
	public void fillStatistics(final Map<String, Integer> statistics) {
		// Adds one per node to any count already present, so calls on several nodes total up.
		statistics.merge(ELEMENT_COUNT, 1, Integer::sum);
	}

	// ----------------------------------------------------------------------------------------------
	// tree

	@Override
	@Nullable
	public AbstractDOMNode getParent() {
		return parent;
	}

	/**
	 * The node's parent once it has one; while the node is being made, the parent it will be added to.
	 */
	@Nullable
	public AbstractDOMNode getFutureParent() {
		return parent != null ? parent : futureParent;
	}

	/**
	 * Remembers the parent a new node will be added to, so that the node can already look at its
	 * future surroundings while it is configured.
	 */
	public void setFutureParent(@Nullable final AbstractDOMNode futureParent) {
		this.futureParent = futureParent;
	}

	public void removeFutureParent() {
		this.futureParent = null;
	}

	@Override
	public List<AbstractDOMNode> getChildren() {
		return Collections.unmodifiableList(children);
	}

	/**
	 * @return the root of the DOM this node belongs to (or will belong to), or null
	 */
	@Nullable
	public AbstractDOMRootNode getDOMRootNode() {
		// Recurses upward through the parent, or the future parent for a new node; a node with
		// neither gives null.
		final AbstractDOMNode up = parent != null ? parent : futureParent;
		return up == null ? null : up.getDOMRootNode();
	}

	/**
	 * @return the nearest ancestor of the given type, or null
	 */
	@Nullable
	public <T> T getAncestorOrNull(final Class<T> type) {
		// The search starts at the future parent for a node that is not yet added, then follows
		// real parents only.
		for (AbstractDOMNode node = parent != null ? parent : futureParent; node != null; node = node.getParent()) {
			if (type.isInstance(node)) {
				return type.cast(node);
			}
		}
		return null;
	}

	/**
	 * @return whether this node is the given node or one of its ancestors
	 */
	public boolean isAncestorOf(@Nullable final AbstractDOMNode node) {
		for (AbstractDOMNode current = node; current != null; current = current.getParent()) {
			if (current == this) {
				return true;
			}
		}
		return false;
	}

	@Override
	@NotNull
	public Iterator<AbstractDOMNode> getTreeIterator() {
		return IteratorUtil.getTreeIterator(IteratorUtil.TreeIteratorType.Depth_First, new IteratorTree(this));
	}

	/**
	 * @return the node of this tree with the given element ID, or null
	 */
	@Nullable
	public AbstractDOMNode findNode(final UUID id) {
		for (final Iterator<AbstractDOMNode> it = getTreeIterator(); it.hasNext();) {
			final AbstractDOMNode node = it.next();
			if (Util.equals(node.getElementID(), id)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Like {@link #findNode(UUID)}, using the given map as a cache of this tree's nodes by element ID; an
	 * empty map is filled on the first call.
	 */
	@Nullable
	public AbstractDOMNode findNodeCached(final UUID id, final Map<UUID, AbstractDOMNode> cache) {
		// A map that is not empty is used as it is, even if the tree has changed since it was
		// filled, so a changed tree needs a fresh map.
		if (cache.isEmpty()) {
			for (final Iterator<AbstractDOMNode> it = getTreeIterator(); it.hasNext();) {
				final AbstractDOMNode node = it.next();
				cache.put(node.getElementID(), node);
			}
		}
		return cache.get(id);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends DOMNode> T searchChildByUUID(final UUID id) {
		return (T) findNode(id);
	}

	/**
	 * Appends a child; a child that has a parent is moved.
	 */
	public void addChild(@Nullable final DOMExecutionContext context, final AbstractDOMNode child) {
		// A child already under this node is first removed by the other overload, which shortens
		// the list by one. Example: with three children and the child at index 0, the index passed
		// is 2. After removal the list has two entries, so the child lands at the end.
		addChild(context, child, child.parent == this ? children.size() - 1 : children.size());
	}

	/**
	 * Inserts a child at the given position; a child that has a parent is moved.
	 */
	public void addChild(@Nullable final DOMExecutionContext context, final AbstractDOMNode child, final int index) {
		// The child leaves its old parent before it is inserted, so it is never in two child
		// lists; that removal also tells the old parent's listeners.
		final AbstractDOMNode oldParent = child.parent;
		if (oldParent != null) {
			oldParent.removeChild(context, child);
		}
		// The index is clamped to the size after the removal, so an index that is too large
		// appends.
		children.add(Math.min(index, children.size()), child);
		child.parent = this;
		child.futureParent = null;
		// The hooks run in this order: the child's parentChanged, which updates its identifier
		// spaces, then this node's childAdded, then validation and listeners, which run only with
		// a context.
		child.parentChanged(context, oldParent, this);
		childAdded(context, child);
		if (context != null) {
			context.getNodeValidationManager().childAdded(this, child);
			context.getDOMListenerManager().subjectChanged(context, this);
		}
	}

	/**
	 * Removes a child without killing it.
	 */
	public void removeChild(@Nullable final DOMExecutionContext context, final AbstractDOMNode child) {
		final int index = children.indexOf(child);
		// Removing a node that is not a child does nothing and fires no events.
		if (index < 0) {
			return;
		}
		children.remove(index);
		// Neither parentChanged nor the future parent is touched here; kill updates the identifier
		// spaces itself.
		child.parent = null;
		childRemoved(context, child, index);
		if (context != null) {
			context.getNodeValidationManager().childRemoved(this, child);
			context.getDOMListenerManager().subjectChanged(context, this);
		}
	}

	/**
	 * Sets a new order of the children; the list must hold exactly the current children.
	 */
	public void sortChildren(@Nullable final DOMExecutionContext context, final List<AbstractDOMNode> sortedChildren) {
		// The list is compared with the current children by size and membership before the old
		// order is dropped.
		if (sortedChildren.size() != children.size() || !children.containsAll(sortedChildren)) {
			throw new IllegalArgumentException("The sorted list must contain exactly the children of the node");
		}
		children.clear();
		children.addAll(sortedChildren);
		childrenSorted(context);
		nodeChanged(context);
	}

	/**
	 * Called on the child after it was added to, moved to or removed from a parent.
	 */
	protected void parentChanged(@Nullable final DOMExecutionContext context, @Nullable final AbstractDOMNode oldParent,
			@Nullable final AbstractDOMNode newParent) {
		idManager.updateIdentifierSpaces(context, oldParent, newParent);
	}

	/** Called after a child was added. */
	protected void childAdded(@Nullable final DOMExecutionContext context, final AbstractDOMNode child) {
		// nothing by default
	}

	/** Called after the child at the given index was removed. */
	protected void childRemoved(@Nullable final DOMExecutionContext context, final AbstractDOMNode child, final int index) {
		// nothing by default
	}

	/** Called after the children were sorted. */
	protected void childrenSorted(@Nullable final DOMExecutionContext context) {
		// nothing by default
	}

	/**
	 * Called once a newly created node has been added to its parent.
	 */
	public void configurePostCreation(final DOMExecutionContext context) {
		// nothing by default
	}

	/**
	 * Called on every pasted node after the paste.
	 *
	 * @param cut whether the nodes were cut (moved) rather than copied
	 * @param sameDocument whether they come from the document they are pasted into
	 * @param oldElementID the element ID the node had where it was cut or copied
	 */
	protected void nodePasted(final DOMExecutionContext context, final boolean cut, final boolean sameDocument, final UUID oldElementID) {
		nodePasted(context);
	}

	/**
	 * Called on every pasted node after the paste.
	 */
	protected void nodePasted(final DOMExecutionContext context) {
		// nothing by default
	}

	final void firePasted(final DOMExecutionContext context, final boolean cut, final boolean sameDocument, final UUID oldElementID) {
		nodePasted(context, cut, sameDocument, oldElementID);
	}

	/**
	 * @return the validators that decide whether clipboard content may be pasted into this node
	 */
	public final Collection<DOMImportExportHandler.PasteElementValidator> getPasteValidators() {
		// The validators are created on first use, and again after deserialization, since the
		// field is transient.
		if (pasteValidators == null) {
			pasteValidators = createPasteValidators();
		}
		return pasteValidators;
	}

	protected Collection<DOMImportExportHandler.PasteElementValidator> createPasteValidators() {
		return new ArrayList<>();
	}

	/**
	 * Decides whether a node may be pasted onto this node (as its child); every node by default.
	 *
	 * @param pastedNode the node to paste
	 * @param section the section the paste happens in, e.g. as parent of a question to the user, or null
	 * @param cut whether the node is moved (cut) rather than copied
	 */
	public boolean isPasteValid(final AbstractDOMNode pastedNode, @Nullable final DOMExplorerDetailSection section, final boolean cut) {
		return true;
	}

	// ----------------------------------------------------------------------------------------------
	// change, kill, validation

	/**
	 * Tells the listeners of this node (and the validation) that it has changed, and the editor's section that its
	 * document has changed.
	 */
	public void nodeChanged(@Nullable final DOMExecutionContext context) {
		if (context != null) {
			context.getDOMListenerManager().subjectChanged(context, this);
		}
		// Only a UI context with a current section marks the document as changed; a null context
		// tells nobody.
		if (context instanceof DOMUIContext && ((DOMUIContext) context).getCurrentDOMSection() != null) {
			((DOMUIContext) context).getCurrentDOMSection().dataChanged(true);
		}
	}

	/**
	 * Schedules the validation of the given node and all nodes below it.
	 */
	protected void scheduleChildrenValidation(final DOMExecutionContext context, final AbstractDOMNode node) {
		for (final Iterator<AbstractDOMNode> it = node.getTreeIterator(); it.hasNext();) {
			context.getNodeValidationManager().scheduleValidation(it.next());
		}
	}

	protected List<String> newChangedPropertyList() {
		return new ArrayList<>();
	}

	/**
	 * Removes this node and its subtree from the DOM: the children are killed first, then
	 * {@link #doKill(DOMExecutionContext)} runs, the node is removed from its parent and the listeners are
	 * told.
	 */
	public void kill(@Nullable final DOMExecutionContext context) {
		// This iterates over a copy because each child's kill removes the child from this list.
		// Because the children are killed first, a node's doKill runs after its whole subtree is
		// gone.
		for (final AbstractDOMNode child : new ArrayList<>(children)) {
			child.kill(context);
		}
		// The parent is taken before doKill so it is still known for the removal and for the
		// listeners.
		final AbstractDOMNode oldParent = parent;
		doKill(context);
		if (oldParent != null) {
			oldParent.removeChild(context, this);
			// removeChild does not call parentChanged, so the identifier spaces are updated here.
			// A node without a parent skips both steps.
			idManager.updateIdentifierSpaces(context, oldParent, null);
		}
		if (context != null) {
			context.getDOMListenerManager().nodeKilled(context, this, oldParent);
			if (this instanceof DOMNodeListener) {
				context.getDOMListenerManager().listenerKilled((DOMNodeListener) this);
			}
		}
	}

	/**
	 * Releases what the node holds when it is killed.
	 */
	protected void doKill(@Nullable final DOMExecutionContext context) {
		// nothing by default
	}

	@Override
	public void validateNode(final List<Data> messages) {
		idManager.checkIdPresent(messages);
	}

	@Override
	public boolean validationPossible() {
		return true;
	}

	@Override
	public boolean shouldSaveValidationState() {
		return true;
	}

	// ----------------------------------------------------------------------------------------------
	// XML

	/**
	 * @return the oldest file version that can hold this node and its subtree
	 */
	public DOMVersion getLeastAvailableVersion() {
		DOMVersion version = DOMVersion.V8_0;
		for (final Iterator<AbstractDOMNode> it = getTreeIterator(); it.hasNext();) {
			// The subtree needs the newest version that any of its nodes needs, and never one
			// older than V8_0.
			version = DOMVersion.highestOf(version, it.next().doGetLeastAvailableVersion());
		}
		return version;
	}

	/**
	 * @return the oldest file version that can hold this node itself
	 */
	protected DOMVersion doGetLeastAvailableVersion() {
		return DOMVersion.V8_0;
	}

	/**
	 * Writes the node specific attributes and content elements.
	 */
	protected void doFillXMLElement(final LNElement xmlElement) {
		// nothing by default
	}

	/**
	 * @return the XML element of this node and its subtree
	 */
	final LNElement createXMLElement() {
		final LNElement xmlElement = new LNElement(XML_ELEMENT_NAME);
		xmlElement.setAttribute(XML_CLASS_NAME, getClass().getName());
		xmlElement.setAttribute(ELEMENT_ID_ATTRIBUTE, XMLUtil.toString(elementID));
		idManager.writeToXMLElement(xmlElement);
		if (description != null) {
			xmlElement.setAttribute(DESCRIPTION_ATTRIBUTE, XMLUtil.toString(MediaPartExternalizer.toByteArray(description)));
		}
		xmlElement.addChild(createAttributesElement());
		// Node-specific content comes after the Attributes element and before the nested child
		// nodes.
		doFillXMLElement(xmlElement);
		for (final AbstractDOMNode child : children) {
			xmlElement.addChild(child.createXMLElement());
		}
		return xmlElement;
	}

	private LNElement createAttributesElement() {
		final LNElement attributesElement = new LNElement(ATTRIBUTES_ELEMENT);
		for (final Map.Entry<String, Map<String, String>> attribute : attributeMap.entrySet()) {
			final LNElement idElement = new LNElement(ID_ELEMENT);
			idElement.setAttribute("id", XMLUtil.toString(attribute.getKey()));
			for (final Map.Entry<String, String> entry : attribute.getValue().entrySet()) {
				final LNElement entryElement = new LNElement(ENTRY_ELEMENT);
				entryElement.setAttribute("languageKey", XMLUtil.toString(entry.getKey()));
				entryElement.setAttribute("value", XMLUtil.toString(entry.getValue()));
				idElement.addChild(entryElement);
			}
			attributesElement.addChild(idElement);
		}
		return attributesElement;
	}

	@SuppressWarnings("unchecked")
	private void readAttributeMap(@Nullable final LNElement attributesElement) {
		if (attributesElement == null) {
			return;
		}
		for (final LNElement idElement : (List<LNElement>) attributesElement.getChildren(ID_ELEMENT)) {
			final Map<String, String> values = new LinkedHashMap<>();
			for (final LNElement entry : (List<LNElement>) idElement.getChildren(ENTRY_ELEMENT)) {
				// An entry without a value reads as "", so values read from XML are never null.
				values.put(XMLUtil.getString(entry, "languageKey"), XMLUtil.getString(entry, "value", ""));
			}
			// A repeated id replaces the earlier values of that attribute.
			attributeMap.put(XMLUtil.getString(idElement, "id"), values);
		}
	}

	/**
	 * Adds a child read from XML: no listeners are told, the import does that for the whole tree.
	 */
	final void addImportedChild(final AbstractDOMNode child) {
		// Unlike addChild, this runs no hooks: no parentChanged, no listeners, no validation, and
		// the future parent is left as it is.
		children.add(child);
		child.parent = this;
	}

	// ----------------------------------------------------------------------------------------------

	/**
	 * The tree below a node, for {@link IteratorUtil#getTreeIterator}.
	 */
	public static class IteratorTree implements Tree<AbstractDOMNode> {

		private final AbstractDOMNode root;

		public IteratorTree(final AbstractDOMNode root) {
			this.root = root;
		}

		@Override
		public AbstractDOMNode getRoot() {
			return root;
		}

		@Override
		public Iterator<? extends AbstractDOMNode> getChildren(final AbstractDOMNode node) {
			return node.getChildren().iterator();
		}
	}

	/** Collects the nodes of a tree by element ID. */
	static Map<UUID, AbstractDOMNode> collectByElementID(final AbstractDOMNode root) {
		final Map<UUID, AbstractDOMNode> nodes = new HashMap<>();
		for (final Iterator<AbstractDOMNode> it = root.getTreeIterator(); it.hasNext();) {
			final AbstractDOMNode node = it.next();
			// A repeated element ID keeps the node visited last.
			nodes.put(node.getElementID(), node);
		}
		return nodes;
	}
}
