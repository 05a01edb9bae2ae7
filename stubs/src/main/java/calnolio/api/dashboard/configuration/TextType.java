package calnolio.api.dashboard.configuration;

import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TextType}: which text a dashboard element shows. */
public enum TextType {
	NO_TEXT("Kein Text"),
	ELEMENT_NAME("Elementname"),
	INDIVIDUAL("Individueller Text"),
	REFERENCE("Referenz"),
	INHERIT("Geerbt"),
	PROGRAM_NAME("Programmname"),
	CURRENT_SCENE("Aktuelle Szene");

	private final String displayName;

	TextType(String displayName) {
		this.displayName = displayName;
	}

	public UIText getName() {
		return UIText.DE(displayName);
	}

	/** The type stored under its name; {@link #NO_TEXT} when nothing is stored. */
	public static TextType readValue(Text text) {
		return text == null || text.isNIL() ? NO_TEXT : valueOf(text.stringValue());
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TextType.TextTypeHandler}: the text types a place offers. */
	public interface TextTypeHandler {
		List<TextType> getAvailableTextTypes();

		/** The type a new element starts with. */
		TextType getDefaultType();

		/** The type that shows no text. */
		TextType getEmptyType();
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TextType.LayoutTextTypeDefaultHandler}: the text types of a layout element. */
	public static class LayoutTextTypeDefaultHandler implements TextTypeHandler {
		@Override
		public List<TextType> getAvailableTextTypes() {
			return List.of(NO_TEXT, ELEMENT_NAME, INDIVIDUAL, REFERENCE);
		}

		@Override
		public TextType getDefaultType() {
			return ELEMENT_NAME;
		}

		@Override
		public TextType getEmptyType() {
			return NO_TEXT;
		}
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TextType.DialogTextTypeDefaultHandler}: the text types of a dialog title. */
	public static class DialogTextTypeDefaultHandler implements TextTypeHandler {
		@Override
		public List<TextType> getAvailableTextTypes() {
			return List.of(PROGRAM_NAME, CURRENT_SCENE, INDIVIDUAL, REFERENCE, NO_TEXT);
		}

		@Override
		public TextType getDefaultType() {
			return PROGRAM_NAME;
		}

		@Override
		public TextType getEmptyType() {
			return NO_TEXT;
		}
	}
}
