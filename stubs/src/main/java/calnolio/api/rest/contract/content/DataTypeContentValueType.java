package calnolio.api.rest.contract.content;

/** Stands in for the framework type {@code calnolio.api.rest.contract.content.DataTypeContentValueType}. */
public class DataTypeContentValueType implements calnolio.api.rest.contract.content.ContentValueType {
}
