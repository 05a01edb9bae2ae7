/*
 * Builds the editor for an import-statements tree item: a header showing the node symbol icon and
 * the name label, above a vertical container that lists the item's child components. The header is
 * wrapped in a JLayer with a MouseEventProcessLayer and added as the body's header. The body is
 * then bound to the children list, and unbound again when the tree component is disposed; the
 * EditorComponentPane receives both header and body.
 */
package com.calnolio.common.ide.editor.tree.component.builder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.tree.component.EditorComponentPane;
import com.calnolio.common.ide.editor.tree.component.HeaderEditorContainer;
import com.calnolio.common.ide.editor.tree.component.MouseEventProcessLayer;
import com.calnolio.common.ide.editor.tree.component.VerticalEditorContainer;
import com.calnolio.common.ide.editor.tree.core.TreeComponent;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;

import javax.swing.JComponent;
import javax.swing.JLayer;

import org.jetbrains.annotations.NotNull;

public class JavaImportStatementsEditorBuilder implements ComponentBuilder<IDETreeItem> {

    public static final ComponentBuilder<IDETreeItem> DEFAULT = new JavaImportStatementsEditorBuilder();

    @Override
    @NotNull
    public JComponent create(@NotNull IDEContext context,
                             @NotNull TreeComponent<IDETreeItem> treeComponent) {
        // create and initialize header editor container
        HeaderEditorContainer headerEditorContainer = new HeaderEditorContainer(context, treeComponent);
        headerEditorContainer.addColumn(IDENodeSymbolEditorBuilder.DEFAULT);
        headerEditorContainer.addColumn(NameEditorBuilder.DEFAULT);

        // create and initialize vertical editor container for the statements
        VerticalEditorContainer bodyEditorContainer = new VerticalEditorContainer();
        bodyEditorContainer.addHeader(new JLayer(headerEditorContainer,
                new MouseEventProcessLayer(context, treeComponent)));
        // The null second argument passes no per-child callback, unlike the structure-node
        // builder, which sets a margin on each child.
        bodyEditorContainer.bindTo(treeComponent.getChildren(), null);

        // make sure the memory will not leak
        treeComponent.addDisposable(() -> bodyEditorContainer.unbind(treeComponent.getChildren()));

        return new EditorComponentPane(treeComponent, headerEditorContainer, bodyEditorContainer);
    }

}
