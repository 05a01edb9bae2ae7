/*
 * Models a repository resource as a DOM node whose data-structure entries combine entries
 * inherited from base resources, entries defined by the user, and per-entry alternate overrides
 * keyed by UUID. Every read of the entry list goes through getAllOriginalDataStructureEntriesList,
 * which first rebuilds the main list from the base chain, so each read reflects the current
 * inheritance tree. As a node listener it subscribes to its bases, to the other resources in its
 * tree and to entry data-type delegates. When those change, it schedules validation and realigns
 * the overrides' data types with the inherited ones. Its state is written to and read from XML
 * attributes plus a StructureListElement child, and base references are resolved later through
 * reference setters. The nested edit controller exposes each field under a string key for the
 * detail panel.
 */
package com.calnolio.common.dom.repository.elements.resource;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMUINode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.repository.elements.AbstractURIPathSegmentResourceElement;
import com.calnolio.common.dom.repository.elements.ContentType;
import com.calnolio.common.dom.repository.elements.DOMDataStructureEntry;
import com.calnolio.common.dom.repository.elements.DataStructureElement;
import com.calnolio.common.dom.repository.elements.DataStructureEntryUtil;
import com.calnolio.common.dom.repository.elements.root.IMDBSchemaElement;
import com.calnolio.common.dom.repository.elements.root.RepositoryRESTRootFolder;
import com.calnolio.common.dom.repository.util.URIUtil;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldUtil;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.rest.contract.DataStructureEntriesProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract resource node that reacts to changes of other DOM subjects, supplies its effective
 * data-structure entries and provides a Java class name built from its schema package.
 */
