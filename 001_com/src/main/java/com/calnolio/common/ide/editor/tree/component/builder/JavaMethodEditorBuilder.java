/*
 * Builds the editor for a Java method tree item: a header of the node symbol icon and a read-only
 * Java code viewer, above a vertical container that lists the method's child components. The
 * header is wrapped in a mouse-processing JLayer and set as the body's header. The body follows
 * the children list until the tree component is disposed. The EditorComponentPane holds both
 * header and body.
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

public class JavaMethodEditorBuilder implements ComponentBuilder<IDETreeItem> {

    public static final ComponentBuilder<IDETreeItem> DEFAULT = new JavaMethodEditorBuilder();

    @Override
    @NotNull
    public JComponent create(@NotNull IDEContext context,
                             @NotNull TreeComponent<IDETreeItem> treeComponent) {
        // create and initialize header editor container
        HeaderEditorContainer headerEditorContainer = new HeaderEditorContainer(context, treeComponent);
        headerEditorContainer.addColumn(IDENodeSymbolEditorBuilder.DEFAULT);
        // WITH_PROCESS_LAYER already wraps the viewer in its own MouseEventProcessLayer, so this
        // column sits inside the header's layer with a layer of its own.
        headerEditorContainer.addColumn(JavaViewerEditorBuilder.WITH_PROCESS_LAYER);

        // create and initialize vertical editor container for the statements
        VerticalEditorContainer bodyEditorContainer = new VerticalEditorContainer();
        bodyEditorContainer.addHeader(new JLayer(headerEditorContainer,
                new MouseEventProcessLayer(context, treeComponent)));
        // A null callback leaves the child components' borders untouched.
        bodyEditorContainer.bindTo(treeComponent.getChildren(), null);

        // make sure the memory will not leak
        treeComponent.addDisposable(() -> bodyEditorContainer.unbind(treeComponent.getChildren()));

        return new EditorComponentPane(treeComponent, headerEditorContainer, bodyEditorContainer);
    }

}
