/*
 * Builds a read-only Java code viewer for a tree item whose dependency is a SourceCodeDependency.
 * The editor is set up without folding, line numbers, occurrence marks, current-line highlight or
 * popup menu, and is neither editable nor enabled. A binder links the section model properties to
 * the editor through the dependency's cursor keys. The background follows the tree component's
 * selection state, and the usable flag is bound both ways to the component's. Dispose releases the
 * binder and the editor's model link. WITH_PROCESS_LAYER returns the same viewer wrapped in a
 * mouse-processing layer.
 */
package com.calnolio.common.ide.editor.tree.component.builder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.develop.Editor;
import com.calnolio.common.ide.editor.develop.EditorConfiguration;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.editor.tree.IDETreeEditorUtil;
import com.calnolio.common.ide.editor.tree.RenderConstants;
import com.calnolio.common.ide.editor.tree.component.MouseEventProcessLayer;
import com.calnolio.common.ide.editor.tree.core.TreeComponent;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.SourceCodeDependency;

import java.util.Collection;

import javafx.beans.InvalidationListener;

import javax.swing.JComponent;
import javax.swing.JLayer;

import org.jetbrains.annotations.NotNull;

public class JavaViewerEditorBuilder implements ComponentBuilder<IDETreeItem> {

    public static final ComponentBuilder<IDETreeItem> DEFAULT = new JavaViewerEditorBuilder();

    /**
     * Calls DEFAULT.create, so the wrapped viewer gets the same bindings and disposables; only the
     * MouseEventProcessLayer around it is added.
     */
    public static final ComponentBuilder<IDETreeItem> WITH_PROCESS_LAYER =
            (context, treeComponent) -> new JLayer<>(JavaViewerEditorBuilder.DEFAULT.create(context, treeComponent),
                    new MouseEventProcessLayer(context, treeComponent));

    @NotNull
    @Override
    public JComponent create(@NotNull IDEContext context,
                             @NotNull TreeComponent<IDETreeItem> treeComponent) {
        IDETreeItem treeItem = treeComponent.getTreeItem();

        // create editor configuration
        EditorConfiguration config = new EditorConfiguration(SyntaxStyle.JAVA, context.getEditorManager().getUserConfiguration());
        config.codeFoldingEnable(false)
                .lineNumber(false)
                .markOccurrences(false)
                .highlightingCurrentLine(false)
                .popupMenu(false);

        // create and initialize editor
        Editor editor = new Editor.Builder(context)
                .panelModel(treeItem.getSectionModel())
                .configuration(config)
                .build();

        // initialize ui and functionality
        editor.setEditable(false);
        // Unlike the Java editor built by JavaEditorBuilder, this viewer is also disabled and
        // never switches into an editing mode.
        editor.setEnabled(false);
        editor.setEnableFunctionality(false);
        editor.setBackground(RenderConstants.BACKGROUND_DEFAULT);

        // bind properties for editor
        SourceCodeDependency dependency = (SourceCodeDependency) treeItem.getDependency();
        Collection propertyValues
                = treeItem.getPropertyValuesTo(dependency.getPartType());
        IDETreeEditorUtil.PropertiesSectionModelBinder binder
                = IDETreeEditorUtil.bindSourceCodeProperties(editor, context, treeItem.getSectionModel(),
                dependency.getCursorKeys(), propertyValues);

        // link editor with property "selected" or "recentSelected" of the treeComponent
        InvalidationListener listener = observable -> {
            // The selected state decides first; recentSelected only chooses between the two
            // selection colours and has no effect while unselected.
            if (treeComponent.isSelected()) {
                // if the component is selected, set a specific background
                editor.setBackground(treeComponent.isRecentSelected()
                        ? RenderConstants.BACKGROUND_RECENT_SELECTED
                        : RenderConstants.BACKGROUND_SELECTED);
            } else {
                // otherwise, set to default background
                editor.setBackground(RenderConstants.BACKGROUND_DEFAULT);
            }
        };
        treeComponent.selectedProperty().addListener(listener);
        treeComponent.recentSelectedProperty().addListener(listener);

        // bind property usable between editor and treeComponent
        treeComponent.usableProperty().bindBidirectional(editor.usableProperty());

        // make sure the memory leak will not happen
        treeComponent.addDisposable(() -> {
            // Both links are released on dispose; the selection listeners and the usable binding
            // are not removed here.
            binder.deregister();
            editor.setModelAndKey(null, null);
        });

        return editor;
    }

}
