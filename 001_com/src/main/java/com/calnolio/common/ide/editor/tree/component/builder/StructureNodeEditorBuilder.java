/*
 * Builds the editor for a structure tree item: a header with the node symbol icon and the name
 * label, wrapped in a mouse-processing JLayer, above a vertical container that shows the child
 * components. The body is bound to the children list with a callback that gives each
 * DefaultTreeComponent child the shared component margin. The binding is undone when the tree
 * component is disposed. The returned EditorComponentPane holds the header and the body together.
 */
package com.calnolio.common.ide.editor.tree.component.builder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.tree.component.EditorComponentPane;
import com.calnolio.common.ide.editor.tree.component.HeaderEditorContainer;
import com.calnolio.common.ide.editor.tree.component.MouseEventProcessLayer;
import com.calnolio.common.ide.editor.tree.component.VerticalEditorContainer;
import com.calnolio.common.ide.editor.tree.core.DefaultTreeComponent;
import com.calnolio.common.ide.editor.tree.core.TreeComponent;
import com.calnolio.common.ide.editor.tree.core.TreeEditorUtil;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;

import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JLayer;

import org.jetbrains.annotations.NotNull;

public class StructureNodeEditorBuilder implements ComponentBuilder<IDETreeItem> {

    public static final ComponentBuilder<IDETreeItem> DEFAULT = new StructureNodeEditorBuilder();

    @NotNull
    @Override
    public JComponent create(@NotNull IDEContext context,
                             @NotNull TreeComponent<IDETreeItem> treeComponent) {
        // create and initialize header editor container
        HeaderEditorContainer headerEditorContainer = new HeaderEditorContainer(context, treeComponent);
        headerEditorContainer.addColumn(IDENodeSymbolEditorBuilder.DEFAULT);
        headerEditorContainer.addColumn(NameEditorBuilder.DEFAULT);

        // create and initialize vertical editor container
        VerticalEditorContainer bodyEditorContainer = new VerticalEditorContainer();
        bodyEditorContainer.addHeader(new JLayer(headerEditorContainer,
                new MouseEventProcessLayer(context, treeComponent)));
        bodyEditorContainer.bindTo(treeComponent.getChildren(),
                (Consumer<TreeComponent>) childComponent -> {
                    // Children of any other TreeComponent type keep their own border.
                    if (childComponent instanceof DefaultTreeComponent) {
                        DefaultTreeComponent dtc = (DefaultTreeComponent) childComponent;
                        dtc.setBorder(TreeEditorUtil.COMPONENT_MARGIN);
                    }
                });
        // Unbinding on dispose stops the container from following the children list.
        treeComponent.addDisposable(() -> bodyEditorContainer
                .unbind(treeComponent.getChildren()));

        return new EditorComponentPane(treeComponent, headerEditorContainer, bodyEditorContainer);
    }

}
