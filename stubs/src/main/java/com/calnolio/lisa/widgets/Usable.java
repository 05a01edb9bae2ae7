package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.Usable}: a component that can be made usable (editable) or not. */
public interface Usable {

	void setUsable(boolean usable);

	boolean isUsable();

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.Usable.Callback}: decides, when a panel is made
	 * usable or not, what each of its usable components becomes.
	 */
	@FunctionalInterface
	public interface Callback {

		/**
		 * @param usable the component about to be changed
		 * @param shouldBeUsable the state the panel passes on
		 * @return the state the component gets
		 */
		boolean shouldSetUsable(Usable usable, boolean shouldBeUsable);
	}
}
