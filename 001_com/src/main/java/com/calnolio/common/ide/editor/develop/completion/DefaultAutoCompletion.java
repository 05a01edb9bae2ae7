package com.calnolio.common.ide.editor.develop.completion;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionProvider;

/**
 * Extends {@link AutoCompletion} to provide a method to insert {@link Completion} objects
 * directly.
 */
public class DefaultAutoCompletion extends AutoCompletion {

  /**
   * Plain pass-through to AutoCompletion.
   */
  public DefaultAutoCompletion(CompletionProvider provider) {
    super(provider);
  }

  /**
   * Overridden only to make insertCompletion callable from this package.
   */
  @Override
  public void insertCompletion(Completion c, boolean typedParamListStartChar) {
    super.insertCompletion(c, typedParamListStartChar);
  }

}
