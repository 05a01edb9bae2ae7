package calnolio.api.rest.contract.content;

/** Stands in for the framework type {@code calnolio.api.rest.contract.content.InterfaceContentValueType}. */
public class InterfaceContentValueType implements calnolio.api.rest.contract.content.ContentValueType {
}
