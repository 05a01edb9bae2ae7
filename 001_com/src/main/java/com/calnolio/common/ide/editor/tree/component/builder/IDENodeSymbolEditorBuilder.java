/*
 * Builds the icon column of a tree component's header: a label with NIL text whose icon follows
 * the property "symbol" of the tree item's section model. The listener is registered and run once
 * right away, so the icon is set from the start, and it is removed again through the tree
 * component's disposables.
 */
package com.calnolio.common.ide.editor.tree.component.builder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.tree.core.TreeComponent;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.LNLabel;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class IDENodeSymbolEditorBuilder implements ComponentBuilder<IDETreeItem> {

    public static final ComponentBuilder<IDETreeItem> DEFAULT = new IDENodeSymbolEditorBuilder();

    @Override
    @NotNull
    public JComponent create(@NotNull IDEContext context,
                             @NotNull TreeComponent<IDETreeItem> treeComponent) {
        LNLabel label = LNLabel.createText((Data) Text.NIL);

        // Each change of "symbol" replaces the icon with one that the IconService builds from the
        // new value.
        PropertyChangeListener pcl = event -> label.setIcon(IconService.get().createIcon((Symbol) event.getNewValue()));
        IDEDPSectionModel sectionModel = treeComponent.getTreeItem().getSectionModel();
        sectionModel.registerAndExecutePropertyChangeListener("symbol", pcl);
        // The listener captures the label, so removing it on dispose keeps the section model from
        // holding the label.
        treeComponent.addDisposable(() -> sectionModel.getPropertyChangeFacade().removePropertyChangeListener("symbol", pcl));

        return label;
    }

}
