package ln.ui_data;

/** Stands in for the framework type {@code ln.ui_data.ColorStore}. */
public enum ColorStore {
	ALICE_BLUE;
}
