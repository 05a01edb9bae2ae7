package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.ClassNameProvider}: an element of a contract with a Java class. */
public interface ClassNameProvider {
	/** The fully qualified name of the Java class. */
	String getExpandedJavaClassName();

	/** The name of the class (by default: the expanded name without its package). */
	default String getClassName() {
		String name = getExpandedJavaClassName();
		return name == null ? null : name.substring(name.lastIndexOf('.') + 1);
	}
}
