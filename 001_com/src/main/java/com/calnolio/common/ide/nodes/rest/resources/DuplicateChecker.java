package com.calnolio.common.ide.nodes.rest.resources;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.util.PropertyData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the data structure entries of a resource node: its own entries and the ones it inherits
 * from its base interfaces. An inherited entry names the entries it comes from by their UUIDs;
 * entries of the same name from several bases, or a local entry equal to an inherited one, are
 * merged into one entry instead of being listed twice. Changes of the base entries are passed on
 * to the inherited ones unless the user has customized them.
 * <p>
 * Every change is made through the list actions of {@link IDEResourceDataStructureEntryActionFactory},
 * so it can be undone and reaches the resources deriving from the owner in turn.
 *
 * @param <T> the type of the owning resource node
 */
public class DuplicateChecker<T extends AbstractIDENode & ResourceNode<?>> {

	private static final String PROPERTY_ENTRIES = ResourceNode.PROPERTY_DATA_STRUCTURE_ENTRIES;

	private final T owner;
	private final List<IDEResourceDataStructureEntry> entries = new ArrayList<>();
	/**
	 * Rows appended to the current compound action but not yet in entries. An appended row takes
	 * index entries.size() + pendingRowCount. Reset at the start of each batch.
	 */
	private int pendingRowCount;

	public DuplicateChecker(T owner) {
		this.owner = owner;
	}

	/**
	 * Reads the entries stored by {@link #writeProperties}; none if the properties hold none.
	 */
	public DuplicateChecker(T owner, ImportHandler importHandler, Map<String, Data> properties) {
		this.owner = owner;
		for (ReadableDataMap<Text, Data> entryData : PropertyData.<ReadableDataMap<Text, Data>>getReadableDataList(properties,
				PROPERTY_ENTRIES)) {
			entries.add(new IDEResourceDataStructureEntry(owner, importHandler, entryData));
		}
	}

	/**
	 * @return the live list of the entries, which the list operation changes in place
	 */
	public List<IDEResourceDataStructureEntry> getEntries() {
		return entries;
	}

