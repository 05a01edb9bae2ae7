package ln.base_data.other;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.i18n.UIUnicodeData;
import ln.base_data.locale.DisplayDataFormatContextManager;

/**
 * Stands in for the framework type {@code ln.base_data.other.UITextBlockGlobalBuilder}: builds a language-independent
 * multi-line text piece by piece; values are appended in their display form.
 */
public final class UITextBlockGlobalBuilder {

	private final StringBuilder text = new StringBuilder();

	private UITextBlockGlobalBuilder() {
	}

	/** An empty builder. */
	public static UITextBlockGlobalBuilder create() {
		return new UITextBlockGlobalBuilder();
	}

	public UITextBlockGlobalBuilder append(String s) {
		text.append(s);
		return this;
	}

	public UITextBlockGlobalBuilder append(boolean b) {
		text.append(b);
		return this;
	}

	public UITextBlockGlobalBuilder append(char c) {
		text.append(c);
		return this;
	}

	/** Appends the display form of the value (a multilingual text in the display language). */
	public UITextBlockGlobalBuilder append(Data data) {
		text.append(DisplayDataFormatContextManager.toDisplayString(data));
		return this;
	}

	/** Appends the display form of the text. */
	public UITextBlockGlobalBuilder append(UIUnicodeData<?> data) {
		return append((Data) data);
	}

	/** Appends what the other builder holds. */
	public UITextBlockGlobalBuilder append(UITextBlockGlobalBuilder other) {
		text.append(other.text);
		return this;
	}

	/** Ends the line. */
	public UITextBlockGlobalBuilder appendLine() {
		text.append('\n');
		return this;
	}

	/** Ends the line and adds empty lines, {@code count} line breaks in all. */
	public UITextBlockGlobalBuilder appendLines(int count) {
		for (int i = 0; i < count; i++) {
			text.append('\n');
		}
		return this;
	}

	public UITextBlockGlobalBuilder appendSpace() {
		text.append(' ');
		return this;
	}

	public UITextBlockGlobalBuilder appendTab() {
		text.append('\t');
		return this;
	}

	/** Whether nothing was appended. */
	public boolean isEmpty() {
		return text.length() == 0;
	}

	/** The language-independent text block. */
	public UITextBlock toUITextBlock() {
		return UITextBlock.textGlobal(text.toString()).build();
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
