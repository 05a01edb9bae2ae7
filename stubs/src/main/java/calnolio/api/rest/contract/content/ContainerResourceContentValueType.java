package calnolio.api.rest.contract.content;

/** Stands in for the framework type {@code calnolio.api.rest.contract.content.ContainerResourceContentValueType}. */
public class ContainerResourceContentValueType implements calnolio.api.rest.contract.content.ContentValueType {
}
