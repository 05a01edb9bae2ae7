package com.calnolio.common.ide.editor.tree.component.builder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.tree.component.EditorComponentPane;
import com.calnolio.common.ide.editor.tree.component.HeaderEditorContainer;
import com.calnolio.common.ide.editor.tree.component.MouseEventProcessLayer;
import com.calnolio.common.ide.editor.tree.core.TreeComponent;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;

import javax.swing.JComponent;
import javax.swing.JLayer;

import org.jetbrains.annotations.NotNull;

/**
 * This builder creates a JComponent with a header which contains following two columns:
 *
 * <ul>
 *     <li>a column for displaying icon</li>
 *     <li>a column for displaying main content</li>
 * </ul>
 *
 * The header is wrapped in a layer for processing mouse events.
 */
public class SingleComponentEditorBuilder implements ComponentBuilder<IDETreeItem> {

    /**
     * Combines the symbol column with the plain Java viewer in a single header row.
     */
    public static final ComponentBuilder<IDETreeItem> JAVA_VIEWER =
            new SingleComponentEditorBuilder(JavaViewerEditorBuilder.DEFAULT);

    // component builder for this single component
    private final ComponentBuilder<IDETreeItem> columnBuilder;

    /**
     * Private so that only the predefined instances exist; each wraps one column builder.
     */
    private SingleComponentEditorBuilder(ComponentBuilder<IDETreeItem> columnBuilder) {
        this.columnBuilder = columnBuilder;
    }

    @Override
    @NotNull
    public JComponent create(@NotNull IDEContext context,
                             @NotNull TreeComponent<IDETreeItem> treeComponent) {
        // create and initialize header editor container
        HeaderEditorContainer headerEditorContainer
                = new HeaderEditorContainer(context, treeComponent);
        // Column order sets header layout: the symbol icon first, then the given column.
        headerEditorContainer.addColumn(IDENodeSymbolEditorBuilder.DEFAULT);
        headerEditorContainer.addColumn(columnBuilder);
        JLayer processLayer = new JLayer<>(headerEditorContainer,
                new MouseEventProcessLayer(context, treeComponent));

        // Unlike the container builders there is no body, so the layered header itself is the
        // pane's content.
        return new EditorComponentPane(treeComponent, headerEditorContainer, processLayer);
    }

}
