/*
 * Implements a TranslationFormat in which an element's key is its text in one fixed language, so
 * two elements with the same text in that language get equal keys. The export then shows that text
 * in a single read-only column and drops the key language from the exported languages so it is not
 * repeated as another column. On import, isLanguageRow tests whether the first cell of a
 * spreadsheet row names a language, and fromRow builds the format for that language.
 */
package com.calnolio.common.ide.translation;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.widgets.field.datafield.i18n.LocaleNode;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.collection.ReadableDataMap;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.UnicodeData;
import ln.base_util.StringUtil;

import calnolio.service.excel.ExcelRow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Translation format keyed by the text in a single language: each
 * {@link TranslationCollector.TranslationElementKey export element} is identified by its text in that language.
 */
class LanguageExportSource implements TranslationFormat
{
  private final LanguageTag language;

  public LanguageExportSource(final LanguageTag language)
  {
    this.language = language;
  }

  @Override
  @Nullable
  public TranslationCollector.TranslationElementKey createTranslationElementKey(final TranslationInformationHolder owner,
                                                                                final TranslationTextType textType,
                                                                                final ReadableDataMap<LanguageTag, ? extends UnicodeData> initialValues)
  {
    // getIfPresent gives null when the key language has no entry.
    final UnicodeData unicodeData = initialValues.getIfPresent(language);
    String text = unicodeData == null ? null : unicodeData.stringValue();

    // Missing and empty texts both yield no key; e.g. "" in the key language returns null.
    return StringUtil.isEmpty(text) ? null : new TextElementKey(text);
  }

  @Override
  @NotNull
  public TranslationCollector.TranslationElementKey createTranslationElementKey(final String id,
                                                                                final TranslationTextType textType,
                                                                                final String text)
  {
    // id and textType are ignored; only the text forms the key.
    return new TextElementKey(text);
  }

  @Override
  @Nullable
  public MediaDocument getKeyMediaDocument(final Map<LanguageTag, MediaDocument> textBundle)
  {
    // Null when the bundle holds no document for the key language.
    return textBundle.get(language);
  }

  @Override
  @NotNull
  public List<TranslationColumn> createExportColumns()
  {
    // The column label is the locale node's display string for the key language.
    String locale = LocaleNode.findLocaleNodeFor(language).toString();
    // single read-only column labelled with the locale, showing the key text
    return Collections.singletonList(new StaticLabelColumn(locale));
  }

  @Override
  @NotNull
  public Collection<LanguageTag> filterExportLanguages(Collection<LanguageTag> collection)
  {
    // Works on a copy so the caller's collection is untouched; e.g. {de_DE, en_US} with key de_DE
    // gives {en_US}, and any order is lost.
    Set<LanguageTag> languageTags = new HashSet<>(collection);
    languageTags.remove(language);
    return languageTags;
  }

  static boolean isLanguageRow(final ExcelRow excelRow)
  {
    // the first cell has to name a known language
    return IDETranslationUtil.getLanguage(excelRow.getOrCreateCell(0).getStringValue()) != null;
  }

  static TranslationFormat fromRow(final ExcelRow excelRow)
  {
    final LanguageTag language = IDETranslationUtil.getLanguage(excelRow.getOrCreateCell(0).getStringValue());
    // Callers must check isLanguageRow first; the assert only fires when assertions are enabled.
    assert language != null;
    return new LanguageExportSource(language);
  }

  /**
   * Read-only column whose cells come from the collector's key rather than from stored
   * translations.
   */
  private static class StaticLabelColumn implements TranslationColumn
  {
    private final String label;

    StaticLabelColumn(String label)
    {
      this.label = label;
    }

    @Override
    public boolean isEditable()
    {
      return false;
    }

    @Override
    public Object getColumnLabel()
    {
      return label;
    }

    @Override
    public Object getDataItem(TranslationCollector collector)
    {
      // the key holds the text shown in this column
      return ((TextElementKey)collector.getKey()).getText();
    }

    @Override
    public boolean setDataItem(TranslationCollector collector, @Nullable Object value)
    {
      // isEditable is false, so no value is ever meant to be written here.
      throw new UnsupportedOperationException("not meant to be called");
    }
  }

  /**
   * Key consisting of one string; compareTo, equals and hashCode all use only that string, keeping
   * ordering consistent with equality.
   */
  static class TextElementKey implements TranslationCollector.TranslationElementKey
  {
    private final String text;

    public TextElementKey(@NotNull String text)
    {
      this.text = text;
    }

    @Override
    public int compareTo(@NotNull Object o)
    {
      // Case-sensitive lexicographic String order; comparing with another key type throws
      // ClassCastException.
      return text.compareTo(((TextElementKey)o).text);
    }

    @Override
    public boolean equals(Object o)
    {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      TextElementKey that = (TextElementKey)o;

      return text.equals(that.text);
    }

    @Override
    public int hashCode()
    {
      return text.hashCode();
    }

    String getText()
    {
      return text;
    }
  }
}
