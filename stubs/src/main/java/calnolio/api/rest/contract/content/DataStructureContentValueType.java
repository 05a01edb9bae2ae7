package calnolio.api.rest.contract.content;

/** Stands in for the framework type {@code calnolio.api.rest.contract.content.DataStructureContentValueType}. */
public class DataStructureContentValueType implements calnolio.api.rest.contract.content.ContentValueType {
}
