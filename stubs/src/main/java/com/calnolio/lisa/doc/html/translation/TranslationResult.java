package com.calnolio.lisa.doc.html.translation;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.translation.TranslationResult}.
 * <p>
 * The answer to a translation lookup: the translation, or the original when none was found.
 *
 * @param <T> the kind of what is translated
 */
public final class TranslationResult<T> {

	/** The translation of an empty text: itself. */
	public static final TranslationResult<String> EMPTY_STRING = new TranslationResult<>("", true);

	private final T value;
	private final boolean found;

	private TranslationResult(T value, boolean found) {
		this.value = value;
		this.found = found;
	}

	/** @return a result that found {@code translation} */
	public static <T> TranslationResult<T> foundTranslation(T translation) {
		return new TranslationResult<>(translation, true);
	}

	/** @return a result that found no translation and keeps {@code origin} */
	public static <T> TranslationResult<T> noTranslation(T origin) {
		return new TranslationResult<>(origin, false);
	}

	/** @return the translation, or the original */
	public T getValue() {
		return value;
	}

	public boolean isFound() {
		return found;
	}
}
