/*
 * Shows a tab with a title row and a list editor of a menu's items. The title component is built
 * once in the constructor. activate binds a fresh list model to the current node and then
 * activates the title, and deactivate deactivates the title again, so the two calls must stay
 * paired.
 */
package com.calnolio.common.ide.sections.visuals.tabs.menu;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.visuals.control.ButtonVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.SeparatorVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.CheckBoxVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.menu.MenuButtonNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.common.ide.widgets.IDEIndividualTextPanel;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import ln.base_data.i18n.UIText;

/**
 * IDE tab that offers to configure a menu visual node
 */
public class MenuConfigurationTab extends AbstractIDEDetailPanelTab {
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = MenuConfigurationTab::new;

    /**
     * Only these four node classes may appear as menu items.
     */
    private static final List<Class> menuItemClasses = Arrays.asList(ButtonVisualNode.class,
            SeparatorVisualNode.class, MenuButtonNode.class, CheckBoxVisualNode.class);
    /**
     * The filter matches exact classes with getClass and contains. A node whose class is a
     * subclass of ButtonVisualNode, for example, is therefore rejected.
     */
    private static final Predicate<IDENode> menuItemFilter =
            node -> menuItemClasses.contains(node.getClass());

    private final ListEditor menuItemsEditor = new ListEditor();
    private final RowMainComponent titleComponent;

    public MenuConfigurationTab(IDEContext ideContext, IDEDPSectionModel sectionModel) {
        super(ideContext, sectionModel, UIText.DE("Konfiguration"));
        // The title binds three keys: the caption type, an individual caption, and a text
        // reference.
        titleComponent = IDEIndividualTextPanel.createIndividualTextComponent(ideContext, sectionModel,
                "keyCaptionType", "keyIndividualCaption", "keyCaptionTextReference");
        addRow(UIText.DE("Titel:"), titleComponent.getComponent(), FormAlignment.WEST);
        addFillableRow(UIText.DE("Menüpunkte:"), menuItemsEditor, FormAlignment.BOTH_FILL);
    }

    @Override
    public void activate() {
        IDEContext ideContext = getIDEContext();
        // Assumes the current node is a MenuButtonNode whenever this tab is activated.
        MenuButtonNode node = (MenuButtonNode) getDPSectionModel().getCurrentNode();
        LNCellFormat cellContentsFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        // The editor offers VISUAL and MENU node types and then narrows them with menuItemFilter.
        cellContentsFormat.setCellEditor(new IDENodeReferenceCellEditor(ideContext,
                Arrays.asList(NodeClassType.VISUAL, NodeClassType.MENU), menuItemFilter, node));
        // Items are typed as AbstractIDENode because the list mixes the four allowed classes.
        NodeReferenceListModel<MenuButtonNode, AbstractIDENode> editorModel =
                new NodeReferenceListModel<>(node, ideContext, getDPSectionModel(), "menuItemChildrenList", cellContentsFormat);
        menuItemsEditor.setModel(editorModel);
        // The title is activated after the list model is in place, and deactivate undoes only this
        // step.
        titleComponent.activate();
    }

    @Override
    public void deactivate() {
        titleComponent.deactivate();
    }
}
