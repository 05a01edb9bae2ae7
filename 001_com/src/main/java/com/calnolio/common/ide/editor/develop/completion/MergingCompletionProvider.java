package com.calnolio.common.ide.editor.develop.completion;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListCellRenderer;
import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.AbstractCompletionProvider;
import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.ParameterChoicesProvider;
import org.fife.ui.autocomplete.ParameterizedCompletion;

/**
 * Combines the completions of the parent {@link AbstractCompletionProvider} with the completions of this provider.
 */
class MergingCompletionProvider extends DefaultCompletionProvider {

  /**
   * Shared base provider; list queries merge its results with this one's, and configuration calls
   * are forwarded to it.
   */
  private final AbstractCompletionProvider parent;

  MergingCompletionProvider(AbstractCompletionProvider parent) {
    super();
    this.parent = parent;
  }

  @Override
  public void clearParameterizedCompletionParams() {
    try {
      // Clears this provider and also the parent, which affects every editor sharing that parent.
      super.clearParameterizedCompletionParams();
      if (parent != null) {
        parent.clearParameterizedCompletionParams();
      }
    } catch (UnsupportedOperationException uoe) {
      throw uoe; // transport this unchanged to the caller
    }
  }

  @Override
  public String getAlreadyEnteredText(JTextComponent comp) {
    // use the parents behaviour
    return parent.getAlreadyEnteredText(comp);
  }

  @Override
  public List<Completion> getCompletions(JTextComponent comp) {
    // Parent results come first, this provider's own after, with no removal of duplicates.
    List<Completion> completions = new ArrayList<>(parent.getCompletions(comp));
    completions.addAll(super.getCompletions(comp));
    return completions;
  }

  @Override
  public List<Completion> getCompletionByInputText(String inputText) {
    List<Completion> completions = new ArrayList<>(parent.getCompletionByInputText(inputText));
    completions.addAll(super.getCompletionByInputText(inputText));
    return completions;
  }

  @Override
  public void setAutoActivationRules(boolean isAutoActivateOkay, String autoActivateRules) {
    // use the parents behaviour
    parent.setAutoActivationRules(isAutoActivateOkay, autoActivateRules);
  }

  @Override
  public void setParameterChoicesProvider(ParameterChoicesProvider pcp) {
    // use the parents behaviour
    parent.setParameterChoicesProvider(pcp);
  }

  @Override
  public List<Completion> getCompletionsAt(JTextComponent comp, Point p) {
    List<Completion> completions = new ArrayList<>(parent.getCompletionsAt(comp, p));
    completions.addAll(super.getCompletionsAt(comp, p));
    return completions;
  }

  @Override
  public ListCellRenderer getListCellRenderer() {
    // use the parents behaviour
    return parent.getListCellRenderer();
  }

  @Override
  public ParameterChoicesProvider getParameterChoicesProvider() {
    // use the parents behaviour
    return parent.getParameterChoicesProvider();
  }

  @Override
  public List<ParameterizedCompletion> getParameterizedCompletions(JTextComponent tc) {
    List<ParameterizedCompletion> paramCompletions = new ArrayList<>(parent.getParameterizedCompletions(tc));
    paramCompletions.addAll(super.getParameterizedCompletions(tc));
    return paramCompletions;
  }

  @Override
  public char getParameterListEnd() {
    // use the parents behaviour
    return parent.getParameterListEnd();
  }

  @Override
  public String getParameterListSeparator() {
    // use the parents behaviour
    return parent.getParameterListSeparator();
  }

  @Override
  public char getParameterListStart() {
    // use the parents behaviour
    return parent.getParameterListStart();
  }

  /**
   * The parent {@link AbstractCompletionProvider} of this merging completion provider.
   *
   * @return the parent completion provider
   */
  public CompletionProvider getParent() {
    return parent;
  }

  @Override
  public boolean isAutoActivateOkay(JTextComponent tc) {
    // use the parents behaviour
    return parent.isAutoActivateOkay(tc);
  }

  @Override
  public void setListCellRenderer(ListCellRenderer renderer) {
    // use the parents behaviour
    parent.setListCellRenderer(renderer);
  }

  /**
   * Forwarded, so list delimiters stay the same as the parent's and are shared by every merging
   * provider.
   */
  @Override
  public void setParameterizedCompletionParams(char listStart, String separator, char listEnd) {
    // use the parents behaviour
    parent.setParameterizedCompletionParams(listStart, separator, listEnd);
  }

  /**
   * The parent {@link AbstractCompletionProvider} of this merging completion provider cannot be changed!
   *
   * @param parent not used
   * @throws UnsupportedOperationException always
   */
  public void setParent(CompletionProvider parent) {
    // The parent is final; replacing it is always rejected.
    throw new UnsupportedOperationException("Parent completion priovider not changeable!");
  }

}
