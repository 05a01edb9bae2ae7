/*
 * Shows the source code of a JavaCode object in a titled form panel holding a single-line
 * JavaSourceCodeEditor, which the editor keeps unusable. While active, the panel listens to the
 * JavaCode and refreshes the text, message list and highlights from it. On deactivate it drops the
 * subscription and deactivates the editor.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class JavaSourceCodeViewer
        extends FormPanel
        implements JavaCode.Listener,
        DefaultScriptElementUITab {

    @NotNull
    private final JavaSourceCodeEditor editor;

    private final JavaCode<?> javaCode;

    public JavaSourceCodeViewer(@NotNull DOMUIContext uiContext,
                                @NotNull DOMDPSectionModel sectionModel,
                                JavaCode<?> javaCode) {
        super(UIText.DE("Quell-Code"), true);
        this.javaCode = javaCode;

        // UI components

        this.editor = new JavaSourceCodeEditor(uiContext, sectionModel, false);

        buildLayout();
    }

    @Override
    public void activate() {

        // Subscribes first and then pulls the current source and compiler messages, because
        // changes made while inactive were not received.
        javaCode.addJavaCodeListener(this);
        javaCodeChanged();
        compilationResultChanged();

        editor.activate();
    }

    @Override
    public void deactivate() {

        javaCode.removeJavaCodeListener(this);
        editor.deactivate();
    }

    public void commitChanges() {
    }

    public void javaCodeChanged() {
        editor.setJavaSourceCode(javaCode.getSourceCode());
        // Re-applies squiggles for the current messages to the new text and leaves the message
        // area text as it was.
        editor.highlightMessages(javaCode.getClassSpecificCompilerMessages());
    }

    public void compilationResultChanged() {
        // Unlike javaCodeChanged, this refreshes the message area text as well as the squiggles.
        editor.setCompilerMessageList(javaCode.getClassSpecificCompilerMessages());
    }

    private void buildLayout() {

        VerticalFormFlowLayout layout =
                VerticalFormFlowLayout.createDefault(this);

        layout.addCrunchableAndFillableRow(editor, 20);
    }
}
