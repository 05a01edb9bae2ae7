package ln.ui_data.keyboard;

/** Stands in for the framework type {@code ln.ui_data.keyboard.KeyCode}. */
public enum KeyCode {
	F11;
}
