package ln.base_data.i18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ln.base_data.SortableData;
import ln.base_data.DataUtils;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.text.UnicodeData;

/**
 * Stands in for the framework type {@code ln.base_data.i18n.UIUnicodeData}: a user-visible text in several languages.
 * Each language ({@link LanguageTag}) has its own text; {@link LanguageTag#NIL} holds the language-independent
 * ("global") text. NIL has no text at all. A translation takes the text of the wanted language, else one of the same
 * language in another country, else the global one, else the German one, else the first. As a character sequence
 * ({@link #stringValue()}) it is its German (display) text.
 *
 * @param <T> the value class
 */
public abstract class UIUnicodeData<T> extends NameData<T> {

	private static final long serialVersionUID = 1L;

	protected final Map<LanguageTag, String> texts;

	protected UIUnicodeData(Map<LanguageTag, String> texts) {
		super(texts.isEmpty() ? null : translate(texts, LanguageTag.de_DE));
		this.texts = Collections.unmodifiableMap(new LinkedHashMap<>(texts));
	}

	/** The value of this class for the given texts. */
	protected abstract T create(Map<LanguageTag, String> texts);

	/** One localized text as a value of the matching text type. */
	protected abstract UnicodeData<?> toUnicode(String text);

	@Override
	protected Object value() {
		return texts.isEmpty() ? null : texts;
	}

	/** The texts per language. */
	public ReadableDataMap<LanguageTag, ? extends UnicodeData<?>> getLocalizedTexts() {
		Map<LanguageTag, UnicodeData<?>> map = new LinkedHashMap<>();
		texts.forEach((language, text) -> map.put(language, toUnicode(text)));
		return ReadableDataMap.valueOf(map);
	}

	/** Whether there is no text in any language. */
	public boolean isEmpty() {
		return texts.isEmpty();
	}

	/** Whether at least one language has a non-empty text. */
	public boolean hasAtLeastOneNotNILValue() {
		return texts.values().stream().anyMatch(s -> s != null && !s.isEmpty());
	}

	/** The text for the language, with the fallbacks described above; the empty string for NIL. */
	public String translateString(LanguageTag language) {
		return translate(texts, language);
	}

	/** The text for the language from the texts per language, with the fallbacks described above. */
	static String translate(Map<LanguageTag, String> texts, LanguageTag language) {
		if (texts.isEmpty()) {
			return "";
		}
		LanguageTag lang = language == null ? LanguageTag.NIL : language;
		String text = texts.get(lang);
		if (text != null) {
			return text;
		}
		if (!lang.isNIL()) {
			String wanted = lang.getLocale().getLanguage();
			for (Map.Entry<LanguageTag, String> e : texts.entrySet()) {
				if (!e.getKey().isNIL() && e.getKey().getLocale().getLanguage().equals(wanted)) {
					return e.getValue();
				}
			}
		}
		text = texts.get(LanguageTag.NIL);
		if (text == null) {
			text = texts.get(LanguageTag.de_DE);
		}
		return text != null ? text : texts.values().iterator().next();
	}

	/** The text in the language of the context. */
	protected String translateString(DataFormatContext context) {
		DataFormatContext c = DisplayDataFormatContextManager.getDisplayDataFormatContext(context);
		return translateString(c.getLanguageTag());
	}

	@Override
	public Text format(DataFormatContext context) {
		return isNIL() ? Text.NIL : Text.valueOf(translateString(context));
	}

	/** Language and text of each entry, in their order. */
	@Override
	public String encode() {
		List<String> parts = new ArrayList<>();
		texts.forEach((language, text) -> {
			parts.add(language.encode());
			parts.add(text);
		});
		return DataUtils.joinEncoded(parts);
	}

	/** Reads the texts written by {@link #encode()}. */
	protected static Map<LanguageTag, String> decodeTexts(String encoded) {
		Map<LanguageTag, String> map = new LinkedHashMap<>();
		List<String> parts = DataUtils.splitEncoded(encoded);
		for (int i = 0; i + 1 < parts.size(); i += 2) {
			map.put(LanguageTag.TYPE.decode(parts.get(i)), parts.get(i + 1));
		}
		return map;
	}

	/** A map with the single entry. */
	protected static Map<LanguageTag, String> single(LanguageTag language, String text) {
		Map<LanguageTag, String> map = new LinkedHashMap<>();
		if (text != null) {
			map.put(language, text);
		}
		return map;
	}

	/** The Java locale of a language, German for the global text. */
	static Locale localeOf(LanguageTag language) {
		return language == null || language.isNIL() ? Locale.GERMANY : language.getLocale();
	}

	/** The language-independent name (with the usual fallbacks). */
	@Override
	public Name getGlobalName() {
		return Name.safeValueOf(translateString(LanguageTag.NIL));
	}

	@Override
	public String toString() {
		return translateString(LanguageTag.de_DE);
	}

	/** Compares the texts in the language of the context by its collation; NIL sorts first. */
	@Override
	public int compareTo(SortableData other, DataFormatContext context) {
		UIUnicodeData<?> o = (UIUnicodeData<?>) other;
		if (isNIL() || o.isNIL()) {
			return Boolean.compare(!isNIL(), !o.isNIL());
		}
		DataFormatContext c = DisplayDataFormatContextManager.getDisplayDataFormatContext(context);
		return java.text.Collator.getInstance(c.getLocale()).compare(translateString(c), o.translateString(c));
	}
}
