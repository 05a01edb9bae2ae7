/*
 * A syntax-highlighting text area bound to one key of a PanelModel: text is loaded from the model
 * whenever that key changes, and written back as a VarChar when a Swing timer fires after undoable
 * edits, or at once through commitEditing. EditorConfiguration sets styles at construction, and
 * later user-configuration events update theme, mark occurrences, folding and tab size. The nested
 * AutoCompletionProvider gets a completion provider from the current node's project Java
 * environment and listens for template root changes only while active. The Builder wires model
 * binding, compiler-message squiggles and autocompletion, and the last two require an
 * IDEDPSectionModel. The usable flag gates saving and forces read-only mode when turned off.
 */
package com.calnolio.common.ide.editor.develop;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.editor.ComponentDataProvider;
import com.calnolio.common.ide.editor.DataKey;
import com.calnolio.common.ide.editor.develop.completion.AutoCompleteSupplierNode;
import com.calnolio.common.ide.editor.text.IDESyntaxTextArea;
import com.calnolio.common.ide.editor.text.IDESyntaxTextAreaHighlighter;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.editor.text.ThemeStyle;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeContentNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.template.IDETemplateManager;
import com.calnolio.common.ide.template.tree.TemplateRootTreeElement;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.compiler.CompilerMessage;
import com.calnolio.lisa.widgets.Commitable;
import com.calnolio.lisa.widgets.SwingXComponent;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FirstLineSize;
import com.calnolio.lisa.widgets.layout.IndividualFirstLineOwner;
import com.calnolio.lisa.widgets.textarea.LNCodeCompletion;
import com.calnolio.lisa.widgets.textarea.LNSquiggleUnderlineHighlightPainter;

import java.awt.Color;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;

import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.UnicodeData;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.ui_node.Activatable;
import ln.ui_x.XComponent;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An IDE-capable syntax-highlighting text area for editing a specific PanelModel
 * property.
 */
