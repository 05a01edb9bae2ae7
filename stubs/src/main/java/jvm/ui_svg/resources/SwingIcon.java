package jvm.ui_svg.resources;

/** Stands in for the framework type {@code jvm.ui_svg.resources.SwingIcon}. */
public class SwingIcon {
}