	public void writeProperties(Map<String, Data> properties) {
		properties.put(PROPERTY_ENTRIES, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(entries)
				.map(IDEResourceDataStructureEntry::getPersistentRepresentation))));
	}

	public void kill(IDEContext context) {
		for (IDEResourceDataStructureEntry entry : entries) {
			entry.kill(context);
		}
	}

	/**
	 * Entries whose type is the killed node lose their type.
	 */
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		modifyEntries(context, entry -> entry.nodeKilled(killContext));
	}

	/**
	 * Entries whose type is the node follow its new key.
	 */
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
		modifyEntries(context, entry -> entry.nodeKeyChanged(keyChangeContext));
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void modifyEntries(IDEContext context,
			Function<IDEResourceDataStructureEntry, ComplexProperty.ObjectModifier> modifierFactory) {
		CompoundAction action = new CompoundAction();
		for (IDEResourceDataStructureEntry entry : entries) {
			ComplexProperty.ObjectModifier modifier = modifierFactory.apply(entry);
			if (!modifier.isNoOp()) {
				action.addAction(IDEResourceDataStructureEntryActionFactory.createChangeComplexListRowAction(owner, PROPERTY_ENTRIES,
						entry, modifier));
			}
		}
		execute(context, action);
	}

	/**
	 * Tells whether an entry written to the list differs from what it inherits: an inherited entry
	 * is customized when its name, legacy names, type or array flag differ from the most specific
	 * base entry it comes from. An entry of the owner's own is never customized.
	 */
	public boolean isEntryCustomized(IDEContext context, IDEResourceDataStructureEntry entry) {
		if (!entry.isInherited().booleanValue()) {
			return false;
		}
		IDEResourceDataStructureEntry baseEntry = DataStructureEntryListUtil.findMostSpecificBaseEntry(context, owner, entry);
		return !DataStructureEntryListUtil.areDataStructureEntriesEqual(context, baseEntry, entry);
	}

	/**
	 * An entry of a base interface was added, changed or removed.
	 *
	 * @param uuid  the UUID of the changed or removed base entry (null when added)
	 * @param entry the base entry as it is now (null when removed)
	 */
	public void entryChanged(IDEContext context, ResourceNode.ActionType type, @Nullable UUID uuid,
			@Nullable IDEResourceDataStructureEntry entry) {
		CompoundAction action = new CompoundAction();
		// entries does not change until the action runs, so each batch counts its own appends from
		// zero.
		pendingRowCount = 0;
		switch (type) {
			case ADDED:
				addInheritedEntry(context, entry, action);
				break;
			case CHANGED:
				updateInheritedEntries(context, uuid, entry, action);
				break;
			case REMOVED:
				// Set.of throws on null, so REMOVED needs the UUID of the removed entry.
				removeBaseUuids(Set.of(uuid), action);
				break;
		}
		execute(context, action);
	}

	/**
	 * An entry of the owner changed: if another entry of the same name is now equal to it, the two
	 * are merged into the changed entry, which then comes from the bases of both.
	 */
	public void checkForPossibleMerges(IDEContext context, IDEResourceDataStructureEntry entry) {
		if (entry == null) {
			return;
		}
		NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
		List<IDEResourceDataStructureEntry> duplicates = new ArrayList<>();
		for (IDEResourceDataStructureEntry other : entries) {
			// The entry itself is skipped by UUID; only same-named, equal entries count as
			// duplicates.
			if (!other.getUUID().equals(entry.getUUID()) && other.getCurrentName().equals(entry.getCurrentName())
					&& DataStructureEntryListUtil.areDataStructureEntriesEqual(context, entry, other)) {
				duplicates.add(other);
			}
		}
		int index = indexOf(entry.getUUID());
		// Nothing to merge, or the changed entry is no longer in the list.
		if (duplicates.isEmpty() || index < 0) {
			return;
		}
		IDEResourceDataStructureEntry merged = new IDEResourceDataStructureEntry(owner, entries.get(index), nodeResolver);
		CompoundAction action = new CompoundAction();
		for (IDEResourceDataStructureEntry duplicate : duplicates) {
			// The merged copy takes over the bases of all duplicates, so no inherited link is
			// lost.
			duplicate.getBaseUuids().forEach(merged::addBaseUuid);
			action.addAction(IDEResourceDataStructureEntryActionFactory.createRemoveComplexListRowAction(owner, PROPERTY_ENTRIES,
					duplicate));
		}
		// The merged entry is written first, while the row indexes are still those of the list.
		CompoundAction mergeAction = new CompoundAction();
		mergeAction.addAction(IDEResourceDataStructureEntryActionFactory.createReplaceComplexListRowAction(owner, PROPERTY_ENTRIES,
				index, merged));
		// Replacement first, then the removals by entry.
		mergeAction.addAction(action);
		execute(context, mergeAction);
	}

	/**
	 * A base interface of the owner was added, exchanged or removed: inherited entries whose base
	 * entries are no longer reachable through the base interfaces lose them (and are removed, or
	 * kept as the owner's own if customized); the entries of a new base interface are inherited.
	 */
	public void baseResourceChanged(IDEContext context, ResourceNode.ActionType type, @NotNull DashboardDataKey oldNodeKey,
			@Nullable RQLInterfaceNode newNode) {
		NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
		CompoundAction action = new CompoundAction();
		pendingRowCount = 0;
		// An added base cannot make base entries unreachable; it only contributes new ones.
		if (type != ResourceNode.ActionType.ADDED) {
			// Collected from all current bases, so a UUID still reached through another base is
			// kept.
			Set<UUID> reachable = new HashSet<>();
			owner.getBaseInterfaces().forEach(reference -> {
				RQLInterfaceNode baseNode = reference.getNode(nodeResolver);
				if (baseNode != null) {
					baseNode.getDataStructureEntries().forEach(baseEntry -> reachable.add(baseEntry.getUUID()));
				}
			});
			Set<UUID> unreachable = new HashSet<>();
			for (IDEResourceDataStructureEntry entry : entries) {
				for (UUID baseUuid : entry.getBaseUuids()) {
					if (!reachable.contains(baseUuid)) {
						unreachable.add(baseUuid);
					}
				}
			}
			// Removal runs first, so pendingRowCount already accounts for removed rows when the
			// new base's entries are appended.
			removeBaseUuids(unreachable, action);
		}
		if (type != ResourceNode.ActionType.REMOVED && newNode != null) {
			for (IDEResourceDataStructureEntry baseEntry : newNode.getDataStructureEntries()) {
				addInheritedEntry(context, baseEntry, action);
			}
		}
		execute(context, action);
	}

	/**
	 * A resource used by the owner changed its base interfaces: entries typed with it may now be
	 * valid customizations or not, so the owner is validated again and its entries shown anew.
	 */
	public void subResourceChanged(IDEContext context, ResourceNode.ActionType type, ResourceNode<?> referencedNode) {
		NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
		boolean concerned = entries.stream().anyMatch(entry -> entry.getTypeBuilder() != null
				&& entry.getTypeBuilder().getTypeSource(nodeResolver) == referencedNode);
		if (concerned) {
			// The old value is null, so the event never carries equal old and new values.
			owner.firePropertyChangeEvent(context, PROPERTY_ENTRIES, null, entries);
			context.getNodeManager().scheduleValidation(owner);
		}
	}

	/**
	 * @return the source code nodes the types of the entries refer to
	 */
	public List<RQLSourceCodeNode> getSourceCodeNodes(NodeResolver nodeResolver) {
		List<RQLSourceCodeNode> result = new ArrayList<>();
		for (IDEResourceDataStructureEntry entry : entries) {
			result.addAll(entry.getDescendingNodes(nodeResolver));
		}
		return result;
	}

	/**
	 * Inherits a base entry: an entry of the same name that matches it (equal, or a valid
	 * customization) takes it as a further base; otherwise a copy of it is appended.
	 */
	private void addInheritedEntry(IDEContext context, IDEResourceDataStructureEntry baseEntry, CompoundAction action) {
		NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
		for (int i = 0; i < entries.size(); i++) {
			IDEResourceDataStructureEntry entry = entries.get(i);
			// Already inherited from this base entry: nothing to do.
			if (entry.getBaseUuids().contains(baseEntry.getUUID())) {
				return;
			}
			if (entry.getCurrentName().equals(baseEntry.getCurrentName())
					&& DataStructureEntryListUtil.isDataStructureEntryValidCustomization(context, baseEntry, entry)) {
				// A copy is replaced in, rather than the entry being changed in place, so the
				// change stays undoable.
				IDEResourceDataStructureEntry merged = new IDEResourceDataStructureEntry(owner, entry, nodeResolver);
				merged.addBaseUuid(baseEntry.getUUID());
				action.addAction(IDEResourceDataStructureEntryActionFactory.createReplaceComplexListRowAction(owner, PROPERTY_ENTRIES,
						i, merged));
				return;
			}
		}
		action.addAction(IDEResourceDataStructureEntryActionFactory.createAddComplexListRowAction(owner, PROPERTY_ENTRIES,
				baseEntry.copyFor(owner, nodeResolver), entries.size() + pendingRowCount++));
	}

	/**
	 * Passes a changed base entry on to the entries inheriting it that the user has not customized;
	 * they keep the further bases they come from.
	 */
	private void updateInheritedEntries(IDEContext context, UUID uuid, IDEResourceDataStructureEntry baseEntry,
			CompoundAction action) {
		NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
		for (int i = 0; i < entries.size(); i++) {
			IDEResourceDataStructureEntry entry = entries.get(i);
			// Customized entries keep their own values; only untouched ones follow the base.
			if (entry.getBaseUuids().contains(uuid) && !entry.isCustomized().booleanValue()) {
				IDEResourceDataStructureEntry updated = baseEntry.copyFor(owner, nodeResolver);
				// The entry's other bases are carried over to the copy.
				for (UUID baseUuid : entry.getBaseUuids()) {
					if (!baseUuid.equals(uuid)) {
						updated.addBaseUuid(baseUuid);
					}
				}
				action.addAction(IDEResourceDataStructureEntryActionFactory.createReplaceComplexListRowAction(owner, PROPERTY_ENTRIES,
						i, updated));
			}
		}
	}

	/**
	 * Drops the base UUIDs from the inherited entries. An entry left without a base is removed,
	 * unless it is customized: then it stays as an entry of the owner's own.
	 */
	private void removeBaseUuids(Set<UUID> uuids, CompoundAction action) {
		if (uuids.isEmpty()) {
			return;
		}
		// Resolved through the project node, as no context is passed in.
		NodeResolver nodeResolver = owner.getProjectNode().getNodeResolver();
		List<IDEResourceDataStructureEntry> removed = new ArrayList<>();
		for (int i = 0; i < entries.size(); i++) {
			IDEResourceDataStructureEntry entry = entries.get(i);
			if (entry.getBaseUuids().stream().noneMatch(uuids::contains)) {
				continue;
			}
			// True when the entry is still linked to a base outside the dropped set.
			boolean keepsBase = entry.getBaseUuids().stream().anyMatch(baseUuid -> !uuids.contains(baseUuid));
			if (keepsBase || entry.isCustomized().booleanValue()) {
				IDEResourceDataStructureEntry changed = new IDEResourceDataStructureEntry(owner, entry, nodeResolver);
				uuids.forEach(changed::removeBaseUuid);
				if (!keepsBase) {
					// Left without any base, the entry becomes the owner's own, and the customized
					// flag applies only to inherited entries.
					changed.setCustomized(Bool.FALSE);
				}
				action.addAction(IDEResourceDataStructureEntryActionFactory.createReplaceComplexListRowAction(owner, PROPERTY_ENTRIES,
						i, changed));
			} else {
				removed.add(entry);
			}
		}
		// Removed rows shift later appends down: with 5 entries and 2 removed, the first appended
		// row takes index 3, not 5.
		pendingRowCount -= removed.size();
		// Removed by entry, not by index, so the replacements above keep their indexes.
		for (IDEResourceDataStructureEntry entry : removed) {
			action.addAction(IDEResourceDataStructureEntryActionFactory.createRemoveComplexListRowAction(owner, PROPERTY_ENTRIES,
					entry));
		}
	}

	private int indexOf(UUID uuid) {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).getUUID().equals(uuid)) {
				return i;
			}
		}
		// Returns -1 when no entry has the UUID.
		return -1;
	}

	private static void execute(IDEContext context, CompoundAction action) {
		// Empty actions are skipped, so no empty undo step is recorded.
		if (!action.isEmpty()) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, action);
		}
	}
}
