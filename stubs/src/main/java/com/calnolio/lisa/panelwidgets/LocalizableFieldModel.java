package com.calnolio.lisa.panelwidgets;

import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.LocalizableFieldModel}.
 * <p>
 * A value given per attribute (e.g. per language): the attribute keys, what each key stands for, and the value of each.
 *
 * @param <T> the kind of the values
 */
public interface LocalizableFieldModel<T> {

	/** @return the attribute keys, in the order they are shown */
	List<String> getAttributeKeys();

	/** @return what {@code key} stands for (shown as caption), or null */
	Object getAttribute(String key);

	/** @return the value for {@code key}, or null */
	T getAttributeValue(String key);

	void setAttributeValue(String key, T value);

	boolean isAttributeEditable(String key);

	/** Starts following changes of the attributes. */
	default void activate() {
		// a model whose attributes don't change has nothing to follow
	}

	/** Stops following changes of the attributes. */
	default void deactivate() {
		// a model whose attributes don't change has nothing to follow
	}
}
