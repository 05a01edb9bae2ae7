/*
 * Expands a code template at the caret only when the first completion offered there exactly
 * matches the text already typed. Completion is resolved the same way as in the auto-complete
 * action: current node, then supplier, then a provider from the root node's Java environment. When
 * nothing is inserted and the event is an IDEActionEvent, the action falls back to whatever the
 * text area's input and action maps bind to the triggering key stroke. The key, by default
 * traverse-next-cell, therefore keeps its normal effect wherever no template matches. The
 * insertion itself is deferred to the event queue, while the popup handling and the fallback
 * decision happen at once.
 */
package com.calnolio.common.ide.editor.develop.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.IDEActionEvent;
import com.calnolio.common.ide.editor.ComponentDataProvider;
import com.calnolio.common.ide.editor.DataKey;
import com.calnolio.common.ide.editor.develop.completion.AbstractCodeCompletion;
import com.calnolio.common.ide.editor.develop.completion.AutoCompleteSupplierNode;
import com.calnolio.common.ide.editor.develop.completion.DefaultAutoCompletion;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeContentNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.KeyStroke;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editor action to expand code templates. If the first completion offered for the current position matches the text
 * the user has already entered, it is inserted. Otherwise the action that the text area binds to the triggering key
 * stroke is invoked instead.
 */
public class CodeTemplateEditorAction extends EditableTextAreaAction {

    /**
     * Key under which this action is registered with the IDE.
     */
    public static final String ACTION_KEY = "LIVE_TEMPLATE";

    /**
     * Creates a new instance.
     *
     * @param context the IDE context
     */
    public CodeTemplateEditorAction(IDEContext context) {
        super(context, ACTION_KEY, Symbol.VIEW_ALL_ACCOUNTS_16);
    }

    @Override
    protected void execute(ActionEvent e, @NotNull RSyntaxTextArea currentTextArea) {
        // Stays false unless a matching template is found; it decides whether the key's ordinary
        // binding runs instead.
        boolean completionTriggered = false;
        DefaultAutoCompletion autoCompletion = findAutoCompletion(currentTextArea);
        if (autoCompletion != null) {
            // find if there is a completion whose input text equals the text the user has currently typed
            CompletionProvider provider = autoCompletion.getCompletionProvider();
            // Only the first completion the provider returns is considered, so the provider's
            // ordering decides which template wins.
            Completion selectedCompletion = findFirstCompletion(provider, currentTextArea);
            // The match must be exact; for example, if "sout" is typed and the first completion's
            // input text is "sout", it is inserted, but if "sou" is typed, control falls through
            // to the key's ordinary action.
            if (selectedCompletion != null && selectedCompletion.getInputText()
                                                                .equals(provider.getAlreadyEnteredText(currentTextArea))) {
                // complete if matching template is found
                LNSwingUtilities.invokeLater(() -> autoCompletion.insertCompletion(selectedCompletion, false));
                // The insertion is queued to run later, but any open completion popup is hidden
                // now so it does not stay over the inserted text.
                if (autoCompletion.isPopupVisible()) {
                    autoCompletion.hideChildWindows();
                }
                // Set at once, before the queued insertion runs, so the fallback below is skipped.
                completionTriggered = true;
            }
        }

        // If no completion was inserted, invoke the listener that the text area's input/action maps bind to the
        // key stroke that triggered this action.
        if (!completionTriggered && e instanceof IDEActionEvent) {
            // The key event carried by the IDE event identifies the stroke that triggered this
            // action; a null key event yields no listener.
            ActionListener insteadActionListener = findKeyListener(currentTextArea,
                                                                   ((IDEActionEvent) e).getKeyEvent());
            if (insteadActionListener != null) {
                // The original event is passed on unchanged to the bound listener.
                insteadActionListener.actionPerformed(e);
            }
        }
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return UIText.DE("Quellcode-Template expandieren");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Expandiert im aktuellen Kontext ein Quellcode-Template.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        // Default key stroke; because unmatched presses are forwarded to its normal binding, the
        // key keeps working outside templates.
        return Collections.singletonList(LNKeyStroke.TRAVERSE_NEXT_CELL);
    }

    /**
     * Rebuilds a KeyStroke from the event's key code and modifiers and looks up its binding key in
     * the area's input map, then the action in its action map. Returns null for a null area or
     * event, or for an unbound stroke.
     */
    @Nullable
    private static ActionListener findKeyListener(RSyntaxTextArea area, KeyEvent event) {
        if (area == null || event == null) {
            return null;
        }

        KeyStroke keyStroke = KeyStroke.getKeyStroke(event.getKeyCode(), event.getModifiers());
        // Input map values are typed as Object; the binding is treated as a String because it is
        // used as the action map key.
        String key = (String) area.getInputMap().get(keyStroke);
        if (key != null) {
            return area.getActionMap().get(key);
        }

        return null;
    }

    /**
     * Returns the provider's first completion at the caret, or null when the list is null or
     * empty.
     */
    private Completion findFirstCompletion(CompletionProvider completionProvider, RSyntaxTextArea currentTextArea) {
        List<Completion> completions = completionProvider.getCompletions(currentTextArea);
        if (completions != null && completions.size() >= 1) {
            return completions.get(0);
        }
        return null;
    }

    /**
     * Returns the completion object for the text area, or null when the current node is of an
     * unsupported kind; the caller also handles a null result from the provider.
     */
    private DefaultAutoCompletion findAutoCompletion(RSyntaxTextArea currentTextArea) {
        IDEContext ctx = getIDEContext();

        IDENode currentNode = ComponentDataProvider.getData(currentTextArea, DataKey.CURRENT_IDE_NODE);

        AutoCompleteSupplierNode holder;
        if (currentNode instanceof AutoCompleteSupplierNode) {
            holder = (AutoCompleteSupplierNode) currentNode;

        } else if (currentNode instanceof JavaSourceCodeContentNode) {
            JavaSourceCodeContentNode contentNode = (JavaSourceCodeContentNode) currentNode;
            holder = contentNode.getSourceCodeOwner();

        } else {
            return null;
        }

        // Get auto-completion provider for node
        AbstractCodeCompletion codeCompletionProvider = ((IDERootNode) ctx.getIDEPanel()
                                                                          .propRootNode()
                                                                          .get())
                                                           .getJavaEnvironment().getAutoCompletionSupport()
                                                           .getCodeCompletionProvider(holder,
                                                                                      ctx.getTemplateManager(),
                                                                                      ctx.getExternalAccessManager().getNodeResolver());
        // Checked only when assertions are enabled; otherwise a null provider fails on the next
        // line.
        assert codeCompletionProvider != null;
        return codeCompletionProvider.getAutoCompletion(currentTextArea);
    }
}
