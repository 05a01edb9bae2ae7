package ln.ui_node;

/** Stands in for the framework type {@code ln.ui_node.EnabledPolicy}. */
public enum EnabledPolicy {
	AS_ENABLE, AS_ENABLE_OR_NOT_SURFACE, AS_ENABLE_OR_PARENT, AS_ENABLE_OR_SURFACE;
}
