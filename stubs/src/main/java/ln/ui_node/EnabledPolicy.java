package ln.ui_node;

/** Stands in for the framework type {@code ln.ui_node.EnabledPolicy}: what an element's enabled state follows where its own setting is unset. */
public enum EnabledPolicy {
	/** Only the own setting (unset means enabled). */
	AS_ENABLE,
	/** The own setting, else the parent. */
	AS_ENABLE_OR_PARENT,
	/** The own setting, else the edit mode of the surrounding scene. */
	AS_ENABLE_OR_SURFACE,
	/** The own setting, else the opposite of the edit mode of the surrounding scene. */
	AS_ENABLE_OR_NOT_SURFACE
}
