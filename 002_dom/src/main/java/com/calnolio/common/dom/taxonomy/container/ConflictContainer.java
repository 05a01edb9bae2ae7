/*
 * Carries the outcome of a taxonomy conflict check: two maps from an element UUID to lists of
 * UUIDs (one for insertion, one for deletion), a set of UUIDs that is only queried through
 * containsValue, and two flags. The constructor keeps each argument reference as given, and the
 * two map getters return those same references, so later changes to the maps are visible through
 * the container.
 */
package com.calnolio.common.dom.taxonomy.container;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;

/**
 * Container for conflict information.
 */
public class ConflictContainer implements Serializable {
	
	private static final long serialVersionUID = 473276130796900538L;
	
	public static final String TAXONOMY_CONFLICT_CONTAINER = "taxonomyConflictContainer";
	
	private final Map<UUID, List<UUID>> hasConflictsWhenInsertingSet;
	private final Map<UUID, List<UUID>> hasConflictsWhenDeletingSet;
	private final boolean anyInstanceDocumentContainsValues;
	/**
	 * This set is not exposed directly; containsValue delegates to its contains method, so
	 * membership follows the set's own equality for UUID.
	 */
	private final Set<UUID> values;
	private final boolean containsAnyReconciliationChats;
	
	public ConflictContainer(
			final Map<UUID, List<UUID>> hasConflictsWhenInsertingSet, 
			final Map<UUID, List<UUID>> hasConflictsWhenDeletingSet,
			final boolean anyInstanceDocumentContainsValues,
			final Set<UUID> values,
			final boolean containsAnyReconciliationChats) {
		this.hasConflictsWhenInsertingSet = hasConflictsWhenInsertingSet;
		this.hasConflictsWhenDeletingSet = hasConflictsWhenDeletingSet;
		this.anyInstanceDocumentContainsValues = anyInstanceDocumentContainsValues;
		this.values = values;
		this.containsAnyReconciliationChats = containsAnyReconciliationChats;
	}

	/**
	 * <p>Returns a map containing UUIDs of elements that have conflicts and the corresponding inserted elements</p>
	 */
	public Map<UUID, List<UUID>> getHasConflictsWhenInsertingSet() {
		return hasConflictsWhenInsertingSet;
	}

	/**
	 * <p>Returns a map containing UUIDs of elements that have conflicts and the corresponding deleted elements</p>
	 */
	public Map<UUID, List<UUID>> getHasConflictsWhenDeletingSet() {
		return hasConflictsWhenDeletingSet;
	}

	public boolean containsValue(final UUID hasConflict) {
		return values.contains(hasConflict);
	}

	public boolean anyInstanceDocumentContainsValues() {
		return anyInstanceDocumentContainsValues;
	}

	public boolean getContainsAnyReconciliationChats() {
		return containsAnyReconciliationChats;
	}

}
