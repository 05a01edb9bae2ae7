/*
 * Builds a row with a list editor over a node's dashboard children ("keyDashboardChildren"), in
 * which children can be added, removed and reordered. Per child, a checkbox column sets whether it
 * fills or squeezes. The row depends on "keyPanelLayoutType": updateLayoutLabel runs once at
 * creation and again through a listener whenever that key changes. It switches the caption between
 * columns, rows and tabs, and hides the checkbox column for the tab layout.
 * FillableListEditorComponent owns the editor and its FillableChildrenModel and forwards
 * activation to the model. FillableColumn maps each checkbox to the fillable flag of a
 * DashboardChildComplexProperty.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.elements.AbstractLayoutableIDENode;
import com.calnolio.common.ide.nodes.ui.elements.DashboardChildComplexProperty;
import com.calnolio.common.ide.nodes.util.IDECirclePredicate;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.common.ide.widgets.listeditormodel.NodeListEditorModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.configuration.SwingContainerConfiguration;

/**
 * A {@link RowBuilder} which adds a row for the components of a node.
 */
final class FillableRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        LNLabel label = LNLabel.createCaption(UIText.DE("Füllen und Stauchen:"));
        FillableListEditorComponent component = new FillableListEditorComponent(context, model);

        rowPanel.addRow(label, component, FormAlignment.WEST);

        // The listener only covers later layout changes; the direct call below sets the initial
        // caption and column visibility to match the current layout.
        model.getPropertyChangeFacade().addPropertyChangeListener("keyPanelLayoutType",
                evt -> updateLayoutLabel(model, label, component));

        updateLayoutLabel(model, label, component);
    }

    /**
     * Adapts the list editor to the row API, passing activate and deactivate on to the list model.
     */
    private static class FillableListEditorComponent implements RowMainComponent {

        private final ListEditor listEditor;

        private final FillableChildrenModel model;

        private FillableListEditorComponent(IDEContext context, IDEDPSectionModel model) {
            // The child model is built from the section's current node, because that node decides
            // which child types are offered and where the cycle check starts.
            this.model = new FillableChildrenModel(context, model, model.getCurrentNode());
            this.listEditor = new ListEditor(this.model);
            this.listEditor.setAddAndRemoveAvailable(true);
            this.listEditor.setMoveAvailable(true);
        }

        @Override
        public void activate() {
            model.activate();
        }

        @Override
        public void deactivate() {
            model.deactivate();
        }

        @Override
        public Component getComponent() {
            return listEditor;
        }

        /**
         * The tab layout hides the fillable column; the same model is then set again on the editor
         * so that it re-reads the changed column count.
         */
        private void updateColumnVisibility(boolean tabsSelected) {
            model.setFillableColumnVisible(!tabsSelected);
            listEditor.setModel(model);
        }
    }

    /**
     * List model over the "keyDashboardChildren" property, whose rows are
     * DashboardChildComplexProperty entries and whose main column is captioned "Komponente".
     */
    private static class FillableChildrenModel extends NodeListEditorModel<AbstractLayoutableIDENode, AbstractLayoutableIDENode<?, ?, ?>, DashboardChildComplexProperty> {

        /**
         * Starts false, so the fillable column stays hidden until updateColumnVisibility runs;
         * create triggers that call straight away through updateLayoutLabel.
         */
        private boolean fillableColumnVisible;

        private FillableChildrenModel(IDEContext context, IDEDPSectionModel model, IDENode currentNode) {
            // The IDECirclePredicate is built over the current node and walks descendants through
            // UINodeCircleNode, which follows dashboard children and a stage's initial scene.
            super(context, model, "keyDashboardChildren", UIText.DE("Komponente"),
                    new DashboardCreator(), getAllowedChildTypes(currentNode), NodeClassSet.of(AbstractLayoutableIDENode.class), false, false,
                    new IDECirclePredicate<>(context.getExternalAccessManager().getNodeResolver(),
                            currentNode, AbstractLayoutableIDENode.class, UINodeCircleNode::new));

            // The fillable column is added after the columns set up by the superclass, so it is
            // the last column; getColumnCount relies on this to hide it.
            addColumn(new FillableColumn());
        }

        private void setFillableColumnVisible(boolean visible) {
            this.fillableColumnVisible = visible;
        }

        @Override
        public int getColumnCount() {
            // Hiding works by reporting one column fewer; for example, with three registered
            // columns it reports 2, which cuts off the fillable column at index 2.
            return fillableColumnVisible ? super.getColumnCount() : super.getColumnCount() - 1;
        }

        /**
         * A theater node may additionally hold stage bars and stages; any other node allows only
         * theater, UI, pivot table and diagram children.
         */
        private static List<NodeClassType> getAllowedChildTypes(IDENode currentNode) {
            if (currentNode.getNodeClassType().equals(NodeClassType.THEATER)) {
                return Arrays.asList(NodeClassType.THEATER, NodeClassType.UI, NodeClassType.PIVOT_TABLE,
                        NodeClassType.DIAGRAM, NodeClassType.STAGE_BAR, NodeClassType.STAGE);
            }
            return Arrays.asList(NodeClassType.THEATER, NodeClassType.UI, NodeClassType.PIVOT_TABLE,
                    NodeClassType.DIAGRAM);
        }

    }

    /**
     * Checkbox column bound to each child entry's fillable flag, with a fixed centred checkbox
     * format and a fixed caption.
     */
    private static class FillableColumn implements Column<DashboardChildComplexProperty> {

        private final LNCellFormat checkboxFormat = LNCellFormatFactory.createFormatCheckboxCenter();

        @Override
        public Object getValue(DashboardChildComplexProperty rowObject, int rowIdx) {
            return rowObject.isFillable();
        }

        @Override
        public boolean updateRowObject(DashboardChildComplexProperty rowObject, Object newValue, int rowIdx) {
            // The cast assumes the editor delivers a Boolean for a boolean cell; returning true
            // reports that the row accepted the value.
            rowObject.setFillable((Boolean) newValue);
            return true;
        }

        @Override
        public LNCellFormat getCellFormat(DashboardChildComplexProperty rowObject) {
            return checkboxFormat;
        }

        @Override
        public Data getColumnLabel(int colIdx) {
            return UIText.DE("Füllen oder Stauchen");
        }

        @Override
        public LNTableCellType getCellType(DashboardChildComplexProperty rowObject) {
            return LNTableCellType.BOOLEAN_CELL_TYPE;
        }

    }

    /**
     * TABS hides the fillable column. The caption is "Spalten:" for horizontal, "Zeilen:" for
     * vertical and "Reiter:" for any other value, including TABS or a null layout.
     */
    private void updateLayoutLabel(IDEDPSectionModel model, LNLabel label, FillableListEditorComponent component) {
        SwingContainerConfiguration.ContainerLayoutType layout =
                (SwingContainerConfiguration.ContainerLayoutType) model.getValue("keyPanelLayoutType");
        component.updateColumnVisibility(layout == SwingContainerConfiguration.ContainerLayoutType.TABS);

        label.setText(layout == SwingContainerConfiguration.ContainerLayoutType.HORIZONTAL ? UIText.DE("Spalten:") :
                layout == SwingContainerConfiguration.ContainerLayoutType.VERTICAL ?
                        UIText.DE("Zeilen:") :
                        UIText.DE("Reiter:"));
    }
}
