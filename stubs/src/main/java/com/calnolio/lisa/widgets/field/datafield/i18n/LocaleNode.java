package com.calnolio.lisa.widgets.field.datafield.i18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.locale.LanguageTag;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.datafield.i18n.LocaleNode}: a
 * language (a {@link LanguageTag}) as it is offered for choice: its name, symbol and tag.
 */
public class LocaleNode {

	/**
	 * The language-independent ("global") entry first, then the languages of all locales of the Java platform that name
	 * a country (not a region number such as 001), by name.
	 */
	public static final List<LocaleNode> AVAILABLE_LOCALE_NODES = createAvailableLocaleNodes();

	private final LanguageTag languageTag;
	private final Data name;
	private final Symbol symbol;

	public LocaleNode(LanguageTag languageTag, Data name, Symbol symbol) {
		this.languageTag = languageTag;
		this.name = name;
		this.symbol = symbol == null ? Symbol.NIL : symbol;
	}

	private static List<LocaleNode> createAvailableLocaleNodes() {
		Map<String, LocaleNode> nodes = new LinkedHashMap<>();
		for (Locale locale : Locale.getAvailableLocales()) {
			if (!locale.getLanguage().isEmpty() && locale.getCountry().length() == 2 && locale.getVariant().isEmpty() && locale.getScript().isEmpty()) {
				LanguageTag tag = LanguageTag.valueOf(locale);
				nodes.putIfAbsent(tag.encode(), new LocaleNode(tag, Text.valueOf(locale.getDisplayName(Locale.GERMANY)), Symbol.NIL));
			}
		}
		List<LocaleNode> list = new ArrayList<>(nodes.values());
		list.sort(Comparator.comparing(LocaleNode::toString));
		list.add(0, new LocaleNode(LanguageTag.NIL, Text.valueOf("Global"), Symbol.GLOBAL));
		return Collections.unmodifiableList(list);
	}

	/**
	 * @return the node of the tag among the available ones, or a new node named after the tag's locale
	 */
	public static LocaleNode findLocaleNodeFor(LanguageTag languageTag) {
		for (LocaleNode node : AVAILABLE_LOCALE_NODES) {
			if (node.languageTag.equals(languageTag)) {
				return node;
			}
		}
		return new LocaleNode(languageTag, Text.valueOf(languageTag.getLocale().getDisplayName(Locale.GERMANY)), Symbol.NIL);
	}

	public LanguageTag getLanguageTag() {
		return languageTag;
	}

	public Data getName() {
		return name;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	/**
	 * @return the name, e.g. "Deutsch (Deutschland)": the label a language is known by (a column header read back as
	 *         its language)
	 */
	@Override
	public String toString() {
		return name == null ? "" : DisplayDataFormatContextManager.toDisplayString(name);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LocaleNode && ((LocaleNode) o).languageTag.equals(languageTag);
	}

	@Override
	public int hashCode() {
		return languageTag.hashCode();
	}
}
