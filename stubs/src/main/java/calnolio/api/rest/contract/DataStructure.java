package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.DataStructure}: a data structure of a REST contract. */
public interface DataStructure extends DataStructureEntriesProvider {
}
