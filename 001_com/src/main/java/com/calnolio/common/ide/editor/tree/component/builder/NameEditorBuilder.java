/*
 * Builds the name column of a header: a PanelLabel bound to the property "name" of the tree item's
 * section model, whose binding is cleared when the tree component is disposed.
 */
package com.calnolio.common.ide.editor.tree.component.builder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.tree.core.TreeComponent;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.lisa.panelwidgets.PanelLabel;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class NameEditorBuilder implements ComponentBuilder<IDETreeItem> {

    public static final ComponentBuilder<IDETreeItem> DEFAULT = new NameEditorBuilder();

    @Override
    @NotNull
    public JComponent create(@NotNull IDEContext context,
                             @NotNull TreeComponent<IDETreeItem> treeComponent) {
        PanelLabel panelLabel = new PanelLabel();
        panelLabel.setModelAndKey(treeComponent.getTreeItem().getSectionModel(), "name");
        // Clearing model and key on dispose drops the label's link to the section model.
        treeComponent.addDisposable(() -> panelLabel.setModelAndKey(null, null));
        return panelLabel;
    }

}
