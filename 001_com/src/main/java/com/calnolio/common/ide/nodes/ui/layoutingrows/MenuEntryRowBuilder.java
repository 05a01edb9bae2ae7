/*
 * Builds the menu-entries row as a list editor over the node list held in "keyDashboardChildren",
 * where the user can add, remove and reorder entries. Candidate entries are limited to menu,
 * action, text, line and field-view node classes, all of UI class type. A combined predicate
 * filters them further. Its first part is an IDECirclePredicate built from the node resolver, the
 * current node and AbstractLayoutableIDENode. Its second part admits a field-view node only when
 * IDEMenuNode.isBoolField accepts it.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.elements.AbstractLayoutableIDENode;
import com.calnolio.common.ide.nodes.ui.elements.IDEActionNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEFieldViewNode;
import com.calnolio.common.ide.nodes.ui.elements.IDELineNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEMenuNode;
import com.calnolio.common.ide.nodes.ui.elements.IDETextNode;
import com.calnolio.common.ide.nodes.util.IDECirclePredicate;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.common.ide.widgets.listeditormodel.NodeListEditorModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.function.Predicate;

import ln.base_data.i18n.UIText;

public class MenuEntryRowBuilder implements RowBuilder {
    @Override
    public void create(IDERowPanel contentPanel, IDEContext context, IDEDPSectionModel model) {
        LNLabel captionLabel = LNLabel.createCaption(UIText.DE("Menüeinträge:"));

        NodeResolver resolver = context.getExternalAccessManager().getNodeResolver();
        Predicate<IDENode> predicate = new IDECirclePredicate<>(resolver, model.getCurrentNode(),
                AbstractLayoutableIDENode.class, UINodeCircleNode::new);
        // Non-field-view nodes pass the second test unconditionally, so only field views are
        // narrowed, and both parts must hold for a node to be offered.
        predicate = predicate.and(
                node -> !(node instanceof IDEFieldViewNode) || IDEMenuNode.isBoolField((IDEFieldViewNode) node, resolver));

        // nodeClasses is an instance field initialized at construction, so it is already set when
        // create runs, even though it is declared below.
        NodeListEditorModel nodeListModel = NodeListEditorModel.builder(new NodeListEditorModel.DashboardCreator())
                .masterColumnTitle(UIText.DE("Eintrag"))
                .nodeClasses(nodeClasses)
                .nodeClassType(NodeClassType.UI)
                .setPredicate(predicate)
                .build(context, model, "keyDashboardChildren");

        ListEditor listEditor = new ListEditor(nodeListModel);
        // Both add/remove and moving are enabled, so the stored order of "keyDashboardChildren" is
        // user-editable and sets the menu order.
        listEditor.setAddAndRemoveAvailable(true);
        listEditor.setMoveAvailable(true);

        contentPanel.addRow(captionLabel, new DefaultActivatableComponent(listEditor, nodeListModel), FormAlignment.WEST);

    }

    /**
     * Shared by every create call on this builder; only these five classes can be added as
     * entries.
     */
    private final NodeClassSet nodeClasses = NodeClassSet.of(IDEMenuNode.class, IDEActionNode.class,
            IDETextNode.class, IDELineNode.class, IDEFieldViewNode.class);

}