public abstract class AbstractResourceElement extends AbstractDOMUINode implements DOMNodeListener, DOMGUIController,
		DataStructureEntriesProvider, DOMClassNameProvider {

	/**
	 * Holds the main entry list, the user-defined entry list and the UUID-keyed map of alternate
	 * entries; loadStructureContainer replaces it when the XML has a StructureListElement child.
	 */
	private DataStructureElement.DataStructureListContainer dataStructureListContainer = new DataStructureElement.DataStructureListContainer(this);

	/**
	 * Resources this one inherits entries from; filled by deferred reference setters while loading
	 * and pruned in nodeKilled when a base is removed from the DOM.
	 */
	private final List<BaseResourceElement> baseResourceElements = new ArrayList<>();

	/**
	 * Must match the content type of every base, as validateNode checks, and only bases with the
	 * same table flag contribute entries in fillAllBaseDataStructureEntriesList.
	 */
	private ContentType contentType = ContentType.DATA_STRUCTURE;

	/**
	 * Stays null until it is loaded, set or first read; getClassName then falls back to the node
	 * identifier and caches it here.
	 */
	private String className;

	/**
	 * When true, the package comes from the nearest IMDB schema ancestor; when false, the stored
	 * containerPath is used instead.
	 */
	private boolean usesRelativePath = true;

	/**
	 * Meaningful only while usesRelativePath is false; setUsesRelativePath clears it on switching
	 * back to relative mode.
	 */
	private String containerPath = "";

	/** parameterless constructor */
	public AbstractResourceElement() {}
	/** standard XML constructor */
	public AbstractResourceElement(DOMImportExportHandler importExportHandler, LNElement root) {
		// Field initializers have run by the time the super call returns, so loadFromXML
		// overwrites the defaults with the stored values.
		super(importExportHandler, root);
		loadFromXML(root, importExportHandler);
	}

	@Override
	public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
		// Validation is rescheduled only for data-structure and resource subjects, but
		// refreshAlternateEntries still runs for every subject and applies its own filter.
		if (subject instanceof DataStructureElement || subject instanceof AbstractResourceElement) {
			context.getNodeValidationManager().scheduleValidation(this);
		}

		refreshAlternateEntries(subject, context);
	}

	@Override
	public void validateNode(List<Data> messageDatas) {
		// Reports a content-type mismatch once, whatever the number of mismatching bases, because
		// of the break.
		for (AbstractResourceElement abstractResourceElement : baseResourceElements) {
			if (abstractResourceElement.contentType != this.contentType) {
				messageDatas.add(
						UIText.DE("Das Format des Inhalts (Datenstruktur oder Tabelle) muss mit dem Format der verwendeten abstrakten Ressource(n) übereinstimmen!"));
				break;
			}
		}

		// getClassName falls back to the identifier, so this message appears only when the stored
		// name or that identifier is empty.
		if (StringUtil.isEmpty(getClassName())) {
			messageDatas.add(UIText.DE("Bitte geben Sie einen JavaClassName an!"));
		} else {
			validateClassName(messageDatas);
		}

		validateEntries(messageDatas);
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjectsToAdd) {
		// Each base is observed so that changes in inherited entries reach subjectChanged.
		for (BaseResourceElement baseResourceElement : baseResourceElements) {
			subjectsToAdd.add(baseResourceElement);
		}

		// A user-defined entry whose data type is itself a subject is observed too, so changes to
		// that type trigger revalidation.
		for (DOMDataStructureEntry userEntry : getUserDefinedDataStructureEntriesList()) {
			if (userEntry.getDataTypeFieldNode() != null && (userEntry.getDataTypeFieldNode().getDelegateElement() instanceof Subject)) {
				subjectsToAdd.add((DOMNodeListener.Subject) userEntry.getDataTypeFieldNode().getDelegateElement());
			}
		}

		// Every other resource in this node's tree is observed, which lets the class-name
		// duplicate check be rerun when another resource changes.
		Iterator<AbstractDOMNode> it = getTreeIterator();
		while (it.hasNext()) {
			AbstractDOMNode node = it.next();
			if (node != this && node instanceof AbstractResourceElement) {
				subjectsToAdd.add((AbstractResourceElement)node);
			}
		}

		// Taking the original list triggers syncMainDataStructureEntries, so the subscriptions
		// follow the current inheritance.
		List<DOMDataStructureEntry> entriesList = new ArrayList<>();
		entriesList.addAll(getAllOriginalDataStructureEntriesList());
		for (DOMDataStructureEntry dsEntry : entriesList) {
			if (dsEntry.getDataTypeFieldNode() != null) {

				//collect all subresources by recursive search
				if (!getUserDefinedDataStructureEntriesList().contains(dsEntry) && findAlternateEntriesMap().get(dsEntry.getUUID()) != null) {
					Object delegate = dsEntry.getDataTypeFieldNode().getDelegateElement();
					if (delegate instanceof BaseResourceElement) {
						BaseResourceElement baseRESOLEntry = (BaseResourceElement)delegate;
						List<AbstractResourceElement> subSDelegates = RepositoryTypeFieldUtil.calculateAllSubResources(baseRESOLEntry);

						for (AbstractResourceElement subResourceDelegate : subSDelegates) {
							subjectsToAdd.add(subResourceDelegate);
						}
					}
				}
			}
		}
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parentNode) {
		// The killed base must leave the list before the next sync; otherwise its entries would
		// still be inherited.
		if (killedNode instanceof BaseResourceElement) {
			baseResourceElements.remove(killedNode);
		}

		// Entries typed with the killed node are reset after the base list has been updated.
		updateEntriesReferencing(killedNode, context);
	}

	/**
	 * Rebuilds the inherited part on every call and returns the container's live main list; an
	 * absent container gives an immutable empty list.
	 */
	public List<DOMDataStructureEntry> getAllOriginalDataStructureEntriesList() {
		if (dataStructureListContainer == null) {
			return Collections.emptyList();
		}

		syncMainDataStructureEntries();

		return dataStructureListContainer.getMainDataStructureEntriesList();
	}

	/**
	 * @return all entries of this resource, inherited ones replaced by their alternate entries where present
	 */
	@Override
	public List<DOMDataStructureEntry> getDataStructureEntries() {
		// Example: original entries [A inherited, U user-defined] with the map holding A's UUID
		// mapped to A2 give [A2, U]; a user-defined entry is never replaced, even if the map holds
		// its UUID.
		List<DOMDataStructureEntry> allEntries = new ArrayList<>();

		Map<UUID, DOMDataStructureEntry> alternateEntriesMap = findAlternateEntriesMap();
		List<DOMDataStructureEntry> userDefinedDataStructureEntriesList = getUserDefinedDataStructureEntriesList();

		// Iterates a copy because the main list is the container's live list.
		for (DOMDataStructureEntry mainDSEntry : new ArrayList<>(getAllOriginalDataStructureEntriesList())) {
			DOMDataStructureEntry alternateEntry = !userDefinedDataStructureEntriesList.contains(mainDSEntry)
					? alternateEntriesMap.get(mainDSEntry.getUUID()) : null;

			//if the alternate entry exists, then put him else put the original
			allEntries.add(alternateEntry == null ? mainDSEntry : alternateEntry);
		}

		return allEntries;
	}

	public List<DOMDataStructureEntry> getUserDefinedDataStructureEntriesList() {
		if (dataStructureListContainer != null) {
			return dataStructureListContainer.getUserDefinedDataStructureEntriesList();
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * The emptiness check also triggers a sync of inherited entries.
	 */
	public boolean hasContent() {
		return !getAllOriginalDataStructureEntriesList().isEmpty();
	}

	@Override
	public int getRowFormatID() {
		return Resources.FORMAT_CONTENT_BLUE;
	}

	public boolean isContentTable() {
		return contentType == ContentType.TABLE;
	}

	/**
	 * Unlike findAlternateEntriesMap, this reads the container without a null check and returns
	 * the live map, so callers can add overrides.
	 */
	public Map<UUID, DOMDataStructureEntry> getAlternateDataStructureEntriesMap() {
		return dataStructureListContainer.getAlternateEntriesMap();
	}

	/**
	 * Walks the base graph depth first; with bases X and Y, where X has base Z, the order is X's
	 * entries, Z's entries, then Y's. A base with a different table flag is skipped together with
	 * its own bases.
	 */
	public void fillAllBaseDataStructureEntriesList(List<DOMDataStructureEntry> accumulator) {
		//inherited entries are added base by base, each base followed by its own bases
		for (BaseResourceElement base : baseResourceElements) {
			if (base.isContentTable() == this.isContentTable()) {
				collectInheritedEntries(accumulator, base);
				base.fillAllBaseDataStructureEntriesList(accumulator);
			}
		}
	}

	/**
	 * Signals a node change only when the type actually changes, so setting the same value does
	 * not cause revalidation.
	 */
	public void setContentType(DOMExecutionContext context, ContentType contentType) {
		if (this.contentType != contentType) {
			this.contentType = contentType;
			nodeChanged(context);
		}
	}

	/**
	 * Returns the live list; the edit operation for BASE_RESOURCES_LIST_KEY ignores its value and
	 * only signals the change, so callers edit bases through this list.
	 */
	public List<BaseResourceElement> getBaseResourceElementsList() {
		return baseResourceElements;
	}

	public final String getClassName() {
		if (className == null) {
			className = getIdentifier();
		}

		return className;
	}

	@Override
	public final String getExpandedJavaClassName() {
		if (usesRelativePath) {
			// Example: with schema package "a.b" and class name "Person", the result is
			// "a.b.Person"; with no schema ancestor it is "Person".
			return getRelativePackagePart(true) + getClassName();
		} else {
			// In absolute mode the stored containerPath is not prepended, so only the short class
			// name is returned.
			return getClassName();
		}
	}

	public String getRelativePackagePart(boolean withDot) {
		IMDBSchemaElement imdbSchema = URIUtil.getIMDBSchemaElementAncestor(this);
		// Returns an empty string when there is no IMDB schema ancestor, whatever the value of
		// withDot.
		return imdbSchema != null ? imdbSchema.getPackageName() + (withDot ? "." : "") : "";
	}

	@Override
	protected void doFillXMLElement(LNElement baseElement) {
		// Writes the raw field, not getClassName, so the identifier fallback is not persisted;
		// attribute names must match loadFromXML.
		baseElement.setAttribute("javaClassName", className);
		baseElement.setAttribute("usesRelativePath", XMLUtil.toString(usesRelativePath));
		baseElement.setAttribute("absoluteContainerPath", containerPath);
		// Stores bases only as element IDs, which loadBaseResourceReferences resolves after
		// import.
		writeBaseResourceElements(baseElement);
		baseElement.setAttribute("isContentTable", XMLUtil.toString(contentType == ContentType.TABLE));

		// The child name must match the one looked up in loadStructureContainer.
		if (dataStructureListContainer != null) {
			baseElement.addChild(dataStructureListContainer.getXMLElement("StructureListElement"));
		}
	}

	@Override
	protected void doKill(DOMExecutionContext context) { }

	/**
	 * Adds an error and returns false only when the delegate is an inactive path-segment resource;
	 * a null node or another delegate type counts as valid.
	 */
	protected boolean validateIfElementIsActive(List<Data> uiMessageDataText,
			RepositoryTypeFieldNode repositoryTypeFieldNode) {
		boolean valid = true;
		Object fieldNode = repositoryTypeFieldNode == null ? null : repositoryTypeFieldNode.getDelegateElement();
		if (fieldNode instanceof AbstractURIPathSegmentResourceElement) {
			if (!((AbstractURIPathSegmentResourceElement) fieldNode).isActivated()) {
				uiMessageDataText.add(AbstractURIPathSegmentResourceElement.getInactiveErrorMessage((AbstractURIPathSegmentResourceElement) fieldNode));
				valid = false;
			}
		}

		return valid;
	}

	protected String getContainerPath() {
		// Relative mode gives the schema package without a trailing dot; absolute mode gives the
		// stored path.
		return usesRelativePath ? getRelativePackagePart(false) : containerPath;
	}

	protected List<String> setUsesRelativePath(DOMExecutionContext executionContext, boolean usesRelativePath) {
		// Returns no keys when the flag is unchanged, so nothing is refreshed or marked changed.
		if (this.usesRelativePath != usesRelativePath) {
			this.usesRelativePath = usesRelativePath;
			if (usesRelativePath) {
				// Relative mode derives the package each time, so a stored path would be stale.
				this.containerPath = "";
			} else {
				IMDBSchemaElement imdbSchema = URIUtil.getIMDBSchemaElementAncestor(this);
				// Seeds the absolute path with the current schema package, so the expanded class
				// name stays the same right after switching.
				this.containerPath = imdbSchema != null ? imdbSchema.getPackageName() : "";

			}
			nodeChanged(executionContext);
			// Both keys are returned because switching the mode also changes the displayed
			// container path.
			return Arrays.asList(AbstractResourceEditController.USES_RELATIVE_PATH,
					AbstractResourceEditController.CONTAINER_PATH);
		} else {
			return Collections.emptyList();
		}
	}

	private void refreshAlternateEntries(Subject subject, DOMExecutionContext context) {
		// Only resource changes can alter inherited entries or the sub-resource sets that the
		// overrides are checked against.
		if (subject instanceof BaseResourceElement || subject instanceof RepositoryResourceElement) {
			// The loop goes over a copy of the original entries, so each override is compared
			// with the inherited entry it replaces.
			for (DOMDataStructureEntry fullEntry : new ArrayList<>(getAllOriginalDataStructureEntriesList())) {
				// User-defined entries have no inherited counterpart, so they have no override to
				// reconcile.
				if (!getUserDefinedDataStructureEntriesList().contains(fullEntry)) {
					Map<UUID, DOMDataStructureEntry> alternateEntriesMap = dataStructureListContainer.getAlternateEntriesMap();
					syncAlternateEntry(fullEntry, alternateEntriesMap, alternateEntriesMap.get(fullEntry.getUUID()),
							context);
				}
			}
		}
	}

	private void syncAlternateEntry(DOMDataStructureEntry fullEntry,
			Map<UUID, DOMDataStructureEntry> alternateEntriesMap, DOMDataStructureEntry alternateEntry,
			DOMExecutionContext context) {
		// Entries without an override keep the inherited type and need no work.
		if (alternateEntry != null) {
			List<AbstractResourceElement> baseResourcesElementsDelegates = new ArrayList<>();
			Object fieldNode = fullEntry.getDataTypeFieldNode().getDelegateElement();

			// Only resource-typed inherited entries are reconciled; other data types leave the
			// override untouched.
			if (fieldNode instanceof AbstractResourceElement) {
				baseResourcesElementsDelegates.add((AbstractResourceElement) fieldNode);

				if (fieldNode instanceof BaseResourceElement) {
					BaseResourceElement baseRESOLEntry = (BaseResourceElement) fieldNode;
					// The allowed types are the inherited resource plus all of its sub-resources.
					// Example: inherited type P with sub-resources S1 and S2 accepts an override
					// typed S1 but resets one typed Q to P.
					List<AbstractResourceElement> subSDelegates = RepositoryTypeFieldUtil.calculateAllSubResources(baseRESOLEntry);

					baseResourcesElementsDelegates.addAll(subSDelegates);
				}

				RepositoryTypeFieldNode currentAlternateDataType = alternateEntry.getDataTypeFieldNode();
				// An override with no data type takes the inherited type.
				if (currentAlternateDataType == null) {
					copyDataTypeElement(fullEntry, alternateEntriesMap, (DOMUIContext) context);
				} else {
					if (!baseResourcesElementsDelegates.contains((AbstractResourceElement) currentAlternateDataType.getDelegateElement())) {
						copyDataTypeElement(fullEntry, alternateEntriesMap, (DOMUIContext) context);
					}
				}
			}
		}
	}

	private void copyDataTypeElement(DOMDataStructureEntry fullEntry,
			Map<UUID, DOMDataStructureEntry> alternateEntriesMap, DOMUIContext context) {
		// Assumes the map holds the entry's UUID, which syncAlternateEntry has already checked.
		alternateEntriesMap.get(fullEntry.getUUID()).setDataTypeElement(fullEntry.getDataTypeFieldNode(), context);
	}

	/**
	 * Gives an immutable empty map instead of failing when the container is absent, so read-only
	 * callers can use it safely.
	 */
	private Map<UUID, DOMDataStructureEntry> findAlternateEntriesMap() {
		return dataStructureListContainer != null ? dataStructureListContainer.getAlternateEntriesMap()
				: Collections.<UUID, DOMDataStructureEntry> emptyMap();
	}

	private void collectInheritedEntries(List<DOMDataStructureEntry> accumulator, BaseResourceElement base) {
		// Iterates a copy because the base's list is live and is re-synced by the call.
		for (DOMDataStructureEntry baseEntry : new ArrayList<>(base.getAllOriginalDataStructureEntriesList())) {
			// Deduplicates by equality; an entry reached through two bases appears once, at its
			// first position in the depth-first order.
			if (!accumulator.contains(baseEntry)) {
				accumulator.add(baseEntry);
			}

			// Keeps the non-editable attributes of this resource's override in line with the
			// inherited entry.
			if (getAlternateDataStructureEntriesMap().containsKey(baseEntry.getUUID())) {
				getAlternateDataStructureEntriesMap().get(baseEntry.getUUID()).updateNonEditableInheritedAttributesByOtherEntry(baseEntry);
			}

			//merge alternate entries maps for inherited entries
			mergeAlternateEntry(base, baseEntry);
		}
	}

	private void mergeAlternateEntry(BaseResourceElement base, DOMDataStructureEntry baseEntry) {
		// Only overrides that the base defines for this inherited entry are propagated.
		DOMDataStructureEntry baseAlternateEntry = base.getAlternateDataStructureEntriesMap().get(baseEntry.getUUID());
		if (baseAlternateEntry != null) {
			DOMDataStructureEntry thisEntry = getAlternateDataStructureEntriesMap().get(baseEntry.getUUID());
			if (thisEntry == null) {
				//take over a copy of the base's alternate entry
				DOMDataStructureEntry newEntry = new DOMDataStructureEntry(baseAlternateEntry);
				getAlternateDataStructureEntriesMap().put(baseEntry.getUUID(), newEntry);
			} else {
				// The data type is reconciled before the other inherited attributes are refreshed
				// from the base's override.
				clearInvalidDataType(baseAlternateEntry, thisEntry);
				thisEntry.updateNonEditableInheritedAttributesByOtherEntry(baseAlternateEntry);
			}
		}
	}

	//takes over the base's data type if this entry's data type is a base resource whose sub resources contain the base's data type
	private void clearInvalidDataType(DOMDataStructureEntry baseAlternateEntry, DOMDataStructureEntry thisEntry) {
		// Only resource delegates are compared; any other data type counts as null here.
		AbstractResourceElement baseResolDelegate = null;
		if (baseAlternateEntry.getDataTypeFieldNode() != null) {
			baseResolDelegate = (baseAlternateEntry.getDataTypeFieldNode().getDelegateElement() instanceof AbstractResourceElement) ?
					(AbstractResourceElement) baseAlternateEntry.getDataTypeFieldNode().getDelegateElement() : null;
		}
		AbstractResourceElement thisResolDelegate = null;
		if (thisEntry.getDataTypeFieldNode() != null) {
			thisResolDelegate = (thisEntry.getDataTypeFieldNode().getDelegateElement() instanceof AbstractResourceElement) ?
					(AbstractResourceElement) thisEntry.getDataTypeFieldNode().getDelegateElement() : null;
		}

		// Equal delegates, including both null, need no change.
		if (!Util.equals(baseResolDelegate, thisResolDelegate)) {
			if (thisResolDelegate != null && thisResolDelegate instanceof BaseResourceElement) {
				List<AbstractResourceElement> allResolDelegates = RepositoryTypeFieldUtil.calculateAllSubResources(thisResolDelegate);

				// Example: this override is typed with base resource P, P's sub-resources include
				// S, and the base's override is typed S, so this entry takes S. The null context
				// is passed straight to setDataTypeElement.
				if (allResolDelegates.contains(baseResolDelegate)) {
					thisEntry.setDataTypeElement(baseAlternateEntry.getDataTypeFieldNode(), null);
				}
			}
		}
	}

	private List<String> setClassName(DOMExecutionContext executionContext, @NotNull String className) {
		// Returns the changed key only on a real change, so unchanged edits neither mark the node
		// changed nor refresh the UI.
		if (!Util.equals(this.className, className)) {
			this.className = className;
			nodeChanged(executionContext);
			return Collections.singletonList(AbstractResourceEditController.JAVA_CLASS_NAME_KEY);
		}
		return Collections.emptyList();
	}

	private List<String> setContainerPath(DOMExecutionContext executionContext, @NotNull String containerPath) {
		// Ignored while the path is relative, because getContainerPath then derives the package.
		if (!this.usesRelativePath && !Util.equals(this.containerPath, containerPath)) {
			this.containerPath = containerPath;

			// Example: "a.b._message" is stored as "a.b"; only a trailing "._message" is removed.
			if (this.containerPath.endsWith("._message")) {
				this.containerPath = this.containerPath.substring(0, this.containerPath.lastIndexOf("._message"));
			}

			nodeChanged(executionContext);
			return Collections.singletonList(AbstractResourceEditController.CONTAINER_PATH);
		}
		return Collections.emptyList();
	}

	private void syncMainDataStructureEntries() {
		// Collects the current inherited entries in the depth-first base order.
		List<DOMDataStructureEntry> inheritedEntries = new ArrayList<>();
		fillAllBaseDataStructureEntriesList(inheritedEntries);
		Map<UUID, DOMDataStructureEntry> alternateEntriesMap = dataStructureListContainer.getAlternateEntriesMap();

		//sync entries
		//user defined entries cannot be altered by changes in the inheritance tree -> do nothing to them
		synchronized (dataStructureListContainer.getMainDataStructureEntriesList()) {
			List<DOMDataStructureEntry> mainDataStructureEntriesList = dataStructureListContainer.getMainDataStructureEntriesList();
			Iterator<DOMDataStructureEntry> iterator = mainDataStructureEntriesList.iterator();
			List<DOMDataStructureEntry> userDefinedDataStructureEntriesList = dataStructureListContainer.getUserDefinedDataStructureEntriesList();
			while (iterator.hasNext()) {
				DOMDataStructureEntry currentEntry = iterator.next();
				// Drops entries that are neither user-defined nor still inherited, together with
				// their overrides, so stale overrides do not remain in the map.
				if (!userDefinedDataStructureEntriesList.contains(currentEntry) && !inheritedEntries.contains(currentEntry)) {
					iterator.remove();

					//clean up alternateEntries
					alternateEntriesMap.remove(currentEntry.getUUID());
				}

				// Removes every occurrence of an entry already in the list, so only newly
				// inherited entries are left to append.
				while (inheritedEntries.contains(currentEntry)) {
					inheritedEntries.remove(currentEntry);
				}
			}

			// Example: main list [A, U] with inherited [A, B] becomes [A, U, B]; if A is no longer
			// inherited, it and its override are dropped, giving [U, B].
			mainDataStructureEntriesList.addAll(inheritedEntries);
		}
	}

	private void validateEntries(List<Data> messageDatas) {
		// Removes user-defined entries that are no longer in the effective list, so validation can
		// change the user list.
		retainEntries(getDataStructureEntries(), getUserDefinedDataStructureEntriesList());

		for (DOMDataStructureEntry dsEntry : getDataStructureEntries()) {
			// Reports a missing data type once and stops, so later rows are not checked for
			// activity.
			if (dsEntry.getDataTypeFieldNode() == null || dsEntry.getDataTypeFieldNode().getDelegateElement() == null) {
				messageDatas.add(UIText.DE("Bitte wählen Sie in jeder Zeile der Datenstruktur einen Datentyp!"));
				break;
			}
			else {
				// Stops at the first inactive type, so at most one inactive message is added.
				if (!validateIfElementIsActive(messageDatas, dsEntry.getDataTypeFieldNode())) {
					break;
				}
			}
		}

		// getDataStructureEntries resyncs on each call, so duplicate field names are checked
		// against the current effective entries.
		DataStructureEntryUtil.validateEqualFieldNamesDataEntriesList(getDataStructureEntries(), messageDatas);
	}

	/**
	 * Removes from oldList, in place, every entry that newList does not contain.
	 */
	private void retainEntries(List<DOMDataStructureEntry> newList, List<DOMDataStructureEntry> oldList) {
		Iterator<DOMDataStructureEntry> userIterator = oldList.iterator();
		while (userIterator.hasNext()) {
			DOMDataStructureEntry currentEntry = userIterator.next();
			if (!newList.contains(currentEntry)) {
				userIterator.remove();
			}
		}
	}

	private void loadFromXML(LNElement root, DOMImportExportHandler importExportHandler) {
		className = XMLUtil.getString(root, "javaClassName");
		// Defaults keep older XML without these attributes in relative mode with an empty path.
		usesRelativePath = XMLUtil.getBoolean(root, "usesRelativePath", true);
		containerPath = XMLUtil.getString(root, "absoluteContainerPath", "");
		// Bases are added only when the handler resolves the references, so the base list is still
		// empty right after loading.
		loadBaseResourceReferences(root, importExportHandler);
		loadStructureContainer(importExportHandler, root);
		// Missing flag means data structure.
		contentType = XMLUtil.getBoolean(root, "isContentTable", false) ? ContentType.TABLE : ContentType.DATA_STRUCTURE;
	}

	@SuppressWarnings("unchecked")
	private void loadBaseResourceReferences(LNElement baseElement, DOMImportExportHandler importExportHandler) {
		for (LNElement element : (List<LNElement>) (List) baseElement.getChildren("BaseResourceElement")) {

			// Children without a resolvable UUID attribute are skipped.
			UUID baseUUID = XMLUtil.getUUIDOrNull(element, "operationElement");
			if (baseUUID != null) {
				importExportHandler.addReferenceSetter(baseUUID, new DOMImportExportHandler.DefaultReferenceSetter<BaseResourceElement>() {
					@Override
					public void setReference(BaseResourceElement reference) {
						baseResourceElements.add(reference);
					}
				});
			}
		}
	}

	private void loadStructureContainer(DOMImportExportHandler importExportHandler,
			LNElement root) {
		LNElement container = root.getChild("StructureListElement");
		// Without the child, the default empty container created by the field initializer is kept.
		if (container != null) {
			dataStructureListContainer = new DataStructureElement.DataStructureListContainer(importExportHandler, container, this);
		}
	}

	private void updateEntriesReferencing(AbstractDOMNode killedNode,
			DOMExecutionContext context) {
		Map<UUID, DOMDataStructureEntry> alternateEntries = findAlternateEntriesMap();
		boolean hasChanges = false;

		for (DOMDataStructureEntry dsEntry : getAllOriginalDataStructureEntriesList()) {
			// Checks the effective entry, which is the override when one exists, otherwise the
			// original.
			DOMDataStructureEntry checkedEntry = alternateEntries.get(dsEntry.getUUID());
			if (checkedEntry == null) {
				checkedEntry = dsEntry;
			}

			if (checkedEntry.getDataTypeFieldNode() != null) {
				if (Util.equals(checkedEntry.getDataTypeFieldNode().getDelegateElement(), killedNode)) {
					if (alternateEntries.get(dsEntry.getUUID()) != null) {
						// An override pointing to the killed node falls back to the inherited data
						// type.
						alternateEntries.get(dsEntry.getUUID())
						.setDataTypeElement(dsEntry.getDataTypeFieldNode(), (DOMUIContext) context);
					} else {
						// An original entry typed with the killed node loses its data type, which
						// validateEntries then reports as missing.
						dsEntry.setDataTypeFieldNode(null);
					}

					hasChanges = true;
				}
			}
		}

		// Signals a single change after all entries have been checked.
		if (hasChanges) {
			nodeChanged(context);
		}
	}

	private void writeBaseResourceElements(LNElement baseElement) {
		for (BaseResourceElement bre : baseResourceElements) {
			LNElement operationElement = new LNElement("BaseResourceElement");
			// Each base is written as its own child carrying its element ID, which is the form
			// loadBaseResourceReferences reads.
			operationElement.setAttribute("operationElement", XMLUtil.toString(bre.getElementID()));
			baseElement.addChild(operationElement);
		}
	}

	private void validateClassName(List<Data> messageDatas) {
		// Searches the whole REST root folder tree, not only this schema, for resources with the
		// same expanded name.
		Iterator<AbstractDOMNode> it = getDOMRootNode().getChildByClassType(RepositoryRESTRootFolder.class).getTreeIterator();
		List<String> resourcesList = new ArrayList<>();
		while (it.hasNext()) {
			AbstractDOMNode node = it.next();
			if (node != this && node instanceof AbstractResourceElement && Util.equals(((AbstractResourceElement) node).getExpandedJavaClassName(), getExpandedJavaClassName())) {
				resourcesList.add(node.toString());
			}
		}

		if (resourcesList.size() > 0) {
			// The list text has its brackets stripped; two clashes produce "R1, R2" with %2 = 2,
			// which selects the plural text.
			messageDatas.add(UIText.textDE("Der JavaClassName-Eintrag '%1' wird in [%2==1?folgender Ressource|folgenden %2 Ressourcen] innerhalb des IMDB-Schemas bereits verwendet: %3!")
					.param("%1", (Data) Text.safeValueOf(getExpandedJavaClassName()))
					.param("%2", resourcesList.size())
					.param("%3", (Data) Text.safeValueOf(resourcesList.toString().replace("[", "").replace("]", ""))).build());
		}

		// Checks only the short class name for a leading or trailing dot.
		if (getClassName().startsWith(".") || getClassName().endsWith(".")) {
			messageDatas.add(UIText.textDE("Ungültiger JavaClassName-Eintrag '%1', der Klassenname darf nicht mit '.' anfangen oder enden!")
					.param("%1", (Data) Text.safeValueOf(getClassName())).build());
		}
	}

	/**
	 * Maps string keys to get and set operations on a resource; each setter returns the keys of
	 * the properties that changed.
	 */
	public static abstract class AbstractResourceEditController<T extends AbstractResourceElement>
			extends AbstractDOMEditController<T> {

		public static final String OPERATIONS_LIST_KEY = "operationsListKey";
		public static final String ALL_ORIGINAL_DS_ENT_LIST = "allDatastructureEntriesListKey";
		public static final String USER_DEF_DATA_STR_LIST = "userDefinedDataStructureEntriesKey";
		public static final String ALTERNATE_DS_ENTRIES_MAP = "alternateEntriesMapKey";
		public static final String CONTENT_TYPE = "isContentTableKey";
		public static final String BASE_RESOURCES_LIST_KEY = "baseResourcesListKey";
		public static final String JAVA_CLASS_NAME_KEY = "javaClassNameKey";
		public static final String USES_RELATIVE_PATH = "usesRelativePathKey";
		public static final String CONTAINER_PATH = "containerPathKey";

		protected AbstractResourceEditController(T domNode) {
			super(domNode);
			// All operations are registered in the constructor, so the keys can be used as soon as
			// the controller exists.
			registerOperations();
		}

		private void registerOperations() {
			registerAllEntriesOperation();
			registerUserDefinedEntriesOperation();
			registerAlternateEntriesMapOperation();
			registerContentTypeOperation();
			registerBaseResourcesListOperation();
			registerClassNameOperation();
			registerUsesRelativePathOperation();
			registerContainerPathOperation();
		}

		private void registerAlternateEntriesMapOperation() {
			// The override map is read-only through this key; setValue always throws.
			registerEditControllerOperation(ALTERNATE_DS_ENTRIES_MAP,
					new AbstractEditControllerOperation<AbstractResourceElement, Map<UUID, DOMDataStructureEntry>>() {

						@Override
						protected List<String> setValue(DOMUIContext context, AbstractResourceElement domNode,
								Map<UUID, DOMDataStructureEntry> value) {
							//this entry cannot be set, it exists by default
							throw new UnsupportedOperationException("not supported, exists by default");
						}

						@Override
						protected Map<UUID, DOMDataStructureEntry> getValue(DOMUIContext context, AbstractResourceElement domNode) {
							return domNode.findAlternateEntriesMap();
						}
					});
		}

		private void registerBaseResourcesListOperation() {
			// setValue ignores the given list and only signals a change; the returned keys also
			// mark the entry list for refresh, because bases determine inherited entries.
			registerEditControllerOperation(BASE_RESOURCES_LIST_KEY,
					new AbstractEditControllerOperation<AbstractResourceElement, List<BaseResourceElement>>() {

						@Override
						protected List<String> setValue(DOMUIContext context, AbstractResourceElement domNode,
								List<BaseResourceElement> value) {
							domNode.nodeChanged(context);
							return Arrays.asList(BASE_RESOURCES_LIST_KEY, ALL_ORIGINAL_DS_ENT_LIST);
						}

						@Override
						protected List<BaseResourceElement> getValue(DOMUIContext context, AbstractResourceElement domNode) {
							return domNode.getBaseResourceElementsList();
						}

						@Override
						public boolean isForcedProperty(AbstractResourceElement domNode, String propertyId) {
							// Forced for every property ID, not only this key.
							return true;
						}
					});
		}

		private void registerContentTypeOperation() {
			registerEditControllerOperation(CONTENT_TYPE,
					new AbstractEditControllerOperation<AbstractResourceElement, ContentType>() {

						@Override
						protected List<String> setValue(DOMUIContext context, AbstractResourceElement domNode, ContentType value) {
							domNode.setContentType(context, value);
							return Collections.singletonList(CONTENT_TYPE);
						}

						@Override
						protected ContentType getValue(DOMUIContext context, AbstractResourceElement domNode) {
							return domNode.contentType;
						}
					});
		}

		private void registerUserDefinedEntriesOperation() {
			registerEditControllerOperation(USER_DEF_DATA_STR_LIST,
					new AbstractEditControllerOperation<T, List<DOMDataStructureEntry>>() {

						@Override
						protected List<String> setValue(DOMUIContext context, T domNode, List<DOMDataStructureEntry> value) {
							// The value is not applied, because the getter hands out the live
							// list; setValue only signals the change.
							domNode.nodeChanged(context);
							return Collections.singletonList(USER_DEF_DATA_STR_LIST);
						}

						@Override
						protected List<DOMDataStructureEntry> getValue(DOMUIContext context, T domNode) {
							return domNode.getUserDefinedDataStructureEntriesList();
						}

						@Override
						public boolean isForcedProperty(T operationsElement, String propertyId) {
							// Forced for its own key, otherwise deferring to the superclass.
							return Util.equals(propertyId, USER_DEF_DATA_STR_LIST) || super.isForcedProperty(operationsElement, propertyId);
						}

					});
		}

		private void registerAllEntriesOperation() {
			registerEditControllerOperation(ALL_ORIGINAL_DS_ENT_LIST,
					new AbstractEditControllerOperation<T, List<DOMDataStructureEntry>>() {

						@Override
						protected List<String> setValue(DOMUIContext context, T domNode, List<DOMDataStructureEntry> value) {
							domNode.nodeChanged(context);
							return Collections.singletonList(ALL_ORIGINAL_DS_ENT_LIST);
						}

						@Override
						protected List<DOMDataStructureEntry> getValue(DOMUIContext context, T domNode) {
							// Reading syncs inherited entries before they are shown.
							return domNode.getAllOriginalDataStructureEntriesList();
						}

						@Override
						public boolean isForcedProperty(T operationsElement, String propertyId) {
							return Util.equals(propertyId, ALL_ORIGINAL_DS_ENT_LIST) || super.isForcedProperty(operationsElement, propertyId);
						}
					});
		}

		private void registerClassNameOperation() {
			registerEditControllerOperation(JAVA_CLASS_NAME_KEY,
					new AbstractEditControllerOperation<AbstractResourceElement, String>() {

						@Override
						protected List<String> setValue(DOMUIContext context, AbstractResourceElement domNode, String value) {
							// Delegates to setClassName, which returns no keys when the name is
							// unchanged.
							return domNode.setClassName(context, value);
						}

						@Override
						protected String getValue(DOMUIContext context, AbstractResourceElement domNode) {
							return domNode.getClassName();
						}

						@Override
						public boolean isForcedProperty(AbstractResourceElement operationsElement, String propertyId) {
							return Util.equals(JAVA_CLASS_NAME_KEY, propertyId) || super.isForcedProperty(operationsElement, propertyId);
						}
					});
		}

		private void registerUsesRelativePathOperation() {
			registerEditControllerOperation(USES_RELATIVE_PATH,
					new AbstractEditControllerOperation<AbstractResourceElement, Boolean>() {

						@Override
						protected List<String> setValue(DOMUIContext context, AbstractResourceElement domNode, Boolean value) {
							return domNode.setUsesRelativePath(context, value);
						}

						@Override
						protected Boolean getValue(DOMUIContext context, AbstractResourceElement domNode) {
							// Reads the field directly rather than through a getter.
							return domNode.usesRelativePath;
						}
					});
		}

		private void registerContainerPathOperation() {
			registerEditControllerOperation(CONTAINER_PATH,
					new AbstractEditControllerOperation<AbstractResourceElement, String>() {

						@Override
						protected List<String> setValue(DOMUIContext context, AbstractResourceElement domNode, String value) {
							// Setting has no effect while the path is relative; the getter then
							// shows the derived schema package.
							return domNode.setContainerPath(context, value);
						}

						@Override
						protected String getValue(DOMUIContext context, AbstractResourceElement domNode) {
							return domNode.getContainerPath();
						}
					});
		}
	}
}
