package com.calnolio.common.ide.editor.develop.completion;

import com.calnolio.common.ide.template.CodeTemplate;
import com.calnolio.common.ide.template.IDETemplateManager;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.widgets.textarea.LNCodeCompletion;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Identifier;
import ln.base_log.Logger;
import ln.base_util.StringUtil;

import org.fife.rsta.ac.LanguageSupportFactory;
import org.fife.rsta.ac.java.JavaCellRenderer;
import org.fife.rsta.ac.java.JavaParamListCellRenderer;
import org.fife.rsta.ac.java.JavadocUrlHandler;
import org.fife.ui.autocomplete.AbstractCompletion;
import org.fife.ui.autocomplete.AbstractCompletionProvider;
import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.ShorthandCompletion;
import org.fife.ui.autocomplete.TemplateCompletion;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.jetbrains.annotations.Nullable;

/**
 * Provides auto completion for Code similiar to
 * {@link org.fife.ui.autocomplete.CompletionProvider}. Auto completions can be
 * activated via
 * {@link #activate(org.fife.ui.rsyntaxtextarea.RSyntaxTextArea, Object)}.
 *
 */
public abstract class AbstractCodeCompletion implements LNCodeCompletion {

  /**
   * Shared by every text area; template completions are added here and editor specific providers
   * read it as their parent.
   */
  private final DefaultCompletionProvider baseProvider = new DefaultCompletionProvider();

  /**
   * Do not access directly, use {@link #getAutoCompletion(RSyntaxTextArea)}.
   */
  private final Map<RSyntaxTextArea, DefaultAutoCompletion> autoCompletions = new HashMap<>();

  /**
   * Source of the code templates that configureCompletionForJava turns into completions.
   */
  private final IDETemplateManager templateManager;

  public AbstractCodeCompletion(IDETemplateManager templateManager) {
    this.templateManager = templateManager;
  }

  /**
   * Activates code completion for the given {@link RSyntaxTextArea}.
   * If {@code object} is not {@code null}, it can be used to identify the completion manager associated with the text area.
   *
   * E.g. for {@link JavaCodeCompletion} the source code editor is stored as object and used to
   * get an editor specific completion provider.
   *
   * @param textArea the text area for which the completion should be active
   * @param object optional object associated with the provided text area
   */
  @Override
  public void activate(RSyntaxTextArea textArea, Object object) {
    // Installs at most once per text area; a second call with a different object keeps the first
    // provider.
    if (!autoCompletions.containsKey(textArea)) {
      // Passes create=false, so an editor without a specific provider yet gets the base provider
      // and never gains one through this call.
      AbstractCompletionProvider specificProvider = getSpecificCompletionProvider(object, false);
      DefaultAutoCompletion ac = new DefaultAutoCompletion(specificProvider);
      ac.setListCellRenderer(new JavaCellRenderer());
      ac.setAutoCompleteEnabled(true);
      ac.setAutoActivationEnabled(true);
      // Delay in milliseconds before the popup opens on its own.
      ac.setAutoActivationDelay(300);
      // With false, a single match still shows the popup instead of being inserted silently.
      ac.setAutoCompleteSingleChoices(false);
      ac.setExternalURLHandler(new JavadocUrlHandler());
      ac.setParameterAssistanceEnabled(true);
      ac.setParamChoicesRenderer(new JavaParamListCellRenderer());
      ac.setShowDescWindow(true);
      ac.install(textArea);
      autoCompletions.put(textArea, ac);
    }
  }

  /**
   * Deactivates code completion for the given {@link RSyntaxTextArea}.
   *
   * @param textArea the text areas for which the completion should be uninstalled.
   */
  @Override
  public void deactivate(RSyntaxTextArea textArea) {
    // A null text area is ignored, so callers may deactivate unconditionally.
    if (textArea != null) {
      LanguageSupportFactory.get().unregister(textArea);
      // Removing before uninstalling means a later activate on the same area builds a fresh
      // instance.
      DefaultAutoCompletion ac = autoCompletions.remove(textArea);
      if (ac != null) {
        ac.uninstall();
      }
    }
  }

  /**
   * Null when the text area was never activated or has been deactivated.
   */
  @Nullable
  @Override
  public DefaultAutoCompletion getAutoCompletion(RSyntaxTextArea textArea) {
    return autoCompletions.get(textArea);
  }

  /**
   * This is the main {@link org.fife.ui.autocomplete.CompletionProvider} of this code completion.
   * The provider provides some default completions and offers completions from {@link IDETemplateManager}.
   *
   * @return the main completion provider
   */
  public AbstractCompletionProvider getBaseCompletionProvider() {
    return baseProvider;
  }

  /**
   * Returns a code editor specific {@link org.fife.ui.autocomplete.CompletionProvider}.
   *
   * @param object optional reference to a code editor, used to look up an editor specific provider.
   * @param create if {@code true} a missing provider will be created
   * @return a appropriate completion provider
   */
  protected abstract AbstractCompletionProvider getSpecificCompletionProvider(Object object, boolean create);

  /**
   * Only adds; callers clear the base provider first, otherwise every refill would duplicate each
   * template.
   */
  protected void configureCompletionForJava() {
    for (CodeTemplate template : templateManager.getCodeTemplates()) {
      baseProvider.addCompletion(createCompletion(template));
    }
  }

  private Completion createCompletion(CodeTemplate template) {
    Identifier id = template.getIdentifier();
    assert !id.isNIL();
    // The identifier doubles as both the typed keyword and the name shown in the list.
    String keyword = id.stringValue();
    String replacement = template.getSourceCode().stringValue();
    String description = null;
    MediaDocument doc = template.getDescription();
    // An empty description text is treated like a missing one and becomes null.
    if (doc != null) {
      String text = doc.getText();
      if (!StringUtil.isEmpty(text)) {
        description = text;
      }
    }
    Completion completion;
    if (template.isParameterized()) {
      if (template.isWithValidParameters()) {
        completion = new TemplateCompletion(baseProvider, keyword, keyword, replacement, null, description);
      } else {
        // Templates whose parameters do not validate are still offered, but as plain shorthand
        // text without parameter stops.
        Logger.fatal((Data) UITextBlock.textGlobal("source code template '%1' has invalid parameters: %2 ")
            .param("%1", (Data) id)
            .param("%2", (Data) template.getSourceCode())
            .build());
        completion = new ShorthandCompletion(baseProvider, keyword, replacement, null, description);
      }
    } else {
      completion = new ShorthandCompletion(baseProvider, keyword, replacement, null, description);
    }
    ((AbstractCompletion) completion).setIcon(IconService.get().createIcon(template.getSymbol()));
    return completion;
  }
}
