package ln.source.api.struct;

import ln.base_binding.object.ObjectProperty;

/** Stands in for the framework type {@code ln.source.api.struct.W_Struct}: a writable struct of a struct type. */
public interface W_Struct extends R_Struct {
	StructValueType getType();

	void setValue(int index, Object value);

	@Override
	ObjectProperty<?> getObservable(int index);

	@Override
	default int size() {
		return getType().getSize();
	}

	@Override
	default String getFieldIdentifier(int index) {
		return getType().getFieldIdentifier(index);
	}
}
