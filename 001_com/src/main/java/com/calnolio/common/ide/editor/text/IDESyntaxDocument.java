package com.calnolio.common.ide.editor.text;

import org.fife.ui.rsyntaxtextarea.OccurrenceMarker;
import org.fife.ui.rsyntaxtextarea.RSyntaxDocument;
import org.fife.ui.rsyntaxtextarea.TokenMaker;
import org.fife.ui.rsyntaxtextarea.TokenMakerFactory;

/**
 * {@link RSyntaxDocument} that keeps track of its token maker, token maker factory and syntax
 * style. A {@code null} {@link TokenMakerFactory} passed to {@link #setTokenMakerFactory} is
 * replaced by the default instance.
 */
class IDESyntaxDocument extends RSyntaxDocument {

  private transient TokenMaker tokenMaker;
  private transient TokenMakerFactory tokenMakerFactory;
  private String syntaxStyle;

  IDESyntaxDocument(final String syntaxStyle) {
    super(syntaxStyle);
    this.syntaxStyle = syntaxStyle;
  }

  @Override
  public void setSyntaxStyle(final String style) {
    // The factory must be set first; calling this before setTokenMakerFactory fails with a null
    // factory.
    tokenMaker = tokenMakerFactory.getTokenMaker(style);
    syntaxStyle = style;
    super.setSyntaxStyle(style);
  }

  @Override
  public void setTokenMakerFactory(final TokenMakerFactory factory) {
    // A null factory is replaced by the default instance, so the stored factory is never null
    // after this call.
    tokenMakerFactory = factory != null ? factory : TokenMakerFactory.getDefaultInstance();
    super.setTokenMakerFactory(tokenMakerFactory);
  }

  OccurrenceMarker getOccurrenceMarker() {
    // Requires a prior setSyntaxStyle call; until then the token maker field is null.
    return tokenMaker.getOccurrenceMarker();
  }

  boolean isMarkOccurrencesEnabled(final int tokenType) {
    return tokenMaker.getMarkOccurrencesOfTokenType(tokenType);
  }

  public String getSyntaxStyle() {
    return syntaxStyle;
  }

  @Override
  public void setSyntaxStyle(final TokenMaker tokenMaker) {
    this.tokenMaker = tokenMaker;
    // Keeps the local token maker in step with the one given to the superclass; the style string
    // is left unchanged.
    super.setSyntaxStyle(tokenMaker);
  }

}
