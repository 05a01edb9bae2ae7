package calnolio.api.rest.contract;

import java.util.List;

/** Stands in for the framework type {@code calnolio.api.rest.contract.DataStructureEntriesProvider}: gives the entries of a data structure. */
public interface DataStructureEntriesProvider {
	List<? extends DataStructureEntry> getDataStructureEntries();
}
