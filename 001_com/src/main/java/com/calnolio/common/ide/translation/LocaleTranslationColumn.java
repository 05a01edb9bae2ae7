package com.calnolio.common.ide.translation;

import com.calnolio.lisa.widgets.field.datafield.i18n.LocaleNode;

import ln.base_data.locale.LanguageTag;

import org.jetbrains.annotations.Nullable;

/**
 * Editable table column bound to one locale: cells read and write the collector's translation for
 * that locale's language tag, and the header is the language name, or the Elementname label for
 * the NIL tag, which IDETranslationUtil.getLanguage maps back to NIL on import.
 */
class LocaleTranslationColumn implements TranslationColumn
{
  private final LocaleNode localeNode;

  LocaleTranslationColumn(LanguageTag languageTag)
  {
    this.localeNode = LocaleNode.findLocaleNodeFor(languageTag);
  }

  @Override
  public boolean isEditable()
  {
    return true;
  }

  @Override
  public Object getColumnLabel()
  {
    LanguageTag languageTag = getLanguageTag();
    if (languageTag.isNIL())
    {
      return IDETranslationUtil.ELEMENT_NAME_LABEL;
    }
    return languageTag.getName().stringValue();
  }

  @Override
  public Object getTranslatedColumnLabel()
  {
    return localeNode.toString();
  }

  @Override
  public boolean setDataItem(TranslationCollector key, @Nullable Object value)
  {
    // A null value stays null; any other value is stored as its toString text.
    return key.putTranslation(getLanguageTag(), value == null ? null : value.toString());
  }

  @Override
  public Object getDataItem(TranslationCollector key)
  {
    return key.getTranslation(getLanguageTag());
  }

  LanguageTag getLanguageTag()
  {
    return localeNode.getLanguageTag();
  }
}
