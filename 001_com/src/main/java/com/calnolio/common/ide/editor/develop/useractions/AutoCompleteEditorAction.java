/*
 * Resolves the IDE node shown in the focused text area to an auto-completion supplier and triggers
 * code completion there. It asks the Java environment of the IDE root node for a completion
 * provider built from that supplier, the context's template manager and its node resolver. The
 * provider then hands out the completion object for the given text area. If the node is neither a
 * supplier node nor a Java source content node, the action does nothing.
 */
package com.calnolio.common.ide.editor.develop.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.editor.ComponentDataProvider;
import com.calnolio.common.ide.editor.DataKey;
import com.calnolio.common.ide.editor.develop.completion.AutoCompleteSupplierNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeContentNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.textarea.LNCodeCompletion;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.jetbrains.annotations.NotNull;

/**
 * Editor action to invoke Auto-Complete (at a custom position in the source code).
 */
public class AutoCompleteEditorAction extends EditableTextAreaAction {

    /**
     * Key under which this action is registered; it is passed to the super constructor together
     * with the icon symbol.
     */
    public static final String ACTION_KEY = "AUTO_COMPLETE";

    /**
     * Creates a new instance.
     *
     * @param context the IDE context
     */
    public AutoCompleteEditorAction(IDEContext context) {
        super(context, ACTION_KEY, Symbol.COPY_16);
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return UIText.DE("Autovervollständigung");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Vervollständigt im aktuellen Kontext den Quelltext.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.singletonList(LNKeyStroke.TOGGLE_EXPANSION);
    }

    @Override
    protected void execute(ActionEvent e, @NotNull RSyntaxTextArea currentTextArea) {
        IDEContext ctx = getIDEContext();

        // The node is read from data attached to the text area itself; a null node fails both
        // instanceof checks below and ends the action.
        IDENode currentNode = ComponentDataProvider.getData(currentTextArea, DataKey.CURRENT_IDE_NODE);

        AutoCompleteSupplierNode holder;
        if (currentNode instanceof AutoCompleteSupplierNode) {
            holder = (AutoCompleteSupplierNode) currentNode;

        } else if (currentNode instanceof JavaSourceCodeContentNode) {
            JavaSourceCodeContentNode contentNode = (JavaSourceCodeContentNode) currentNode;
            // A content node is not itself a supplier, so completion is built for the node that
            // owns its source code.
            holder = contentNode.getSourceCodeOwner();

        } else {
            // Any other kind of node, or no node at all, silently ignores the key press.
            return;
        }

        // Get auto-completion provider for node
        LNCodeCompletion codeCompletionProvider = (LNCodeCompletion) ((IDERootNode) ctx.getIDEPanel()
                                                                                       .propRootNode()
                                                                                       .get())
                                                                        .getJavaEnvironment()
                                                                        .getAutoCompletionSupport()
                                                                        .getCodeCompletionProvider(holder,
                                                                                                   ctx.getTemplateManager(),
                                                                                                   ctx.getExternalAccessManager().getNodeResolver());
        // The provider is cast to LNCodeCompletion to get the completion object for this
        // particular text area; the result may be null and is checked before use.
        AutoCompletion codeCompletion = codeCompletionProvider.getAutoCompletion(currentTextArea);

        // Finally, trigger code completion if the provider supplies one for this text area
        if (codeCompletion != null) {
            // Starts completion at the current caret position, just as the library's own
            // completion trigger would.
            codeCompletion.doCompletion();
        }
    }
}
