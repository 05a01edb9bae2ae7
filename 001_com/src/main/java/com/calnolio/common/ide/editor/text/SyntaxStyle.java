package com.calnolio.common.ide.editor.text;

/**
 * Mapping between mime type and editing style provided by
 * {@link org.fife.ui.rsyntaxtextarea.RSyntaxTextArea}.
 *
 * @see org.fife.ui.rsyntaxtextarea.SyntaxConstants
 */
public enum SyntaxStyle {

  NONE("text/plain"),
  JAVA("text/java"),
  SQL("text/sql"),
  XML("text/xml"),
  RQL("text/rql");

  private final String mimeType;

  SyntaxStyle(final String mimeType) {
    this.mimeType = mimeType;
  }

  /**
   * Gets {@link SyntaxStyle} by given {@code mime} type.
   *
   * @param mimeType mime type
   * @return editing style
   */
  public static SyntaxStyle valueBy(final String mimeType) {
    for (final SyntaxStyle style : SyntaxStyle.values()) {
      // Comparison is case-sensitive and exact; a null argument matches nothing and yields NONE.
      if (style.get().equals(mimeType)) {
        return style;
      }
    }
    // Unknown mime types fall back to plain text instead of failing.
    return NONE;
  }

  /**
   * Gets mime type of this syntax style.
   *
   * @return mime type.
   */
  public String get() {
    return mimeType;
  }

}