public class Editor
    extends IDESyntaxTextArea
    implements
    Commitable, Activatable,
    Usable, IndividualFirstLineOwner,
    PropertyChangeListener, ComponentDataProvider, SwingXComponent {

  /**
   * Starts true. When false, scheduleSave ignores edits, activate does not restart the save timer,
   * and the constructor's listener makes the area read-only with a disabled background.
   */
  private final BooleanProperty usable = new SimpleBooleanProperty(this, "usable", true);

  /**
   * Auxiliary API for AutoCompletion.
   */
  public static class AutoCompletionProvider implements Activatable {
    private final RSyntaxTextArea textArea;
    private final IDETemplateManager templateManager;
    private final NodeResolver nodeResolver;
    /**
     * Non-null only between an activate and a deactivate that both had a completion provider, so
     * repeated activate calls register the consumer with the template manager only once.
     */
    private Consumer<TemplateRootTreeElement> rootChangedListener;
    /**
     * Stays null when install finds no node that supplies completions; activate and deactivate
     * then do nothing.
     */
    private LNCodeCompletion codeCompletion;
    private IDENode currentNode;
    private Supplier<IDENode> currentNodeSupplier;

    public AutoCompletionProvider(RSyntaxTextArea textArea, IDETemplateManager templateManager, NodeResolver nodeResolver) {
      this.textArea = textArea;
      this.templateManager = templateManager;
      this.nodeResolver = nodeResolver;
    }

    @Override
    public void activate() {
      if (codeCompletion != null) {
        // Uses the node read by install or by the latest refresh, not a fresh supplier call.
        codeCompletion.activate(textArea, currentNode);
        if (rootChangedListener == null) {
          rootChangedListener = root -> refreshCompletion();
          templateManager.addRootChangedConsumer(rootChangedListener);
        }
      }
    }

    @Override
    public void deactivate() {
      if (codeCompletion != null) {
        // The listener is removed and cleared, so the next activate registers a new one.
        codeCompletion.deactivate(textArea);
        if (rootChangedListener != null) {
          templateManager.removeRootChangedConsumer(rootChangedListener);
          rootChangedListener = null;
        }
      }
    }

    /**
     * Installs the specific AutoCompletionProvider.
     *
     * @param currentNodeSupplier A supplier of IDENode.
     */
    public void install(Supplier<IDENode> currentNodeSupplier) {
      this.currentNodeSupplier = currentNodeSupplier;
      // The supplier is read once here; refreshCompletion reads it again on each template root
      // change.
      this.currentNode = this.currentNodeSupplier.get();
      AutoCompleteSupplierNode autoCompleteSupplierNode;
      // A Java source content node hands completion to its source code owner; any other node must
      // itself supply completions, otherwise install returns and leaves codeCompletion null.
      if (currentNode instanceof JavaSourceCodeContentNode) {
        autoCompleteSupplierNode = ((JavaSourceCodeContentNode) currentNode).getSourceCodeOwner();
      } else {
        if (!(currentNode instanceof AutoCompleteSupplierNode)) {
          return;
        }
        autoCompleteSupplierNode = (AutoCompleteSupplierNode) currentNode;
      }

      // The cast assumes every node that reaches this point is an AbstractIDENode.
      codeCompletion = ((AbstractIDENode) currentNode).getProjectNode().getJavaEnvironment()
          .getAutoCompletionSupport()
          .getCodeCompletionProvider(autoCompleteSupplierNode, templateManager, nodeResolver);
    }

    private void refreshCompletion() {
      // Runs when the template root changes: re-reads the current node, then either builds the
      // completion provider for a Java source node or refills the existing one.
      if (currentNodeSupplier != null) {
        currentNode = currentNodeSupplier.get();
        if (codeCompletion == null) {
          if (currentNode instanceof JavaSourceCodeContentNode) {
            // The local variable shadows the field; it holds the value just read into
            // this.currentNode.
            JavaSourceCodeContentNode currentNode = (JavaSourceCodeContentNode) this.currentNode;
            codeCompletion = ((AbstractIDENode) currentNode).getProjectNode().getJavaEnvironment()
                .getAutoCompletionSupport()
                .getCodeCompletionProvider(currentNode.getSourceCodeOwner(), templateManager, nodeResolver);
            codeCompletion.refill();
          }
        } else {
          codeCompletion.refill();
        }
      }
    }
  }

  /**
   * Groups all compiler-message highlights under one key, so showCompilerMessages can clear the
   * previous set in one call.
   */
  private static final String compilerMessageHighlightsKey = "propertyCompilerMessageHighlights";

  /**
   * Static painters are shared by every editor: red for errors, the look-and-feel yellow for
   * warnings, blue for info.
   */
  private static final Highlighter.HighlightPainter errorHighlightPainter = new LNSquiggleUnderlineHighlightPainter(Color.RED);
  private static final Highlighter.HighlightPainter warningHighlightPainter = new LNSquiggleUnderlineHighlightPainter(LookAndFeel.COLOR_BACKGROUND_YELLOW);
  private static final Highlighter.HighlightPainter infoHighlightPainter = new LNSquiggleUnderlineHighlightPainter(LookAndFeel.COLOR_BACKGROUND_BLUE);

  private final IDEContext ideContext;
  private final EditorConfiguration configuration;
  /**
   * Fires commitText after the configured save delay; commitText stops it again after writing, so
   * each scheduled save commits once.
   */
  private final Timer saveTimer;

  /**
   * Each undoable document change pushes the commit back by the save delay, so a burst of typing
   * is written to the model once after it pauses.
   */
  private final PropertyChangeListener undoListener = (evt) -> scheduleSave();
  /**
   * Registered only for the bound model key, so the area reloads when that property changes in the
   * model.
   */
  private final PropertyChangeListener modelListener = (evt) -> reloadFromModel();

  @Nullable
  private AutoCompletionProvider autoCompletionProvider;
  @Nullable
  private BreakpointSupport breakpointSupport;

  private PanelModel panelModel;
  private String modelKey;
  /**
   * Created lazily, either by editableProperty or by the first real change in setEditable.
   */
  private ReadOnlyBooleanWrapper editableWrapper;

  /**
   * Constructor of Editor.
   *
   * @param ideContext    of IDEContext.
   * @param configuration for Editor.
   */
  public Editor(@NotNull IDEContext ideContext, @NotNull EditorConfiguration configuration) {
    this.ideContext = ideContext;
    this.configuration = configuration;
    setCommitCallback(this);
    setTabsEmulated(true);

    SyntaxStyle syntaxStyle = configuration.getSyntaxStyle();
    setSyntaxEditingStyle(syntaxStyle.get());
    setThemeStyle(configuration.getThemeStyle());

    setMarkOccurrences(configuration.isMarkOccurrences());
    setCodeFoldingEnabled(configuration.isCodeFoldingEnable());
    setTabSize(configuration.getTabSize());
    setHighlightCurrentLine(configuration.isHighlightingCurrentLine());
    setClearWhitespaceLinesEnabled(configuration.isHighlightingCurrentLine());

    if (configuration.isPopupMenu()) {
      triggerPopupActions(ideContext, ideContext.getAcceleratorManager());
    } else {
      setPopupMenu(null);
    }
    // The delay comes from the configuration, in milliseconds as javax.swing.Timer expects.
    saveTimer = new Timer(configuration.getSaveDelay(), e -> commitText());

    // Later changes to the user configuration arrive in propertyChange.
    ideContext.getEditorManager().getUserConfiguration().addPropertyChangeListener(this);
    UILocaleManager.getInstance().addLocalizableWeakReference(this::refreshThemeStyle);

    // Toggling usable updates editability and background through onUsableChanged.
    usableProperty().addListener((ChangeListener<Boolean>) this::onUsableChanged);
  }

  @Override
  public Object getData(final String key) {
    // Looked up before the key checks, but only used for keys this editor does not answer itself.
    ComponentDataProvider tpData = ComponentDataProvider.getDataProvider(this);

    if (DataKey.CURRENT_IDE_NODE.is(key)) {
      // The current node is answered only from an IDEDPSectionModel and is never delegated; other
      // models yield null.
      if (panelModel instanceof IDEDPSectionModel) {
        return ((IDEDPSectionModel) panelModel).getCurrentNode();
      }
      return null;
    }

    if (DataKey.BREAKPOINT_SUPPORT.is(key)) {
      // Returned even when null, so this key is never passed on to the parent provider.
      return breakpointSupport;
    }
    if (tpData != null) {
      return tpData.getData(key);
    }

    return null;
  }

  public @Nullable
  XComponent getXParent() {
    // Walks up the Swing parent chain and returns the nearest XComponent ancestor, or null once
    // the top is reached without one.
    Container c = getParent();
    while (true) {
      if (c == null) {
        return null;
      }
      if (c instanceof XComponent) {
        return (XComponent) c;
      }
      c = c.getParent();
    }
  }

  @Override
  public void setEditable(boolean editable) {
    final boolean old = isEditable();
    super.setEditable(editable);
    // The property is only touched when the value really changed, so its listeners see no repeated
    // events.
    if (editable == old) {
      return;
    }

    if (editableWrapper == null) {
      // Created with true and then set, so a first change to false is visible to listeners added
      // later.
      editableWrapper = new ReadOnlyBooleanWrapper(this, "editable", true);
    }
    editableWrapper.set(editable);
  }

  public ReadOnlyBooleanProperty editableProperty() {
    if (editableWrapper == null) {
      // Seeded with the current state, so the property matches the area from its first use.
      editableWrapper = new ReadOnlyBooleanWrapper(this, "editable", isEditable());
    }
    return editableWrapper.getReadOnlyProperty();
  }

  /**
   * Sets functionality, like Code Folding, Brackets matching, etc.
   * Some of them depends from global and local configuration settings.
   *
   * @param toEnable whether the functionality should be enabled.
   */
  public void setEnableFunctionality(boolean toEnable) {
    if (configuration != null) {
      // Each feature is on only if both the configuration allows it and toEnable is true; for
      // example code folding disabled in the configuration stays off when toEnable is true.
      setHighlightCurrentLine(configuration.isHighlightingCurrentLine() && toEnable);
      setBracketMatchingEnabled(configuration.isBracketMatchingEnabled() && toEnable);
      setCodeFoldingEnabled(configuration.isCodeFoldingEnable() && toEnable);
      setMarkOccurrences(configuration.isMarkOccurrences() && toEnable);
    } else {
      setHighlightCurrentLine(toEnable);
      setBracketMatchingEnabled(toEnable);
      setCodeFoldingEnabled(toEnable);
      setMarkOccurrences(toEnable);
    }

  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Every listener of this editor receives the user-configuration event first, before it is
    // applied here.
    Stream.of(getPropertyChangeListeners()).forEach(l -> l.propertyChange(evt));
    // apply changed user configuration properties
    String property = evt.getPropertyName();
    // A null new value is still forwarded above but never applied; property names not listed below
    // are ignored.
    if (evt.getNewValue() == null) {
      return;
    }
    switch (property) {
      case "propertyThemeStyle":
        setThemeStyle((ThemeStyle) evt.getNewValue());
        break;
      case "propertyMarkOccurrences":
        setMarkOccurrences(((Bool) evt.getNewValue()).booleanValue());
        break;
      case "propertyCodeFolding":
        setCodeFoldingEnabled(((Bool) evt.getNewValue()).booleanValue());
        break;
      case "propertyTabSize":
        setTabSize(((Int32) evt.getNewValue()).intValue());
        break;
      default:
        break;
    }
  }

  @Override
  public void activate() {
    if (autoCompletionProvider != null) {
      autoCompletionProvider.activate();
    }
    if (breakpointSupport != null) {
      breakpointSupport.update();
    }
    // With a bound model and a usable editor the timer is restarted, so the current text is
    // written to the model one save delay after activation.
    if (panelModel == null || !isUsable()) {
      // no restart
    } else {
      saveTimer.restart();
    }
  }

  @Override
  public void deactivate() {
    if (autoCompletionProvider != null) {
      autoCompletionProvider.deactivate();
    }
    // Stops without committing: a pending edit is not written unless commitEditing ran first.
    saveTimer.stop();
  }

  @Override
  public void commitEditing() {
    // Only a pending save is flushed; with the timer idle there is nothing new to write.
    if (saveTimer.isRunning()) {
      saveTimer.stop();
      commitText();
    }
  }

  @Override
  public void abortEditing() {
    // Drops the pending save; the typed text stays in the area but is not written to the model.
    if (saveTimer.isRunning()) {
      saveTimer.stop();
    }
  }

  @Override
  public FirstLineSize getFirstLineSize() {
    // First line height is the top inset plus the font's line height, as reported separately.
    return new FirstLineSize(getInsets().top, getFontMetrics(getFont()).getHeight());
  }

  /**
   * Set the model and key for value retrieval and storage.
   *
   * @param panelModel to set.
   * @param key        of sourceCode to set.
   */
  public void setModelAndKey(PanelModel panelModel, String key) {
    if (this.panelModel != null) {
      // Detaching from the old model first keeps its changes from reaching this editor after the
      // switch.
      this.panelModel.getPropertyChangeFacade().removePropertyChangeListener(modelKey, modelListener);
      removePropertyChangeListener("propertyUndoableDocumentModification", undoListener);
    }

    this.panelModel = panelModel;
    this.modelKey = key;

    if (this.panelModel != null) {
      this.panelModel.getPropertyChangeFacade().addPropertyChangeListener(modelKey, modelListener);
      // Loading runs before the undo listener is attached, so modification events raised by the
      // load do not reach scheduleSave. Passing a null model only detaches.
      reloadFromModel();
      addPropertyChangeListener("propertyUndoableDocumentModification", undoListener);
    }
  }

  protected IDEContext getIDEContext() {
    return ideContext;
  }

  protected EditorConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * Adds highlighter info for compiler messages and resets list on update.
   */
  void showCompilerMessages(List<CompilerMessage> compilerMessages) {
    IDESyntaxTextAreaHighlighter h = (IDESyntaxTextAreaHighlighter) getHighlighter();
    // Previous compiler highlights are cleared first, so each call replaces the whole set; an
    // empty list just clears.
    h.clearHighlights(compilerMessageHighlightsKey);

    try {
      for (CompilerMessage m : compilerMessages) {
        // Messages without a source position are skipped rather than highlighted.
        if (m.getStartPosition() < 0) {
          continue;
        }
        if (m.getEndPosition() < 0) {
          continue;
        }

        Highlighter.HighlightPainter painter;
        switch (m.getType()) {
          case WARNING:
            painter = warningHighlightPainter;
            break;
          case ERROR:
            painter = errorHighlightPainter;
            break;
          case INFO:
            painter = infoHighlightPainter;
            break;
          default:
            throw new IllegalArgumentException("unknown enum type: " + m.getType());
        }

        // border case end == start
        int end = m.getEndPosition() + ((m.getStartPosition() == m.getEndPosition()) ? 1 : 0);
        // For a zero-length message, say start 10 and end 10, end becomes 11 so one character is
        // underlined.
        h.addMarkedOccurrenceHighlight(compilerMessageHighlightsKey, m.getStartPosition(), end, painter);
      }
    } catch (BadLocationException e1) {
      // Highlights added before a bad offset stay in place; the failure is rethrown unchecked.
      throw new RuntimeException(e1);
    }
  }

  public void trimText() {
    String old = getText();
    if (old != null) {
      String newVal = old.trim();
      // Setting text only when trimming changed it avoids a needless document modification.
      if (!Objects.equals(old, newVal)) {
        setText(newVal);
      }
    }
  }

  private void commitText() {
    if (panelModel != null) {
      // The raw text is wrapped as a VarChar; stopping the repeating timer afterwards ends this
      // save cycle.
      panelModel.set(modelKey, VarChar.valueOf(getText()));
      saveTimer.stop();
    }
  }

  private void reloadFromModel() {
    // Only called with a model bound, since the model listener exists only then.
    Object v = panelModel.get(modelKey);
    if (v instanceof UnicodeData) {
      String text = ((UnicodeData) v).stringValue();
      // Skipping equal text means the model echo of a commit does not replace the document the
      // user is editing.
      if (!Util.equals(text, getText())) {
        setText(text);
      }
    } else {
      // A missing or non-text value clears the area, unless it is already empty.
      if (!StringUtil.isEmpty(getText())) {
        setText(null);
      }
    }
  }

  private void scheduleSave() {
    if (!isUsable()) {
      return;
    }
    // Restart pushes the commit back: with a 500 ms delay, edits at 0 and 300 ms commit at about
    // 800 ms.
    if (saveTimer.isRunning()) {
      saveTimer.restart();
    } else {
      saveTimer.start();
    }
  }

  private void onUsableChanged(ObservableValue observable, Boolean oldVal, Boolean newVal) {
    // Turning usable off forces read-only; turning it back on keeps the current editable state,
    // since it is combined with isEditable.
    setEditable(newVal && isEditable());
    setBackground(newVal ? LookAndFeel.COLOR_BACKGROUND_WHITE : LookAndFeel.COLOR_BACKGROUND_WHITE_DISABLED);
  }

  @Override
  public final boolean isUsable() {
    return usable.getValue();
  }

  @Override
  public final void setUsable(boolean usable) {
    this.usable.setValue(usable);
  }

  public final BooleanProperty usableProperty() {
    return usable;
  }

  /**
   * Collects settings and builds an editor; autocompletion stays off unless withAutocompletion is
   * called.
   */
  public static class Builder {

    private final IDEContext ideContext;
    private EditorConfiguration configuration;
    private SyntaxStyle style;
    private PanelModel panelModel;
    private String sourceCodeKey;
    private boolean autoCompletionEnabled;
    private String compilerMessageKey;

    public Builder(@NotNull IDEContext ideContext) {
      this.ideContext = ideContext;
      this.autoCompletionEnabled = false;
    }

    public Builder configuration(EditorConfiguration configuration) {
      this.configuration = configuration;
      return this;
    }

    public Builder style(SyntaxStyle style) {
      this.style = style;
      return this;
    }

    /**
     * Sets the source of the Editor.
     *
     * @param panelModel to set.
     * @return Builder of Editor.
     */
    public Builder panelModel(PanelModel panelModel) {
      this.panelModel = panelModel;
      return this;
    }

    public Builder bindSourceCode(String key) {
      this.sourceCodeKey = key;
      return this;
    }

    public Builder withAutocompletion() {
      autoCompletionEnabled = true;
      return this;
    }

    public Builder compilerMessage(String key) {
      compilerMessageKey = key;
      return this;
    }

    public Editor build() {
      if (configuration == null) {
        // Without an explicit configuration one is made from the chosen style and the editor
        // manager's user configuration.
        configuration = new EditorConfiguration(
            style,
            ideContext.getEditorManager().getUserConfiguration());
      }
      Editor editor = new Editor(ideContext, configuration);

      // Binding needs both a model and a key; with either missing the editor is not bound.
      if (panelModel != null && sourceCodeKey != null) {
        editor.setModelAndKey(panelModel, sourceCodeKey);
      }
      if (compilerMessageKey != null) {
        // Compiler messages are read from the section model, so any other model is rejected at
        // build time.
        if (!(panelModel instanceof IDEDPSectionModel)) {
          throw new IllegalStateException("compiler messages is supported only in IDE");
        }
        // The new property value is taken to be a list of compiler messages and replaces the
        // current squiggles.
        PropertyChangeListener listener = evt -> {
          @SuppressWarnings("unchecked")
          List<CompilerMessage> n = (List<CompilerMessage>) evt.getNewValue();
          editor.showCompilerMessages(n);
        };
        ((IDEDPSectionModel) panelModel).registerAndExecutePropertyChangeListener(compilerMessageKey, listener);
      }
      if (autoCompletionEnabled) {
        // Autocompletion reads the current node from the section model, so any other model is
        // rejected here.
        if (!(panelModel instanceof IDEDPSectionModel)) {
          throw new IllegalStateException("autocompletion is supported only in IDE");
        }
        AutoCompletionProvider autoCompletionProvider = new Editor.AutoCompletionProvider(
            editor,
            ideContext.getTemplateManager(),
            ideContext.getExternalAccessManager().getNodeResolver());
        // The supplier reads the model's current node each time it is called, so install and later
        // refreshes see the node current at that moment.
        autoCompletionProvider.install(((IDEDPSectionModel) this.panelModel)::getCurrentNode);
        editor.setProvider(autoCompletionProvider);
      }
      return editor;
    }

  }

  public void setProvider(@Nullable AutoCompletionProvider autoCompletionProvider) {
    this.autoCompletionProvider = autoCompletionProvider;
  }

  void setBreakpointSupport(@Nullable BreakpointSupport breakpointSupport) {
    this.breakpointSupport = breakpointSupport;
  }

  @Nullable
  BreakpointSupport getBreakpointSupport() {
    return breakpointSupport;
  }

  /**
   * Navigates to a line of the source code if that source code is shown in this editor.
   * @param qualifiedName is qualified name of java class, which might be from the project.
   * @param line in the Java class.
   * @return true if source code is opened in this editor, otherwise false.
   */
  public boolean focusSourceCodeIfAvailable(@Nullable String qualifiedName, int line) {
    // For "com.a.Foo" the text must start with "package com.a" and its header must declare "class
    // Foo"; names without a dot return false.
    if (qualifiedName == null) {
      return false;
    }
    int dotIndex = qualifiedName.lastIndexOf('.');
    if (dotIndex == -1) {
      return false;
    }
    String packageName = "package "  + qualifiedName.substring(0, dotIndex);

    // Text with leading comments or blank lines before the package line does not match.
    if (getText().startsWith(packageName)) {
      // The class token must not be followed by an identifier character, so "class Foo" does not
      // match "class FooBar" in the header.
      String className = "class " + qualifiedName.substring(dotIndex+1);
      // Cuts the text at the first "{" so only the header is searched for the class declaration.
      // If the text holds no "{", there is no header yet and the method returns false.
      int braceIndex = getText().indexOf("{");
      if (braceIndex < 0) {
        return false;
      }
      String header = getText().substring(0, braceIndex);
      boolean classFound = Pattern.compile(Pattern.quote(className) + "(?!\\p{javaJavaIdentifierPart})")
          .matcher(header).find();
      if (!classFound) {
        return false;
      }

      int index;
      try {
        index = getLineStartOffset(line - 1);
      } catch (BadLocationException e) {
        throw new IllegalStateException("snh: line should be found!");
      }
      updateCaretPosition(index);
      return true;
    }
    return false;
  }
}
