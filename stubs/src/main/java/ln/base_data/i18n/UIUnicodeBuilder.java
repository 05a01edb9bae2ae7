package ln.base_data.i18n;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.locale.LanguageTag;

/**
 * Stands in for the framework type {@code ln.base_data.i18n.UIUnicodeBuilder}: builders for multilingual texts. A
 * {@link TextPart} collects the text of one language after another; a {@link ParamPart} fills placeholders such as
 * {@code %1} with parameters, each in the language of the text; a {@link Condition} chooses between two German texts.
 */
public final class UIUnicodeBuilder {

	private UIUnicodeBuilder() {
	}

	/** Collects texts per language; {@link #build()} gives the multilingual value. */
	public static class TextPart {

		private final Function<Map<LanguageTag, String>, ? extends UIUnicodeData<?>> factory;
		private final Map<LanguageTag, String> texts = new LinkedHashMap<>();

		TextPart(Function<Map<LanguageTag, String>, ? extends UIUnicodeData<?>> factory) {
			this.factory = factory;
		}

		/** Adds (or replaces) the text of a language. */
		public TextPart text(LanguageTag language, String text) {
			texts.put(language == null ? LanguageTag.NIL : language, text);
			return this;
		}

		/** The multilingual value (its class depends on the factory that started the builder). */
		public UIUnicodeData<?> build() {
			return factory.apply(texts);
		}
	}

	/**
	 * A text with placeholders and the parameters for them. The text of each language gets the parameters in that
	 * language: multilingual parameters are translated, other values formatted for its locale. Where a parameter has
	 * languages the text lacks, the result has them too.
	 *
	 * @param <T> the class of the built value
	 */
	public static class ParamPart<T extends UIUnicodeData<T>> {

		private final Function<Map<LanguageTag, String>, T> factory;
		private final Map<LanguageTag, String> template;
		private final Map<String, Object> params = new LinkedHashMap<>();

		ParamPart(Function<Map<LanguageTag, String>, T> factory, Map<LanguageTag, String> template) {
			this.factory = factory;
			this.template = template;
		}

		/** The value for the placeholder (e.g. {@code "%1"}). */
		public ParamPart<T> param(String placeholder, Data value) {
			params.put(placeholder, value);
			return this;
		}

		public ParamPart<T> param(String placeholder, long value) {
			params.put(placeholder, String.valueOf(value));
			return this;
		}

		public ParamPart<T> param(String placeholder, String value) {
			params.put(placeholder, value == null ? "" : value);
			return this;
		}

		public T build() {
			Set<LanguageTag> languages = new LinkedHashSet<>(template.keySet());
			if (template.containsKey(LanguageTag.NIL)) {
				// a language-independent text takes on the languages of its multilingual parameters
				for (Object value : params.values()) {
					if (value instanceof UIUnicodeData) {
						languages.addAll(((UIUnicodeData<?>) value).texts.keySet());
					}
				}
			}
			// the longest placeholders first, so that %1 does not eat the start of %10
			List<String> keys = new ArrayList<>(params.keySet());
			keys.sort(Comparator.comparingInt(String::length).reversed());
			Map<LanguageTag, String> result = new LinkedHashMap<>();
			for (LanguageTag language : languages) {
				String text = UIUnicodeData.translate(template, language);
				for (String key : keys) {
					text = text.replace(key, render(params.get(key), language));
				}
				result.put(language, text);
			}
			return factory.apply(result);
		}

		private static String render(Object value, LanguageTag language) {
			if (value instanceof UIUnicodeData) {
				return ((UIUnicodeData<?>) value).translateString(language);
			}
			if (value instanceof Data) {
				java.util.Locale locale = UIUnicodeData.localeOf(language);
				DataFormatContext context = () -> locale;
				return DisplayDataFormatContextManager.toDisplayString((Data) value, context);
			}
			return value == null ? "" : value.toString();
		}
	}

	/** Chooses the German text by a condition: {@code iif(n == 1).thenDE("ein Element").otherwise("%1 Elemente")}. */
	public static class Condition {

		private final boolean condition;

		Condition(boolean condition) {
			this.condition = condition;
		}

		/** The German text if the condition holds. */
		public Alternative thenDE(String text) {
			return new Alternative(condition, text);
		}
	}

	/** The second branch of a {@link Condition}. */
	public static class Alternative {

		private final boolean condition;
		private final String thenText;

		Alternative(boolean condition, String thenText) {
			this.condition = condition;
			this.thenText = thenText;
		}

		/** The German text if the condition does not hold; the chosen text then takes parameters. */
		public ParamPart<UIText> otherwise(String text) {
			return UIText.textDE(condition ? thenText : text);
		}
	}
}
