package com.calnolio.common.dom.base.xml;

/**
 * A wrapper class to contain context data during conversion to previous Versions.
 */
public class XMLElementConverterContext {

  /**
   * Context passed only to conversions towards the previous version.
   */
  private final String selectedLanguage;
  private final String selectedLabel;

  public XMLElementConverterContext(String selectedLanguage, String selectedLabel) {
    this.selectedLanguage = selectedLanguage;
    this.selectedLabel = selectedLabel;
  }

  public String getSelectedLanguage() {
    return selectedLanguage;
  }

  public String getSelectedLabel() {
    return selectedLabel;
  }

}
