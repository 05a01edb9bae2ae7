/*
 * Shows a tab holding one list editor for the menu buttons referenced as children of a menu bar.
 * The constructor only lays out the row. activate rebuilds the editor's model from whatever node
 * the section model currently holds, so the list follows the selected node on every activation.
 */
package com.calnolio.common.ide.sections.visuals.tabs.menu;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ui.visuals.VisualIDENode;
import com.calnolio.common.ide.nodes.ui.visuals.control.menu.MenuBarVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.menu.MenuButtonNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import ln.base_data.i18n.UIText;

/**
 * IDE tab that offers to configure a menu bar visual node
 */
public class MenuBarConfigurationTab extends AbstractIDEDetailPanelTab {
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = MenuBarConfigurationTab::new;

    /**
     * The editor is created once and reused; each activation replaces only its model.
     */
    private final ListEditor childrenEditor = new ListEditor();

    public MenuBarConfigurationTab(IDEContext ideContext, IDEDPSectionModel sectionModel) {
        super(ideContext, sectionModel, UIText.DE("Konfiguration"));
        addFillableRow(UIText.DE("Kinder:"), childrenEditor, FormAlignment.BOTH_FILL);
    }

    @Override
    public void activate() {
        // Assumes the tab is shown only while the current node is a MenuBarVisualNode; any other
        // node fails the cast.
        MenuBarVisualNode node = (MenuBarVisualNode) getDPSectionModel().getCurrentNode();
        // The shared factory format is cloned before its cell editor is set, and the cell editor
        // limits picks to the menu-button class type.
        LNCellFormat cellContentsFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        cellContentsFormat.setCellEditor(new IDENodeReferenceCellEditor(getIDEContext(), VisualIDENode.MENU_BUTTON_CLASS_TYPE, node));
        // The rows are stored under the "menuButtonChildrenList" property of the section model.
        NodeReferenceListModel<MenuBarVisualNode, MenuButtonNode> editorModel =
                new NodeReferenceListModel<>(node, getIDEContext(), getDPSectionModel(), "menuButtonChildrenList", cellContentsFormat);
        childrenEditor.setModel(editorModel);
    }

    @Override
    public void deactivate() {
        // nothing to do here
    }
}
