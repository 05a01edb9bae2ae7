package calnolio.api.rest.contract.content;

/** Stands in for the framework type {@code calnolio.api.rest.contract.content.ResourceContentValueType}. */
public class ResourceContentValueType {
}
