package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.ClassNameProvider}: an element that has a generated Java class. */
public interface ClassNameProvider {
	/** The fully qualified name of the Java class. */
	String getExpandedJavaClassName();
}
