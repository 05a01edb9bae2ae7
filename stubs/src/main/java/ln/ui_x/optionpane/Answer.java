package ln.ui_x.optionpane;

/** Stands in for the framework type {@code ln.ui_x.optionpane.Answer}. */
public enum Answer {
	CANCEL, YES;
}
