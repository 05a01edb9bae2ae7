package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.TransformerFolderElement;

/**
 * Helper class for traversing trees containing {@link ScriptElement}s.
 *
 */
public class LNScriptTreeUtil {

    /**
     * gibt das direkt vorgängige {@link PipelineEntryElement} des übergebenen Knotens zurück.
     * Wenn das nicht existiert, wird solange zum Elternknoten gewandert bis ein {@link PipelineEntryElement} oder null gefunden worden ist
     * 
     * 
     * @param askingNode der Knoten, von dem aus gesucht wird
     * @return Returns the antecessor PipelineEntryElement for the askingNode. Null if not found!
     */
    public static PipelineEntryElement getAntecessorPipelineEntryElement(ScriptElement askingNode) {

        // Search order: the previous sibling first; with none, the parent; folders are searched
        // from their last child backwards.
        ScriptElement previousSibling = getPreviousSibling(askingNode);

        if (previousSibling == null) {

            // Das Elternelement ist ein PipelineElement. Somit darf hier nicht mehr weiterverfahren werden
            if (askingNode.getParent() instanceof PipelineElement) {

                // A first child directly under a PipelineElement is taken as the answer itself and
                // cast; if it is not a PipelineEntryElement this cast throws ClassCastException.
                return (PipelineEntryElement) askingNode;

            } else if (askingNode.getParent() == null) {
                // Passiert, wenn wir uns auf einem neuen Element befinden, das noch nicht im Scripttree liegt
                return null;

            } else {
                // Alle komplexere Fälle können auf den einfachen Fall, einen Sibling/oder Elternknoten mit einem
                // PipelineEntryElement als Endknoten, reduziert werden.
                return getAntecessorPipelineEntryElement((ScriptElement) askingNode.getParent());
            }
        }

        // A folder as previous sibling stands for its content, so its last entry is the
        // predecessor; an empty folder leads to a search before the folder.
        if (previousSibling instanceof TransformerFolderElement) {
            return getLastPipelineEntry((TransformerFolderElement) previousSibling);

        } else {

            if (previousSibling instanceof PipelineEntryElement) {
                return (PipelineEntryElement) previousSibling;
            } else {
                // A previous sibling that is neither a folder nor a pipeline entry ends the search
                // with null; nothing further back is searched.
                return null;
            }
        }
    }

    private static PipelineEntryElement getLastPipelineEntry(TransformerFolderElement askingNode) {

        // An empty folder contributes nothing, so the search continues from the folder's own
        // position.
        if (askingNode.getChildren().isEmpty()) {
            // ... kein Kind gefunden -> somit vor dem Ordner selbst weitersuchen
            return getAntecessorPipelineEntryElement(askingNode);
        }

        ScriptElement lastChild = (ScriptElement) askingNode.getChildren().get(askingNode.getChildren().size() - 1);

        // A folder is itself a PipelineEntryElement, so it is checked first.
        if (lastChild instanceof TransformerFolderElement) {
            // A nested folder as last child is descended into, so its last entry is taken.
            return getLastPipelineEntry((TransformerFolderElement) lastChild);
        } else if (lastChild instanceof PipelineEntryElement) {
            return (PipelineEntryElement) lastChild;
        } else {
            // A last child that is neither an entry nor a folder is searched from its own
            // position.
            return getAntecessorPipelineEntryElement(lastChild);
        }
    }

    /**
     * Returns the child just before askingNode in its parent, compared by identity; null for a
     * first child, a root or a node not among its parent's children.
     */
    private static ScriptElement getPreviousSibling(ScriptElement askingNode) {

        ScriptElement parent = (ScriptElement) askingNode.getParent();

        if (parent == null) {
            return null;
        }

        ScriptElement previousSibling = null;

        for (int i = 0; i < parent.getChildren().size(); i++) {

            if (parent.getChildren().get(i) == askingNode) {
                if (((i - 1) >= 0)) {
                    previousSibling = (ScriptElement) parent.getChildren().get(i - 1);
                }
            }
        }

        return previousSibling;
    }

    /**
     * Utility class with static methods only; the constructor always throws so it is never
     * instantiated.
     */
    private LNScriptTreeUtil() {
        super();
        throw new IllegalStateException("snh");
    }
}
