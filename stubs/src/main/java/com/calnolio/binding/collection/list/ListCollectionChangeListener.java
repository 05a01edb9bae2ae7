package com.calnolio.binding.collection.list;

import java.util.List;

/** Stands in for the framework type {@code com.calnolio.binding.collection.list.ListCollectionChangeListener}: told once per change of an observable list, with the items added and removed. */
@FunctionalInterface
public interface ListCollectionChangeListener<T> {
	/** What happened to the list. */
	final class Change {
		private final boolean happened;

		public Change(boolean happened) {
			this.happened = happened;
		}

		/** {@code false} when the operation left the list as it was. */
		public boolean happened() {
			return happened;
		}
	}

	void changed(R_ObservableList<T> list, Change change, List<T> addedItems, List<T> removedItems);
}
