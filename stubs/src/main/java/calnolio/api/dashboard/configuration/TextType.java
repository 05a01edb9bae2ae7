package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TextType}. */
public enum TextType {
	CURRENT_SCENE, ELEMENT_NAME, INDIVIDUAL, INHERIT, NO_TEXT, PROGRAM_NAME, REFERENCE;

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TextType.DialogTextTypeDefaultHandler}. */
	public static class DialogTextTypeDefaultHandler {
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TextType.LayoutTextTypeDefaultHandler}. */
	public static class LayoutTextTypeDefaultHandler extends calnolio.api.dashboard.configuration.TextType.TextTypeHandler {
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TextType.TextTypeHandler}. */
	public static class TextTypeHandler {
	}
}
