package ln.source.api.struct;

import ln.base_binding.object.ObservableObject;

/** Stands in for the framework type {@code ln.source.api.struct.R_Struct}: a readable struct: fields by index, each observable. */
public interface R_Struct {
	int size();

	String getFieldIdentifier(int index);

	Object getValue(int index);

	ObservableObject<?> getObservable(int index);
}
