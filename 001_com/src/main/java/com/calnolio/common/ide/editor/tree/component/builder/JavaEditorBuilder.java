package com.calnolio.common.ide.editor.tree.component.builder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.develop.Editor;
import com.calnolio.common.ide.editor.develop.EditorConfiguration;
import com.calnolio.common.ide.editor.develop.UserEditorConfiguration;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.editor.tree.RenderConstants;
import com.calnolio.common.ide.editor.tree.core.TreeComponent;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.nodes.java.JavaMethodNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;

import javafx.beans.InvalidationListener;

import javax.swing.JComponent;

import ln.base_data.other.Bool;

import org.jetbrains.annotations.NotNull;

/**
 * Builds an editable Java source editor for a tree item, read-only until the tree component enters
 * edit mode.
 */
public class JavaEditorBuilder implements ComponentBuilder<IDETreeItem> {

    public static final ComponentBuilder<IDETreeItem> DEFAULT = new JavaEditorBuilder();

    @NotNull
    @Override
    public JComponent create(@NotNull IDEContext context,
                             @NotNull TreeComponent<IDETreeItem> treeComponent) {
        // create and initialize editor
        IDETreeItem treeItem = treeComponent.getTreeItem();
        IDEDPSectionModel model = treeItem.getSectionModel();
        UserEditorConfiguration userConfig = context.getEditorManager().getUserConfiguration();
        EditorConfiguration configuration = new EditorConfiguration(SyntaxStyle.JAVA, userConfig)
                .codeFoldingEnable(false);
        Editor editor = new Editor.Builder(context)
                .panelModel(model)
                .configuration(configuration)
                .bindSourceCode(treeItem.getDependency().getSourceProperty())
                .withAutocompletion()
                .build();

        // initialize ui and functionality
        editor.setEditable(false);
        // Functionality stays off until editing starts; the "editing" listener below switches it
        // together with editability.
        editor.setEnableFunctionality(false);
        editor.setBorder(RenderConstants.BORDER_EDITOR);

        // ensure that the caret is visible if it changes and is not visible
        editor.addCaretListener(e -> LNSwingUtilities.invokeLater(
                () -> editor.adjustCaretVisibility(treeComponent.getTreeEditor())));

        // validate and repaint if the line count of the editor changes
        editor.lineCountProperty().addListener((observable, oldValue, newValue)
                -> LNSwingUtilities.validateAndRepaint(editor));

        // do not remain the editor caret position
        editor.remainCaretPosition(false);

        // activate the edit if this editor is clicked
        editor.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Any press inside the editor starts editing, because the editor itself is not
                // editable until then.
                treeComponent.startEdit();
            }
        });

        // register action for canceling edit
        editor.getActionMap().put("CancelEdit",
                treeComponent.getTreeEditor().getBehavior().getActions().get("CancelEdit"));
        // Every configured keystroke for "CancelEdit" is mapped to the same action key, so the
        // editor cancels the edit with whatever shortcut the user set.
        context.getAcceleratorManager().getKeyStrokeConfiguration("CancelEdit").getKeyStrokes()
                .forEach(k -> editor.getInputMap().put(k.getKeyStroke(), "CancelEdit"));

        // link editor with property "editing" of the treeComponent
        treeComponent.editingProperty().addListener((observable, oldValue, newValue) -> {
            // Entering edit mode gets a white background and the edit border; leaving trims the
            // text and resets caret and border.
            if (newValue) {
                // if the edit starts, set the background to white and set a specific border
                editor.setBackground(Color.WHITE);
                editor.setBorder(RenderConstants.BORDER_EDITOR_EDIT);
            } else {
                // otherwise
                editor.trimText();
                editor.setBorder(RenderConstants.BORDER_EDITOR);
                // move the cursor to top
                editor.setCaretPosition(0);
            }

            // Functionality and editability always follow the editing state, in both directions.
            editor.setEnableFunctionality(newValue);
            editor.setEditable(newValue);
        });

        // link editor with property "selected" or "recentSelected" of the treeComponent
        InvalidationListener listener = observable -> {
            // Recent selection takes precedence over plain selection; unselected always falls back
            // to the default background.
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
        // The same listener is attached to both properties, so a change to either one recomputes
        // the background.
        treeComponent.selectedProperty().addListener(listener);
        treeComponent.recentSelectedProperty().addListener(listener);

        // bind property usable between editor and treeComponent
        treeComponent.usableProperty().bindBidirectional(editor.usableProperty());

        // link editor with property "focused" of the treeComponent
        treeComponent.focusedProperty().addListener((InvalidationListener) observable -> {
            // While editing, the edit border set above must not be replaced by focus changes.
            if (!treeComponent.isEditing()) {
                // if the tree component is not in edit and is focused,
                // replace the border
                editor.setBorder(treeComponent.isFocused() && !treeComponent.isSelected()
                        ? RenderConstants.BORDER_FOCUSED
                        : RenderConstants.BORDER_EDITOR);
            }
        });

        // make sure the memory leak will not happen
        treeComponent.addDisposable(() -> editor.setModelAndKey(null, null));

        // in case the editor is an method editor, the editor should be usable iff
        // the method is not abstract.
        if (model.getCurrentNode() instanceof JavaMethodNode) {
            // Registering and executing applies the current abstract state at once; an abstract
            // method leaves the editor unusable.
            PropertyChangeListener abstractListener = evt -> editor.setUsable(!Bool.TRUE.equals(
                    model.get("isAbstractMethod")));
            model.registerAndExecutePropertyChangeListener("isAbstractMethod", abstractListener);
            // The listener holds the editor, so it is removed on dispose.
            treeComponent.addDisposable(() -> model.getPropertyChangeFacade()
                    .removePropertyChangeListener("isAbstractMethod", abstractListener));
        }

        // The selection, focus and editing listeners are not removed on dispose; only the model
        // binding and the abstract-method listener are released.
        return editor;
    }

}
