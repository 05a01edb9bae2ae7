package jvm.ui_svg.resources;

import ln.base_data.other.Symbol;

/** Stands in for the framework type {@code jvm.ui_svg.resources.ResourceSwingIcon16}: the 16 pixel icons of resources. */
public final class ResourceSwingIcon16 {
	/** A table of assignments (drawn as the table symbol). */
	public static final SwingIcon AssignmentTable_16 = new SwingIcon(Symbol.TABLE_16);

	private ResourceSwingIcon16() {
	}
}
