package calnolio.api.rest.contract;

import java.util.List;

/** Stands in for the framework type {@code calnolio.api.rest.contract.DataStructureEntriesProvider}: gives the entries of a data structure. */
public interface DataStructureEntriesProvider {
	/** The entries, in order; none by default. */
	default List<? extends DataStructureEntry> getDataStructureEntries() {
		return List.of();
	}

	/**
	 * Whether the request ({@code request} true) or the response of the operation keeps its entries in a generated
	 * container class. By default: when the operation has a body on that side and there are entries to hold.
	 */
	default boolean hasContainer(OperationType operationType, boolean request) {
		boolean hasBody = request ? operationType.isRequestEnabled() : operationType.isResponseEnabled();
		return hasBody && !getDataStructureEntries().isEmpty();
	}
}
