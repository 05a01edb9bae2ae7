/*
 * Pastes a node template under a target node by converting the template's serialized trees to the
 * current version and handing them to a CopyNodeAction built in the constructor. The conversion is
 * done once, at construction. Undo, prepareUndo, debug info and the history node are all forwarded
 * to that copy action. Execute runs the copy only when there is something to copy and
 * IDETemplateUtil accepts this template for this target.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.io.legacy.IDELegacyHandler;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.template.IDENodeTemplate;
import com.calnolio.common.ide.template.IDETemplateUtil;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class PasteNodeTemplateAction implements IDEAction {

    @NotNull
    private final AbstractIDENode targetNode;
    @NotNull
    private final IDENodeTemplate template;
    @NotNull
    private final CompoundAction copyAction;

    public PasteNodeTemplateAction(IDEContext ideContext, @NotNull AbstractIDENode targetNode, @NotNull IDENodeTemplate template) {
        this.targetNode = targetNode;
        this.template = template;

        IDEVersion sourceVersion = template.getVersion();
        List<IDESerializedTree> convertedStructures;
        // When the current version can open the template's software version, each tree is passed
        // through the legacy handler. Otherwise the list is empty, the copy action has nothing to
        // do, and execute skips the paste.
        if (IDEVersion.getCurrentVersion().canOpen(Text.valueOf(sourceVersion.getSoftwareVersion()))) {
            IDELegacyHandler handler = IDELegacyHandler.createIDELegacyHandler();
            convertedStructures = template.getSerializedTrees().stream()
                    .map(tree -> handler.updateToCurrentVersion(tree, sourceVersion)).collect(Collectors.toList());
        } else {
            convertedStructures = Collections.emptyList();
        }
        this.copyAction = new CopyNodeAction(ideContext, convertedStructures, targetNode);
    }

    @Override
    public void execute(IDEContext ideContext) {
        // The emptiness check comes first, so the template validity check only runs when there are
        // trees to paste.
        if (!this.copyAction.isEmpty()) {
            if (IDETemplateUtil.isValidNodeTemplatePaste(ideContext, this.template, this.targetNode)) {
                copyAction.execute(ideContext);
            }
        }
    }

    @Override
    public void prepareUndo(IDEContext ideContext) {
        copyAction.prepareUndo(ideContext);
    }

    @Override
    public void undo(IDEContext ideContext) {
        copyAction.undo(ideContext);
    }

    @Override
    public String debugInfo(IDEContext ideContext) {
        return "PasteTemplateAction: " + this.copyAction.debugInfo(ideContext);
    }


    @Override
    public ActionHistoryNode getHistoryNode(IDEContext ideContext) {
        return copyAction.getHistoryNode(ideContext);
    }

}
