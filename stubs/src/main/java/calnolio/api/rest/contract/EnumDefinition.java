package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.EnumDefinition}: an enumeration of a REST contract; its constants are its children (see {@link ConstantDefinition}). */
public interface EnumDefinition extends ContainerResourceDefinition {
}
