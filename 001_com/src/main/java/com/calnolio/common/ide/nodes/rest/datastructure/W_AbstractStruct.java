/*
 * Gives a W_Struct one SimpleObjectProperty per field, sized from getType().getSize() when the
 * object is constructed. setValue type-checks against the field's subtype before writing into that
 * property. getValue and getObservable read the same property, so observers see every accepted
 * write.
 */
package com.calnolio.common.ide.nodes.rest.datastructure;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;

import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.source.api.struct.W_Struct;

import org.jetbrains.annotations.Nullable;

/**
 * Abstract base for structs that keep one observable property per field of their type.
 */
public abstract class W_AbstractStruct implements W_Struct {

	/**
	 * Fixed at construction; a field's index is its position in this list.
	 */
	private final IList<SimpleObjectProperty<?>> properties;

	public W_AbstractStruct() {
		IListBuilder<SimpleObjectProperty<?>> proplistb = IListBuilder.of();
		// For a type of size 3, this builds three properties, each starting at null.
		for (int i = 0; i < getType().getSize(); i++) {
			proplistb.inject(new SimpleObjectProperty<>(null));
		}
		properties = proplistb.build();
	}

	@Override
	public void setValue(int index, Object value) throws IllegalArgumentException {
		// Null skips the type check, so any field can be cleared.
		if (value != null && !getType().getSubType(index).isInstance(value)) {
			throw new IllegalArgumentException("Unable to assign value of type " + value.getClass() + " to field " + getFieldIdentifier(index) + "!");
		}
		((ObjectProperty)properties.get(index)).set(value);;
	}
	
	@Nullable
	public Object getValue(int index) {
		return properties.get(index).get();
	}

	@Override
	public ObjectProperty<?> getObservable(int index) {
		return properties.get(index);
	}
}
