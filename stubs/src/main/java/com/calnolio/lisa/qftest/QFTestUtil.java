package com.calnolio.lisa.qftest;

import java.awt.Component;
import java.awt.Container;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.qftest.QFTestUtil}.
 * <p>
 * Names components for UI test tools, which find components by {@link Component#getName()}.
 */
public final class QFTestUtil {

	private QFTestUtil() {
	}

	/**
	 * Names {@code root} {@code prefix} and each unnamed component below it {@code <parent name>.<class>#<index>}, the
	 * index counting the components of that class in the parent.
	 */
	public static void setNames(Component root, String prefix) {
		root.setName(prefix);
		nameChildren(root, prefix);
	}

	private static void nameChildren(Component parent, String parentName) {
		if (!(parent instanceof Container)) {
			return;
		}
		java.util.Map<String, Integer> counts = new java.util.HashMap<>();
		for (Component child : ((Container) parent).getComponents()) {
			String simpleName = child.getClass().getSimpleName().isEmpty() ? child.getClass().getName()
					: child.getClass().getSimpleName();
			int index = counts.merge(simpleName, 1, Integer::sum) - 1;
			if (child.getName() == null) {
				child.setName(parentName + "." + simpleName + "#" + index);
			}
			nameChildren(child, child.getName());
		}
	}
}
