package ln.base_data.i18n;

import java.util.Collections;
import java.util.Map;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.i18n.UIText}: a short user-visible text in several languages.
 * {@code UIText.DE("…")} holds the German text the caller gives, {@code UIText.GLOBAL("…")} a language-independent
 * one; {@code textDE}/{@code textGlobal} take parameters for placeholders such as {@code %1}.
 */
public class UIText extends UIUnicodeData<UIText> {

	private static final long serialVersionUID = 1L;

	public static final UIText NIL = new UIText(Collections.emptyMap());

	public static final DataType<UIText> TYPE = new AbstractDataType<>(220, "UIText", "Text (mehrsprachig)",
			ParameterCategory.STRING, UIText.class, () -> NIL, s -> new UIText(decodeTexts(s)));

	protected UIText(Map<LanguageTag, String> texts) {
		super(texts);
	}

	/** The German text. */
	public static UIText DE(String text) {
		return text == null ? NIL : new UIText(single(LanguageTag.de_DE, text));
	}

	/** The German text made of the given parts, one after the other (callers pass them as an array). */
	public static UIText DE(String... parts) {
		return parts == null ? NIL : DE(String.join("", parts));
	}

	/** A language-independent text (a symbol, a technical name). */
	public static UIText GLOBAL(String text) {
		return text == null ? NIL : new UIText(single(LanguageTag.NIL, text));
	}

	/** The German text with placeholders; {@code build()} gives the text. */
	public static UIUnicodeBuilder.ParamPart<UIText> textDE(String text) {
		return new UIUnicodeBuilder.ParamPart<>(UIText::new, single(LanguageTag.de_DE, text));
	}

	/** A language-independent text with placeholders; {@code build()} gives the text. */
	public static UIUnicodeBuilder.ParamPart<UIText> textGlobal(String text) {
		return new UIUnicodeBuilder.ParamPart<>(UIText::new, single(LanguageTag.NIL, text));
	}

	/** The text in the given language; further languages follow with {@code text(..)}. */
	public static UIUnicodeBuilder.TextPart text(LanguageTag language, String text) {
		return new UIUnicodeBuilder.TextPart(UIText::new).text(language, text);
	}

	/** Chooses between two German texts: {@code iif(n == 1).thenDE("…").otherwise("…").param(..).build()}. */
	public static UIUnicodeBuilder.Condition iif(boolean condition) {
		return new UIUnicodeBuilder.Condition(condition);
	}

	/** The text in the language of the context. */
	public Text translate(DataFormatContext context) {
		return format(context);
	}

	@Override
	@SuppressWarnings("unchecked")
	public ReadableDataMap<LanguageTag, Text> getLocalizedTexts() {
		return (ReadableDataMap<LanguageTag, Text>) super.getLocalizedTexts();
	}

	@Override
	protected UIText create(Map<LanguageTag, String> texts) {
		return new UIText(texts);
	}

	@Override
	protected Text toUnicode(String text) {
		return Text.valueOf(text);
	}

	@Override
	public DataType<UIText> getDataType() {
		return TYPE;
	}
}
