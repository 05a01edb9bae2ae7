package ln.ui_visual.control.grid.listeditor;

/** Stands in for the framework type {@code ln.ui_visual.control.grid.listeditor.ButtonOrientation}: where a list editor shows its add and remove buttons. */
public enum ButtonOrientation {
	NORTH, SOUTH, EAST, WEST
}
